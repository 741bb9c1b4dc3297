/*
 * Drives the IME through key presses and touches and checks the surface type the engine reports,
 * along with the editor's text, selection and clipboard. The tests change the shared
 * SettingsManager, so after each one the language is reset to English, the surface is unlocked and
 * English is back in use. The local tap and stroke helpers dispatch raw touch events without
 * idling the main looper, unlike ImeHost's presses.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Symbol and number surfaces, the edit panel, field keyboards and the stroke filter, from the IME start. */
@RunWith(RobolectricTestRunner.class)
public class ImeSurfacesTest {
	@After
	public void restore() {
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_eng");
		SettingsManager.getInstance().setLockSurface(false);
		SettingsManager.getInstance().setUsingLanguage("com.daltedex.smartinput/lang_eng", true);
	}

	@Test
	public void symbolKeyAndNumberFields() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.press("Symbol");
		// Pressing Symbol shows surface type 2; a digit keeps it, while a punctuation key commits
		// and returns to type 1.
		assertEquals(2, surface());
		host.type("1");
		assertEquals(2, surface());
		host.type("!");
		assertEquals("1!", host.text());
		assertEquals(1, surface());
		// Locked, a punctuation key leaves the symbol surface shown; the tabs scroll its rows.
		host.press("Symbol");
		// PicLock locks the symbol surface; pressing it again later unlocks it, so Back can return
		// to type 1.
		host.press("PicLock");
		host.type("?");
		assertEquals(2, surface());
		host.press("SymbolClassEmo");
		// The emoji tab scrolls the rows down, and the number tab scrolls back to the top, 0.
		assertTrue(host.key("SymbolScroll").getScrollY() > 0);
		host.press("SymbolClassNum");
		assertEquals(0, host.key("SymbolScroll").getScrollY());
		host.press("PicLock");
		host.press("Back");
		assertEquals("1!?", host.text());
		assertEquals(1, surface());

		host.editor.setText("");
		// A number field opens surface 2 and a phone field surface 3; what is typed in each goes
		// into the same editor, giving 427.
		host.startInput(InputType.TYPE_CLASS_NUMBER);
		assertEquals(2, surface());
		host.type("42");
		host.startInput(InputType.TYPE_CLASS_PHONE);
		assertEquals(3, surface());
		host.type("7");
		assertEquals("427", host.text());
	}

	@Test
	public void editPanelFromCandidateBarMenu() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.editor.setText("hello world");
		host.editor.setSelection(11);
		// Input restarts after setText so the IME sees the caret at 11, the end of "hello world".
		host.startInput(InputType.TYPE_CLASS_TEXT);
		// The bar's menus (Setting, Edit, Voice) share the width between logo and close: Edit is in the middle.
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		assertEquals(5, surface());
		// The asserts show each key's effect: Edit12 moves the caret to 0, Edit10 deletes the char
		// after it, Edit5 selects all 10 chars, Edit1 copies them, Edit11 deletes the selection,
		// Edit6 pastes and Edit15 leaves for surface 1.
		host.press("Edit12");
		assertEquals(0, host.editor.getSelectionStart());
		host.press("Edit10");
		assertEquals("ello world", host.text());
		host.press("Edit5");
		assertEquals(10, host.editor.getSelectionEnd() - host.editor.getSelectionStart());
		host.press("Edit1");
		ClipboardManager clip = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ello world", clip.getPrimaryClip().getItemAt(0).getText().toString());
		host.press("Edit11");
		assertEquals("", host.text());
		host.press("Edit6");
		host.press("Edit6");
		assertEquals("ello worldello world", host.text());
		host.press("Edit15");
		assertEquals(1, surface());
	}

	@Test
	public void emailUrlPasswordFieldsTypeEnglishPrecisely() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_pinyin");
		int[] variations = { InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_URI,
				InputType.TYPE_TEXT_VARIATION_PASSWORD };
		for (int variation : variations) {
			host.editor.setText("");
			host.startInput(InputType.TYPE_CLASS_TEXT | variation);
			// Each of these fields forces English, subtype 1 and precise mode even though pinyin
			// is set to load, so letters go straight into the editor with no composing text or
			// candidates.
			assertEquals("com.daltedex.smartinput/lang_eng", Engine.getInst().getLanguage().getId());
			assertEquals(1, Engine.getInst().getCurrentSurface().getSubType());
			assertTrue(Engine.getInst().isPreciseMode());
			host.type("hel");
			assertEquals("hel", host.text());
			assertEquals("", host.composing());
			assertTrue(host.candidates().isEmpty());
		}
		// The forced mode and language last only for that field.
		host.startInput(InputType.TYPE_CLASS_TEXT);
		// The settings still report precise mode off, and pinyin is the language again.
		assertFalse(SettingsManager.getInstance().isPreciseMode());
		assertEquals("com.daltedex.smartinput/lang_pinyin", Engine.getInst().getLanguage().getId());
		// With English turned off the field's own keyboard (email 7, URL 6, password 12) stays and types directly.
		SettingsManager.getInstance().setUsingLanguage("com.daltedex.smartinput/lang_eng", false);
		int[] surfaces = { 7, 6, 12 };
		for (int i = 0; i < 3; i++) {
			host.editor.setText("");
			host.startInput(InputType.TYPE_CLASS_TEXT | variations[i]);
			assertEquals(surfaces[i], surface());
			// Letters and the full stop land in the editor directly, with no composing step.
			host.type("shi.");
			assertEquals("shi.", host.text());
		}
	}

	@Test
	public void englishFullCandidatePageHasNoFiltersAndCommitsACandidate() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.type("h");
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		// A tap 2 px from the bar's right edge hits its more button and opens the full candidate
		// page.
		tap(bar, bar.getWidth() - 2, bar.getHeight() / 2f);
		assertEquals(Engine.SURFACE_MODE_FULL_CANDIDATE, Engine.getInst().getSurfaceMode());
		String first = ((TextView) host.key("Candidate1")).getText().toString();
		assertTrue(host.candidates().contains(first));
		host.press("Candidate1");
		// trim drops any space committed along with the word.
		assertEquals(first, host.text().trim());
	}

	@Test
	public void strokeNarrowsPinyinCandidatesOnFullCandidatePage() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_pinyin");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.type("shi");
		// Typing shi must offer these three characters before the stroke filter narrows them.
		assertTrue(host.candidates().containsAll(List.of("是", "时", "十")));
		// The bar's more button, at its right end, opens the full candidate page.
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		tap(bar, bar.getWidth() - 2, bar.getHeight() / 2f);
		assertEquals(Engine.SURFACE_MODE_FULL_CANDIDATE, Engine.getInst().getSurfaceMode());
		// A left-to-right stroke (heng) over the candidates keeps those whose first stroke it is.
		stroke(host.key("Candidate1"), 60, 0);
		List<String> narrowed = host.candidates();
		assertTrue(narrowed.contains("十"));
		assertFalse(narrowed.contains("是") || narrowed.contains("时"));
		// Presses whichever of the nine candidate keys shows 十; if none does, the text assert
		// below fails.
		for (int i = 1; i <= 9; i++) {
			if (((TextView) host.key("Candidate" + i)).getText().toString().equals("十")) {
				host.press("Candidate" + i);
				break;
			}
		}
		assertEquals("十", host.text());
	}

	private static int surface() {
		return Engine.getInst().getCurrentSurface().getType();
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger's straight stroke over the view, through its centre, by (dx, dy). */
	private static void stroke(View v, float dx, float dy) {
		// The start is the centre moved back by half the stroke, so for dx 60 the finger goes from
		// 30 px left of centre to 30 px right, in eight moves of 7.5 px.
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f - dy / 2;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 8; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both now, and recycle returns the event to the pool
		// once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
