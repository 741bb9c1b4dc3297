/*
 * Drives the whole IME through ImeHost with the pinyin language loaded, to check two
 * SettingsManager options: fuzzy pinyin pairs, held as bits of the ambiguous-input setting, and
 * traditional-character mode. Each test saves the language it changes and sets new values. It
 * calls Engine.settingsChanged with the matching key, types on the host, and checks the candidates
 * or committed text. The finally blocks then put the settings back for later tests.
 */
package com.daltedex.smartinput.langpack.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.daltedex.smartinput.ImeHost;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pinyin options as the settings screen sets them, through the IME typing pinyin on qwerty. */
@RunWith(RobolectricTestRunner.class)
public class FuzzyPinyinTest {

    @Test
    public void fuzzyPairsFindTheOtherSpellingOnlyWhileSet() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        SettingsManager sm = SettingsManager.getInstance();
        // Turns on two pairs at once: z/zh for the second syllable and en/eng for the first, as
        // the comment below spells out.
        int bits = SettingsManager.AMBIGUOUS_BIT_ZZH | SettingsManager.AMBIGUOUS_BIT_ENENG;
        // The current bits and language are saved before anything is changed, so the finally block
        // can restore them.
        int foundBits = sm.getAmbiguousinput();
        String foundLanguage = sm.getLoadLanguage();
        sm.setLoadLanguage(AllLanguagePacks.LANG_PINYIN_ID);
        // Input is started after the language is set, so the session types pinyin.
        host.startInput(InputType.TYPE_CLASS_TEXT);
        try {
            // 分钟 is spelt fen'zhong: en/eng swaps the first syllable's final, z/zh the second's initial.
            sm.setAmbiguousinput(bits);
            Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
            host.type("fengzong");
            // On failure, the message shows the whole candidate list.
            assertTrue(host.candidates().toString(), host.candidates().contains("分钟"));

            // Because clear keeps only the bits it is given, clearing with ~bits keeps every other
            // flag and drops just the two pairs set above.
            sm.clearAmbiguousinput(~bits);
            Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
            // Input restarts so the second "fengzong" starts a new composition rather than
            // extending the first.
            host.startInput(InputType.TYPE_CLASS_TEXT);
            host.type("fengzong");
            assertFalse(host.candidates().contains("分钟"));
        } finally {
            // clear keeps only the bits found, set puts them all back
            sm.clearAmbiguousinput(foundBits);
            sm.setAmbiguousinput(foundBits);
            sm.setLoadLanguage(foundLanguage);
        }
    }

    @Test
    public void traditionalModeShowsAndCommitsTraditionalCharacters() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        SettingsManager sm = SettingsManager.getInstance();
        String foundLanguage = sm.getLoadLanguage();
        sm.setLoadLanguage(AllLanguagePacks.LANG_PINYIN_ID);
        sm.setChtMode(true);
        // Mode is switched and announced to the engine before input starts, so the first session
        // already runs in traditional mode.
        Engine.getInst().settingsChanged(SettingsManager.KEY_CHT_MODE);
        try {
            host.startInput(InputType.TYPE_CLASS_TEXT);
            host.type("women");
            assertTrue(host.candidates().toString(), host.candidates().contains("我們"));
            // Picks the candidate by its position in the current list.
            host.pick(host.candidates().indexOf("我們"));
            // The committed text must also be traditional, not only the displayed candidate.
            assertEquals("我們", host.text());
        } finally {
            sm.setChtMode(false);
            Engine.getInst().settingsChanged(SettingsManager.KEY_CHT_MODE);
            sm.setLoadLanguage(foundLanguage);
        }
    }
}
