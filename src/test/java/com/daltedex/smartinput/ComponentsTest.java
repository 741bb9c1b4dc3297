/*
 * Drives the app's manifest components the way Android would: broadcast finds the matching
 * receiver through the package manager and calls onReceive on a new instance, and bind resolves a
 * service, creates it and calls onBind. Each test then reads its outcome back from the engine, the
 * options preferences, the downloaded file or the activities the app started. The tests share the
 * engine singleton and one preference store, so state left by one test can reach the next.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;

import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The components other apps and the system start: two bound services and two manifest receivers. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android's delivery to the manifest receiver whose filter matches: a new instance gets onReceive. */
    private void broadcast(Intent intent) throws Exception {
        // Exactly one receiver must match, or the assert fails before anything is delivered;
        // newInstance needs the receiver class to have a public no-argument constructor.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /** Android's binding: the manifest resolves the intent to the service, which is created and bound. */
    private IBinder bind(Class<? extends Service> service, Intent intent) {
        // Fails unless the manifest resolves the intent to this very service class, so a wrong
        // action or class name in the manifest shows up here.
        assertEquals(service.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    @After
    public void releaseKeyboard() {
        // Runs after every test, a failing one included, so the light lock is free when the next
        // test starts its IME.
        EngineLock.getInstance().releaseLightLock();
    }

    @Test
    public void optionServiceStoresAKnownLoadLanguageForTheImesNextStart() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        IBinder binder = bind(OptionService.class, new Intent().setClassName(app, OptionService.class.getName()));
        IOptionService service = IOptionService.Stub.asInterface(binder);
        assertEquals("com.daltedex.smartinput.IOptionService", binder.getInterfaceDescriptor());
        // An id with no known pack must be refused with a RemoteException; reaching fail means it
        // was stored.
        try {
            service.setLoadLanguage("com.daltedex.smartinput/lang_none");
            fail("unknown language stored");
        } catch (RemoteException expected) {
        }
        // Storing the language does not switch the running engine: it stays English until the IME
        // starts input again.
        assertEquals(AllLanguagePacks.LANG_ENGLISH_ID, Engine.getInst().getLanguage().getId());
        service.setLoadLanguage(AllLanguagePacks.LANG_PINYIN_ID);
        host.startInput(InputType.TYPE_CLASS_TEXT);
        assertEquals(AllLanguagePacks.LANG_PINYIN_ID, Engine.getInst().getLanguage().getId());
    }

    @Test
    public void sdkLoaderImportsThePresetFileOnceAtBoot() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("TouchPalOptions", Context.MODE_PRIVATE);
        File preset = new File("/system/data/TouchPal.config");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        broadcast(boot);
        // A boot without the preset file stores nothing, not even the SDKLoaded mark, so a later
        // boot still imports a file that appears.
        assertFalse(prefs.contains("SDKLoaded") || prefs.contains("load_language"));
        // the preset as the device maker writes it: count, then per key its name, type and value
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Entry count 3 as two bytes, low byte first, followed by the three entries below.
        out.write(new byte[] {3, 0});
        // Type 0 is read back with getString: the value is a one-char length prefix and then the
        // id, so the id must be shorter than 256 chars.
        entry(out, "load_language", 0, (char) AllLanguagePacks.LANG_PINYIN_ID.length() + AllLanguagePacks.LANG_PINYIN_ID);
        entry(out, "SHOW_UPDATE", 1, "\0");
        entry(out, "recognize_interval", 2, "\u00f4\1\0\0"); // 500, little-endian
        // Creates /system/data on the host if it is missing and remembers the topmost folder made,
        // so the finally block removes only what the test created.
        File made = makeDirs(preset.getParentFile());
        try {
            Files.write(preset.toPath(), out.toByteArray());
            broadcast(boot);
            assertEquals(AllLanguagePacks.LANG_PINYIN_ID, prefs.getString("load_language", null));
            assertFalse(prefs.getBoolean("SHOW_UPDATE", true));
            assertEquals(500, prefs.getInt("recognize_interval", 0));
            assertTrue(prefs.getBoolean("SDKLoaded", false));
            // After the option is changed, a further boot leaves it as set, because SDKLoaded
            // keeps the file from being imported again.
            prefs.edit().putBoolean("SHOW_UPDATE", true).commit();
            broadcast(boot);
            assertTrue(prefs.getBoolean("SHOW_UPDATE", false));
        } finally {
            preset.delete();
            removeDirs(preset.getParentFile(), made);
        }
    }

    private static void entry(ByteArrayOutputStream out, String key, int type, String value) throws Exception {
        // ISO-8859-1 turns each char up to 255 into one byte, so the (char) prefixes come out as
        // raw length and type bytes; for "SHOW_UPDATE" the bytes are 11, the key, 1, then the
        // value.
        out.write(((char) key.length() + key + (char) type + value).getBytes("ISO-8859-1"));
    }

    /** Makes a device folder the host lacks; returns the topmost folder it made, or null. */
    private static File makeDirs(File dir) {
        // Walks up while the folder is missing, so top ends as the highest missing ancestor: for
        // /system/data with neither present it is /system, and null when dir already exists.
        File top = null;
        for (File f = dir; !f.exists(); f = f.getParentFile())
            top = f;
        dir.mkdirs();
        return top;
    }

    private static void removeDirs(File dir, File top) {
        // Deletes from dir upwards and stops after deleting top, at the first delete that fails (a
        // non-empty folder, for one), or at once when top is null, so folders that existed before
        // stay.
        for (File f = dir; top != null && f.delete() && !f.equals(top); f = f.getParentFile()) {
        }
    }

    @Test
    public void languageListenerUpdatesTheEnginesLanguagesAndRestartsTheSettingsScreen() throws Exception {
        ImeHost.start(InputType.TYPE_CLASS_TEXT);
        TouchPalOptionNew settings = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The test edits this list and reads the receiver's changes from it, so it is the list the
        // engine itself keeps.
        List<Language> languages = Engine.getInst().getLanguages();
        assertEquals(AllLanguagePacks.LANG_ENGLISH_ID, Engine.getInst().getLanguage().getId());
        // the engine lacks pinyin now, as it lacks a pack's language until the pack is installed
        Language pinyin = languages.remove(1);
        // A package that is no language pack leaves the list at one language, keeps the settings
        // screen open and starts no activity.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        assertEquals(1, languages.size());
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Adding the bihua pack's package puts pinyin back at index 1 and makes the settings
        // screen finish and start itself anew.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.daltedex.smartinput.language.bihua")));
        assertEquals(AllLanguagePacks.LANG_PINYIN_ID, languages.get(1).getId());
        languages.set(1, pinyin);
        assertTrue(settings.isFinishing());
        assertEquals(TouchPalOptionNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadServiceFetchesThePackAndStartsItsInstaller() throws Exception {
        ImeHost.start(InputType.TYPE_CLASS_TEXT);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        File dir = new File(DownloadService.DOWNLOAD_FILEPATH), apk = new File(dir, "temp.apk");
        File made = makeDirs(dir);
        IDownloadService service = IDownloadService.Stub.asInterface(
                bind(DownloadService.class, new Intent("com.daltedex.smartinput.DownloadService")));
        try {
            // With no server listening yet, this call, given the language id, starts no installer.
            service.downloadAndInstall(AllLanguagePacks.LANG_ENGLISH_ID);
            awaitDownloads();
            assertNull(shadowOf(app).getNextStartedActivity());

            // StandInServer serves the files under stubs/server/data on port 8080, the port from
            // which the service fetches the packs.
            HttpServer server = StandInServer.start(8080, new File("stubs/server/data"));
            try {
                service.downloadAndInstall(AllLanguagePacks.getNameFromId(AllLanguagePacks.LANG_BIHUA_ID));
                awaitDownloads();
                assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/BihuaPack.apk").toPath()),
                        Files.readAllBytes(apk.toPath()));
                shadowOf(app).getNextStartedActivity();
                service.downloadAndInstall(AllLanguagePacks.getNameFromId(AllLanguagePacks.LANG_ENGLISH_ID));
                awaitDownloads();
            } finally {
                server.stop(0);
            }
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/AndroidEngPack").toPath()),
                    Files.readAllBytes(apk.toPath()));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            apk.delete();
            removeDirs(dir, made);
        }
    }

    /** Waits (bounded) until the service's download threads have ended. */
    private static void awaitDownloads() throws InterruptedException {
        // Polls every 20 ms for live DownloadThread instances, up to 500 times (about 10 s); on
        // time-out it just returns and the byte comparisons fail.
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof DownloadService.DownloadThread); i++)
            Thread.sleep(20);
    }
}
