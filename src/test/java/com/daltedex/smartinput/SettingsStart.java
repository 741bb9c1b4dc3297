package com.daltedex.smartinput;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start command of the settings screen (runs only when named: mvn -q test -Dtest=SettingsStart).
 * The IME service is created, as the system does for the current input method, an SMS app is
 * made known to the package manager, then the screen is launched with the package's launcher
 * intent. It prints the preference tree and draws the screen into settings.png in the build
 * directory; -Dclick=KEY clicks that preference first and prints what the click changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpWidgetTest.RealTabActivity.class)
public class SettingsStart {

	/** The settings screen, launched as the launcher launches it. */
	static TouchPalOptionNew launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		TouchPalOptionNew act = Robolectric.buildActivity(TouchPalOptionNew.class, launcher).setup().get();
		idle();
		return act;
	}

	/** Clicks the preference as a tap on its row does, and lets the work it starts finish. */
	static void click(TouchPalOptionNew act, String key) throws InterruptedException {
		Preference p = act.findPreference(key);
		if (p == null)
			throw new IllegalArgumentException("the screen has no preference " + key);
		p.performClick(act.getPreferenceScreen());
		idle();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/** Lets the package manager know an app that handles the intent, as a phone has one. */
	static void handled(Intent intent) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "other.app";
		app.activityInfo.name = "other.app.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		Robolectric.buildService(TouchPalIME.class).create();
		handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
		TouchPalOptionNew act = launch();
		Activity shown = act;
		String key = System.getProperty("click", "");
		if (!key.isEmpty()) {
			Map<String, ?> before = new HashMap<String, Object>(act.getSharedPreferences("TouchPalOptions", 0).getAll());
			Dialog dialog = ShadowDialog.getLatestDialog();
			String toast = ShadowToast.getTextOfLatestToast();
			click(act, key);
			System.out.println("clicked " + key + (act.findPreference(key).isEnabled() ? ":" : " (disabled):"));
			Map<String, ?> after = act.getSharedPreferences("TouchPalOptions", 0).getAll();
			TreeSet<String> keys = new TreeSet<String>(before.keySet());
			keys.addAll(after.keySet());
			for (String k : keys)
				if (!Objects.equals(before.get(k), after.get(k)))
					System.out.println("  stored " + k + ": " + before.get(k) + " -> " + after.get(k));
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing())
				printDialog(ShadowDialog.getLatestDialog());
			if (!Objects.equals(toast, ShadowToast.getTextOfLatestToast()))
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null; ) {
				System.out.println("  started " + i + " " + i.getExtras());
				// An activity of this package (the tutorial, the help) is launched with that intent.
				if (i.getComponent() != null && i.getComponent().getPackageName().equals(act.getPackageName()))
					shown = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
							.asSubclass(Activity.class), i).setup().get();
			}
			idle();
		}
		print(act.getPreferenceScreen(), "");
		Dialog top = ShadowDialog.getLatestDialog();
		View view = shown == act && top != null && top.isShowing() ? top.getWindow().getDecorView()
				: shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("build.dir", "target"), "settings.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen drawn to " + png);
	}

	private static void printDialog(Dialog d) {
		System.out.println("  dialog: " + shadowOf(d).getTitle());
		if (d instanceof AlertDialog) {
			if (shadowOf((AlertDialog) d).getMessage() != null && shadowOf((AlertDialog) d).getMessage().length() > 0)
				System.out.println("    " + shadowOf((AlertDialog) d).getMessage());
			if (((AlertDialog) d).getListView() != null)
				for (CharSequence item : shadowOf((AlertDialog) d).getItems())
					System.out.println("    - " + item);
		}
	}

	private static void print(Preference p, String indent) {
		StringBuilder line = new StringBuilder(indent);
		if (p instanceof CheckBoxPreference)
			line.append(((CheckBoxPreference) p).isChecked() ? "[x] " : "[ ] ");
		line.append(p.getTitle()).append("  {").append(p.getKey()).append('}');
		if (p.getSummary() != null)
			line.append("  - ").append(p.getSummary());
		if (!p.isEnabled() && !(p instanceof PreferenceCategory))
			line.append("  (disabled)");
		System.out.println(line);
		if (p instanceof PreferenceGroup)
			for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++)
				print(((PreferenceGroup) p).getPreference(i), indent + "  ");
	}
}
