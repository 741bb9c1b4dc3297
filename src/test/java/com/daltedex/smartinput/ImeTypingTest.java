/*
 * Drives the running IME through ImeHost to type English and pinyin on the three portrait layouts,
 * then checks what reaches the editor and what the candidate bar offers. Each test first calls
 * start, which writes the language and layout into SettingsManager and restarts input so the
 * engine loads from them. restoreSettings writes the shared values back after every test, so a
 * test never starts with a language, layout or precise mode that an earlier one chose. Typing,
 * picks and committed text go through ImeHost, while paging and search state are read back from
 * Engine.getInst().
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** English and pinyin typing on the soft keyboard, through the IME as the system runs it. */
@RunWith(RobolectricTestRunner.class)
public class ImeTypingTest {
	/**
	 * Language ids in the form that Engine's getLanguage().getId() reports and setLoadLanguage
	 * stores.
	 */
	static final String ENGLISH = "com.daltedex.smartinput/lang_eng";
	static final String PINYIN = "com.daltedex.smartinput/lang_pinyin";

	/** Starts the IME with the language and portrait layout chosen as the settings screen stores them. */
	static ImeHost start(String language, int layout) throws Exception {
		// ImeHost.start brings the IME up before the settings are written, so they only take
		// effect at the startInput below; the subtype check afterwards confirms the reload
		// happened.
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		SettingsManager.getInstance().setLoadLanguage(language);
		// Both the English and the Chinese portrait layouts are set, so the same layout number
		// holds whichever language loads.
		SettingsManager.getInstance().setEngKeyboardLayoutPortrait(layout);
		SettingsManager.getInstance().setChsKeyboardLayoutPortrait(layout);
		host.startInput(InputType.TYPE_CLASS_TEXT);
		assertEquals(layout, Engine.getInst().getCurrentSurface().getSubType());
		return host;
	}

	/**
	 * English and layout 1 are what the other tests expect at start; precise mode is reset because
	 * thePhonePadCyclesLettersInPreciseMode turns it on.
	 */
	@After
	public void restoreSettings() {
		SettingsManager.getInstance().setPreciseMode(false);
		SettingsManager.getInstance().setLoadLanguage(ENGLISH);
		SettingsManager.getInstance().setEngKeyboardLayoutPortrait(1);
		SettingsManager.getInstance().setChsKeyboardLayoutPortrait(1);
	}

	@Test
	public void englishOnEachLayoutOffersWordsCommitsThemAndPredicts() throws Exception {
		for (int layout = 1; layout <= 3; layout++) {
			ImeHost host = start(ENGLISH, layout);
			host.type("hel");
			assertTrue(host.candidates().contains("hello"));
			host.pick(host.candidates().indexOf("hello"));
			assertEquals("hello", host.text());
			// After the pick, the bar no longer shows spellings but a single prediction for the
			// next word.
			assertEquals(Arrays.asList("world"), host.candidates());
			// Space commits the default candidate.
			host.type(" hel ");
			// Trace: the text is hello; the space separates, hel composes, and the closing space
			// commits its default candidate hello plus a space, which gives hello hello followed
			// by a space.
			assertEquals("hello hello ", host.text());
		}
	}

	@Test
	public void aNewWordIsLearntAndOfferedAfterwards() throws Exception {
		ImeHost host = start(ENGLISH, 1);
		host.type("zor");
		// zor matches no dictionary word, so the only candidate is the spelling itself; once zork
		// has been committed, the next zor offers zork.
		assertEquals(Arrays.asList("zor"), host.candidates());
		host.type("k zor");
		assertEquals("zork zork", host.text());
		assertTrue(host.candidates().contains("zork"));
	}

	@Test
	public void pinyinOnEachLayoutOffersHanziAndCommitsInParts() throws Exception {
		for (int layout = 1; layout <= 3; layout++) {
			ImeHost host = start(PINYIN, layout);
			host.type("nihao");
			assertTrue(host.candidates().toString(), host.candidates().contains("你好"));
			if (layout == 2) {
				// The phone pad's candidate bar is a spelling filter; space commits the default.
				host.type(" ");
				assertEquals("你好", host.text());
				continue;
			}
			// 你 takes the first syllable; the rest of the input stays for 好.
			host.pick(host.candidates().indexOf("你"));
			// Nothing is committed after the first pick; the whole phrase is committed only once
			// the last syllable has been chosen, and the bar then predicts a following character.
			assertEquals("", host.text());
			assertTrue(host.candidates().contains("好"));
			host.pick(host.candidates().indexOf("好"));
			assertEquals("你好", host.text());
			assertTrue(host.candidates().contains("吗"));
		}
	}

	@Test
	public void capsLockShiftsOneLetterOnceAndAllLettersWhenLocked() throws Exception {
		ImeHost host = start(ENGLISH, 1);
		// One CapsLock press shifts only the next letter, giving He; two presses in a row lock it,
		// so every following letter is upper case (HE HE) and the candidates come in upper case
		// too.
		host.press("CapsLock");
		host.type("he ");
		host.press("CapsLock");
		host.press("CapsLock");
		host.type("he ");
		host.type("he");
		assertEquals("He HE HE", host.text());
		assertTrue(host.candidates().contains("HELLO"));
	}

	@Test
	public void theSeparatorSplitsPinyinSyllables() throws Exception {
		ImeHost host = start(PINYIN, 1);
		host.type("xian");
		assertTrue(host.candidates().contains("先"));
		// Picking candidate 0 clears the input. With the separator typed between xi and an, the
		// evidence reads xi'an, so the one-syllable reading is dropped and characters for xi are
		// offered.
		host.pick(0);
		host.type("xi");
		host.press("Seperator");
		host.type("an");
		assertEquals(Arrays.asList("xi'an"), Engine.getInst().getLastSearchResult().getDisplayEvidence());
		assertFalse(host.candidates().contains("先"));
		assertTrue(host.candidates().contains("西"));
	}

	@Test
	public void thePhonePadCyclesLettersInPreciseMode() throws Exception {
		ImeHost host = start(ENGLISH, 2);
		// Precise mode is set after start and input is restarted so the engine reads it.
		SettingsManager.getInstance().setPreciseMode(true);
		host.startInput(InputType.TYPE_CLASS_TEXT);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// A second has passed, so the first press starts a new letter and the quick second press
		// on the same key steps from g to h; after another second, g starts a new letter, giving
		// hg.
		host.type("gg");
		assertEquals("h", host.text());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.type("g");
		assertEquals("hg", host.text());
	}

	@Test
	public void arrowKeysPageTheCandidatesAndMoveTheDefault() throws Exception {
		ImeHost host = start(ENGLISH, 1);
		host.type("h");
		String first = host.candidates().get(0);
		int pageEnd = Engine.getInst().getLastSearchResult().getPageEnd();
		// DPAD_DOWN moves the page start to the old page end and makes that index the default.
		host.ime.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(pageEnd, Engine.getInst().getLastSearchResult().getPageStart());
		assertEquals(pageEnd, Engine.getInst().getLastSearchResult().getDefaultCount());
		// DPAD_UP returns to the first page with the default at pageEnd - 1, the last candidate of
		// that page, which the space then commits.
		host.ime.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(first, host.candidates().get(0));
		assertEquals(pageEnd - 1, Engine.getInst().getLastSearchResult().getDefaultCount());
		String chosen = Engine.getInst().getLastSearchResult().get(pageEnd - 1).getWord();
		host.type(" ");
		assertEquals(chosen + " ", host.text());
	}
}
