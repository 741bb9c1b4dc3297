/*
 * Drives the settings screen's online features against a local HTTP server that StandInServer
 * serves from files: register and login, dictionary backup and restore, hot-word updates, the app
 * update and a language-pack download. The server's base URL reaches the app through a system
 * property, set in startServer and cleared in stopServer. Replies arrive on other threads, so the
 * tests poll: await, awaitInstall and idle run the main looper in 10 ms steps until the expected
 * dialog or intent appears. The seen field links successive await calls, so each one waits for a
 * dialog newer than the last one matched.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;

import com.daltedex.smartinput.customization.FileDownloader;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The online jobs, started from the settings screen (or the downloader), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * The files the server serves; tests also read them to compare downloaded bytes against.
     */
    private static final File DATA = new File("stubs/server/data");
    private HttpServer server;
    /**
     * The dialog await last returned, skipped by the next await even if it still shows the same
     * message.
     */
    private AlertDialog seen;

    @Before
    public void startServer() throws Exception {
        // each test starts as a new app process would: no light lock held from an earlier test's
        // keyboard, no downloader bound to an earlier test's context
        EngineLock.getInstance().releaseLightLock();
        // The field is private, hence setAccessible; it is static, so null is passed as the owning
        // object.
        Field downloader = FileDownloader.class.getDeclaredField("sInstance");
        downloader.setAccessible(true);
        downloader.set(null, null);
        // Port 0 lets the system choose a free port, which getAddress reports for building the
        // URL.
        server = StandInServer.start(0, DATA);
        System.setProperty("daltedex.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // stop(0) closes without waiting for open exchanges.
        server.stop(0);
        System.clearProperty("daltedex.server");
    }

    /** Runs the main looper until a new dialog shows that message. */
    private AlertDialog await(Activity a, int msgId, Object... args) throws Exception {
        // The message is formatted from the resource and its args, e.g. a word list and a count.
        // String.valueOf turns the dialog's CharSequence message, even a null one, into a String
        // for the comparison.
        String msg = a.getString(msgId, args);
        // At most 1500 rounds of 10 ms each, roughly 15 seconds plus looper work, before the test
        // fails.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != seen && d.isShowing() && msg.equals(String.valueOf(shadowOf(d).getMessage())))
                return seen = d;
            Thread.sleep(10);
        }
        // fail throws, so the return after it is never reached.
        fail("no dialog: " + msg);
        return null;
    }

    /** Runs the main looper until the activity starts the package installer. */
    private static void awaitInstall(Activity a) throws Exception {
        Intent install = null;
        // The loop stops at the first activity started, and the assertion below requires it to be
        // the installer.
        for (int i = 0; i < 1500 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(a).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals("android.intent.action.PACKAGE_INSTALL", install.getAction());
        // Another half second of looper work gives a second installer start time to appear; none
        // may.
        idle(50);
        assertNull("installer started once", shadowOf(a).getNextStartedActivity());
    }

    /** Runs the main looper for that many 10 ms steps, so late replies arrive. */
    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Preference click(TouchPalOptionNew screen, String key) {
        Preference p = screen.findPreference(key);
        // performClick runs the preference's click handling as a tap would, opening its dialog or
        // starting its job.
        p.performClick(screen.getPreferenceScreen());
        return p;
    }

    /** Fills the preference's dialog (user name, password, confirmation) and presses its main button. */
    private static void submit(TouchPalOptionNew screen, String key, String... texts) {
        AlertDialog d = (AlertDialog) ((DialogPreference) click(screen, key)).getDialog();
        // Texts fill the fields in this order, so Login passes two texts and Register three; more
        // than three would run past ids.
        int[] ids = {R.id.Username, R.id.Password, R.id.ConfirmPassword};
        for (int i = 0; i < texts.length; i++)
            ((EditText) d.findViewById(ids[i])).setText(texts[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Registers the user, then logs in on the same fresh screen, waiting for each success dialog,
     * so a test starts from a logged-in session.
     */
    private TouchPalOptionNew logIn(String user, String password) throws Exception {
        TouchPalOptionNew screen = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        submit(screen, "Register", user, password, password);
        await(screen, R.string.online_register_success);
        submit(screen, "Login", user, password);
        await(screen, R.string.online_login_success);
        return screen;
    }

    @Test
    public void registerThenLogInAndAWrongPasswordIsRefused() throws Exception {
        TouchPalOptionNew screen = logIn("ann", "s3cret");
        assertEquals("ann", SettingsManager.getInstance().getUsername());
        assertTrue(screen.findPreference("online_backup").isEnabled());
        // Registering a name that is taken fails even with another password; each await waits for
        // a new dialog, not the earlier success.
        submit(screen, "Register", "ann", "other", "other");
        await(screen, R.string.online_register_fail);
        submit(screen, "Login", "ann", "wrong");
        await(screen, R.string.online_login_fail);
    }

    @Test
    public void backUpTheUserDictionariesAndRestoreThem() throws Exception {
        TouchPalOptionNew screen = logIn("bob", "pw");
        byte[] chs = new byte[40000], eng = new byte[300];
        // Fixed seeds give the same bytes on every run.
        new Random(7).nextBytes(chs);
        new Random(8).nextBytes(eng);
        File chsFile = screen.getFileStreamPath("chs_usr.img"), engFile = screen.getFileStreamPath("eng_usr.img");
        Files.write(chsFile.toPath(), chs);
        Files.write(engFile.toPath(), eng);
        click(screen, "online_backup");
        await(screen, R.string.online_backup_success);

        // Both files are overwritten with five bytes, so only a restore from the server can bring
        // the original contents back.
        Files.write(chsFile.toPath(), new byte[5]);
        Files.write(engFile.toPath(), new byte[5]);
        click(screen, "online_update");
        await(screen, R.string.online_update_success);
        assertArrayEquals(chs, Files.readAllBytes(chsFile.toPath()));
        assertArrayEquals(eng, Files.readAllBytes(engFile.toPath()));

        // an update cancelled before its lists arrive leaves the dictionaries as they are
        click(screen, "online_update");
        // The dialog the update has just opened is cancelled; 150 idle steps let any late reply
        // arrive, and the files must remain unchanged.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(150);
        assertArrayEquals(chs, Files.readAllBytes(chsFile.toPath()));

        // a session the server no longer knows fails the backup at its first step
        SettingsManager.getInstance().setToken("expired");
        click(screen, "online_backup");
        await(screen, R.string.online_backup_fail);
    }

    @Test
    public void hotWordsAreAddedToThePinyinDictionary() throws Exception {
        // The server is restarted on a temporary copy of the hot-word list, so the test can append
        // to it without changing DATA.
        File data = Files.createTempDirectory("hotwords").toFile(), hotWords = new File(data, "hotwords.txt");
        Files.copy(new File(DATA, hotWords.getName()).toPath(), hotWords.toPath());
        server.stop(0);
        server = StandInServer.start(0, data);
        System.setProperty("daltedex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The IME is started and hidden, so the engine is loaded as it would be when the settings
        // screen opens after the keyboard went away.
        ImeHost.start(InputType.TYPE_CLASS_TEXT).method.hideSoftInput(0, null);
        TouchPalOptionNew screen = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        click(screen, "DicUpdateOption");
        await(screen, R.string.hotword_update_done_message, "微博, 云端, 网购", 3);
        String keyboardLanguage = Engine.getInst().getLanguage().getId();
        // Pinyin is loaded to look the new word up in its dictionary, and the keyboard's earlier
        // language is restored afterwards.
        assertTrue(Engine.getInst().changeLanguage("com.daltedex.smartinput/lang_pinyin", 0));
        assertTrue(Engine.getInst().getLanguage().getDic().isWordExist("网购", false));
        Engine.getInst().changeLanguage(keyboardLanguage, 0);

        // the dictionary was closed and is opened again by the update: its version is kept with it
        click(screen, "DicUpdateOption");
        await(screen, R.string.hotword_update_uptodate_message);
        // One line in the list's tab-separated form is appended; the next update must report only
        // this word, with a count of 1.
        Files.write(hotWords.toPath(), "300\tre'ci\t热词\t5\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        // a settings screen opened anew counts the words of its own updates only
        screen = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        click(screen, "DicUpdateOption");
        await(screen, R.string.hotword_update_done_message, "热词", 1);
    }

    @Test
    public void anUpdateIsOfferedAndDownloaded() throws Exception {
        TouchPalOptionNew screen = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        click(screen, "OptionUpdate");
        await(screen, R.string.update_upgrade).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitInstall(screen);
        // The saved file must be byte-equal to the one the server holds.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "files/update.apk").toPath()),
                Files.readAllBytes(screen.getFileStreamPath("TouchPal.apk").toPath()));
    }

    @Test
    public void aNotInstalledLanguagePackIsDownloaded() throws Exception {
        TouchPalOptionNew screen = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        click(screen, AllLanguagePacks.LANG_WUBI_ID);
        // a device with Wi-Fi and no mobile radio
        ShadowConnectivityManager network = shadowOf(screen.getSystemService(ConnectivityManager.class));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(screen, R.string.download_confirmation_content).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitInstall(screen);
        assertArrayEquals(Files.readAllBytes(new File(DATA, "files/WubiPack.apk").toPath()),
                Files.readAllBytes(screen.getFileStreamPath("WubiPack.apk").toPath()));
    }

    @Test
    public void aServerThatIsDownIsReported() throws Exception {
        // Nothing listens on port 1 of the loopback address, so connections are refused; login and
        // update both show their failure dialogs.
        System.setProperty("daltedex.server", "http://127.0.0.1:1");
        TouchPalOptionNew screen = Robolectric.buildActivity(TouchPalOptionNew.class).setup().get();
        submit(screen, "Login", "ann", "s3cret");
        await(screen, R.string.online_login_fail);
        click(screen, "OptionUpdate");
        await(screen, R.string.update_connect);
    }
}
