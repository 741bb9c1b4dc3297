package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.control.HardKeyboardCandidateView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Switching language and layout, hardware keys, and the application's completions. */
@RunWith(RobolectricTestRunner.class)
public class ImeSwitchingTest {
	private static final String ENG = "com.daltedex.smartinput/lang_eng";
	private static final String PINYIN = "com.daltedex.smartinput/lang_pinyin";

	/** A finger put on v at x, held for holdMs, then moved dx and lifted. */
	private static void drag(ImeHost host, View v, float x, long holdMs, float dx) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, x);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		touch(v, down, MotionEvent.ACTION_MOVE, x + dx);
		touch(v, down, MotionEvent.ACTION_UP, x + dx);
		host.idle();
	}

	private static void touch(View v, long down, int action, float x) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String language() {
		return Engine.getInst().getLanguage().getId();
	}

	@Test
	public void languageKeyItsDialogAndTheSlipSwitchLanguageAndLayout() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		assertEquals(ENG, language());
		host.press("LanguageOption");
		assertEquals(PINYIN, language());
		host.press("LanguageOption");
		assertEquals(ENG, language());

		// A long press lists the languages in use; picking one loads it.
		drag(host, host.key("LanguageOption"), 5, 800, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Chinese Pinyin", dialog.getListView().getAdapter().getItem(1));
		dialog.getListView().performItemClick(null, 1, 1);
		host.idle();
		assertFalse(dialog.isShowing());
		assertEquals(PINYIN, language());
		drag(host, host.key("LanguageOption"), 5, 800, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals(TouchPalOptionNew.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// A slip across a letter key: right to left the next layout, left to right the one before.
		assertEquals(1, Engine.getInst().getCurrentSurface().getSubType());
		drag(host, host.keyFor('g'), 5, 20, -200);
		assertEquals(2, Engine.getInst().getCurrentSurface().getSubType());
		assertEquals(2, SettingsManager.getInstance().getKeyboardLayout());
		drag(host, host.keyFor('g'), 5, 20, 200);
		drag(host, host.keyFor('g'), 5, 20, 200);
		assertEquals(3, Engine.getInst().getCurrentSurface().getSubType());
	}

	/** A key pressed and released on the hardware keyboard, as the system hands it to the IME's session. */
	private static void hardKey(ImeHost host, InputMethodSession session, int code, int meta) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			session.dispatchKeyEvent(0, new KeyEvent(now, now, action, code, 0, meta, KeyCharacterMap.VIRTUAL_KEYBOARD, 0), null);
		}
		// As ImeHost.startInput does: Android 15 shows the candidates area shown since then only
		// when the extract state is evaluated again.
		host.ime.setExtractViewShown(false);
		host.ime.setExtractViewShown(true);
		host.idle();
	}

	@Test
	@Config(qualifiers = "keysexposed-qwerty")
	public void hardwareKeysTypeWithTheirCandidateBarAndShiftSpaceTogglesLanguageAndIme() throws Exception {
		// A device with its keyboard slid out: the system reports the hardware keyboard as shown.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Configuration config = res.getConfiguration();
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		res.updateConfiguration(config, null);
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		InputMethodSession session = host.ime.onCreateInputMethodSessionInterface();
		assertFalse(host.ime.isInputViewShown());

		hardKey(host, session, KeyEvent.KEYCODE_H, 0);
		hardKey(host, session, KeyEvent.KEYCODE_E, 0);
		assertEquals("he", host.composing());
		assertEquals(Arrays.asList("he", "her", "here"), host.candidates().subList(0, 3));
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		assertTrue(bar instanceof HardKeyboardCandidateView && bar.isShown());
		hardKey(host, session, KeyEvent.KEYCODE_2, 0);
		assertEquals("her", host.text());

		// Shift+Space: the next language, then off past the last one, then on again.
		hardKey(host, session, KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
		assertEquals(PINYIN, language());
		assertEquals(PINYIN, SettingsManager.getInstance().getLoadLanguage());
		hardKey(host, session, KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
		assertFalse(Engine.getInst().enabled() || SettingsManager.getInstance().getIMEStatus());
		assertEquals("Keyboard off", ShadowToast.getTextOfLatestToast());
		hardKey(host, session, KeyEvent.KEYCODE_A, 0);
		assertEquals("", host.composing());
		hardKey(host, session, KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
		assertTrue(Engine.getInst().enabled() && SettingsManager.getInstance().getIMEStatus());
		assertEquals("Keyboard on", ShadowToast.getTextOfLatestToast());
		assertEquals(ENG, language());
	}

	@Test
	@Config(qualifiers = "land")
	public void applicationCompletionsInFullscreenCommitThroughTheEditor() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		// The application's own completing field; a tap on it asks for the keyboard explicitly,
		// which a fullscreen IME waits for.
		AutoCompleteTextView field = new AutoCompleteTextView(host.activity);
		field.setAdapter(new ArrayAdapter<String>(host.activity, android.R.layout.simple_list_item_1, new String[] { "hello", "help" }));
		host.activity.setContentView(field);
		field.requestFocus();
		EditorInfo info = new EditorInfo();
		info.packageName = host.activity.getPackageName();
		host.method.startInput(field.onCreateInputConnection(info), info);
		host.method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
		field.setText("he");
		field.showDropDown();
		host.idle();
		assertTrue(host.ime.isFullscreenMode());

		// What the field's InputMethodManager.displayCompletions hands to the IME.
		host.ime.onCreateInputMethodSessionInterface().displayCompletions(new CompletionInfo[] {
				new CompletionInfo(0, 0, "hello"), null, new CompletionInfo(1, 1, "help") });
		host.idle();
		assertTrue(Engine.getInst().isShowCompletion());
		assertEquals(Arrays.asList("hello", "help"), host.candidates());
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		assertTrue(bar.isShown());
		drag(host, bar, host.activity.getResources().getDimensionPixelSize(R.dimen.fast_candidate_logo_width) + 2, 0, 0);
		assertEquals("hello", field.getText().toString());
		assertFalse(Engine.getInst().isShowCompletion());
	}

	/** The phone held still, swung along x towards dir and back, then still: one reading each 60 ms. */
	private static void shake(ImeHost host, Sensor accelerometer, float dir) {
		float[] x = { 0, 0, 0, 0, 0, 0, 0, 4, 9, 6, 2, 0, 0, 0, 0, 0, 0, 0 };
		for (float v : x) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			shadowOf((SensorManager) host.ime.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { v * dir, 0, 9.8f })
							.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		host.idle();
	}

	@Test
	public void shakingThePhoneSwitchesTheLayoutWhenNothingIsComposed() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) host.ime.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// As the settings screen's checkbox stores it; the IME starts the sensor when it next shows.
		SettingsManager.getInstance().setSensor(true);
		Engine.getInst().settingsChanged(SettingsManager.KEY_SENSOR);
		host.startInput(InputType.TYPE_CLASS_TEXT);

		// A swing to +x gives the next layout, to -x the one before, but not while text is composed.
		shake(host, accelerometer, 1);
		assertEquals(2, Engine.getInst().getCurrentSurface().getSubType());
		assertEquals(2, SettingsManager.getInstance().getKeyboardLayout());
		host.type("h");
		shake(host, accelerometer, -1);
		assertEquals(2, Engine.getInst().getCurrentSurface().getSubType());
		// What the phone pad key composed stays as it was.
		assertEquals("i", host.composing());
		host.press("BackSpace");
		shake(host, accelerometer, -1);
		assertEquals(1, Engine.getInst().getCurrentSurface().getSubType());

		SettingsManager.getInstance().setSensor(false);
		SettingsManager.getInstance().setKeyboardLayout(1);
	}
}
