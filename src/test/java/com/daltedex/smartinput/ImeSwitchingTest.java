package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching language and layout, hardware keys, and the application's completions. */
@RunWith(RobolectricTestRunner.class)
public class ImeSwitchingTest {
	private static final String ENG = "com.daltedex.smartinput/lang_eng";
	private static final String PINYIN = "com.daltedex.smartinput/lang_pinyin";

	/** A finger held on v for holdMs, then moved dx and lifted. */
	private static void drag(ImeHost host, View v, long holdMs, float dx) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		touch(v, down, MotionEvent.ACTION_MOVE, 5 + dx);
		touch(v, down, MotionEvent.ACTION_UP, 5 + dx);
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
long T0=System.nanoTime();
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
System.out.println("T1 " + (System.nanoTime()-T0)/1000000);
		assertEquals(ENG, language());
System.out.println("T2 " + (System.nanoTime()-T0)/1000000);
		host.press("LanguageOption");
System.out.println("T3 " + (System.nanoTime()-T0)/1000000);
		assertEquals(PINYIN, SettingsManager.getInstance().getLoadLanguage());
System.out.println("T4 " + (System.nanoTime()-T0)/1000000);
		assertEquals(PINYIN, language());
System.out.println("T5 " + (System.nanoTime()-T0)/1000000);
		host.press("LanguageOption");
System.out.println("T6 " + (System.nanoTime()-T0)/1000000);
		assertEquals(ENG, language());
System.out.println("T7 " + (System.nanoTime()-T0)/1000000);

		// A long press lists the languages in use; picking one loads it.
		drag(host, host.key("LanguageOption"), 800, 0);
System.out.println("T8 " + (System.nanoTime()-T0)/1000000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
System.out.println("T9 " + (System.nanoTime()-T0)/1000000);
		assertTrue(dialog.isShowing());
System.out.println("T10 " + (System.nanoTime()-T0)/1000000);
		assertEquals("Chinese Pinyin", dialog.getListView().getAdapter().getItem(1));
System.out.println("T11 " + (System.nanoTime()-T0)/1000000);
		dialog.getListView().performItemClick(null, 1, 1);
System.out.println("T12 " + (System.nanoTime()-T0)/1000000);
		host.idle();
System.out.println("T13 " + (System.nanoTime()-T0)/1000000);
		assertFalse(dialog.isShowing());
System.out.println("T14 " + (System.nanoTime()-T0)/1000000);
		assertEquals(PINYIN, language());
System.out.println("T15 " + (System.nanoTime()-T0)/1000000);
		drag(host, host.key("LanguageOption"), 800, 0);
System.out.println("T16 " + (System.nanoTime()-T0)/1000000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
System.out.println("T17 " + (System.nanoTime()-T0)/1000000);
		host.idle();
System.out.println("T18 " + (System.nanoTime()-T0)/1000000);
		assertEquals(TouchPalOptionNew.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// A slip across a letter key moves through the layouts: right to left forward, back the other way.
		assertEquals(1, Engine.getInst().getCurrentSurface().getSubType());
System.out.println("T19 " + (System.nanoTime()-T0)/1000000);
		drag(host, host.keyFor('g'), 20, -200);
System.out.println("T20 " + (System.nanoTime()-T0)/1000000);
		assertEquals(2, Engine.getInst().getCurrentSurface().getSubType());
System.out.println("T21 " + (System.nanoTime()-T0)/1000000);
		assertEquals(2, SettingsManager.getInstance().getKeyboardLayout());
System.out.println("T22 " + (System.nanoTime()-T0)/1000000);
		drag(host, host.keyFor('g'), 20, 200);
System.out.println("T23 " + (System.nanoTime()-T0)/1000000);
		drag(host, host.keyFor('g'), 20, 200);
System.out.println("T24 " + (System.nanoTime()-T0)/1000000);
		assertEquals(3, Engine.getInst().getCurrentSurface().getSubType());
System.out.println("T25 " + (System.nanoTime()-T0)/1000000);
		assertEquals("", host.text());
System.out.println("T26 " + (System.nanoTime()-T0)/1000000);
	}
}
