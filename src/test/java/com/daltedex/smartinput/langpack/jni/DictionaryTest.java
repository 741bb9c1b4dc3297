/*
 * Tests the Dictionary that the engine loads for a language, searched the way the engine searches
 * it. setUp starts the IME service and takes Engine.getInst(). Each test switches language through
 * changeLanguage, takes the Dictionary from the loaded language, and types codes into the engine's
 * own CInputContext. It then drains the searchResult iterator into "word/consumed count" strings.
 * The tests cover English completion and phone-pad search, prediction from history in English and
 * pinyin, learning a word that is still there after a reload, and input that matches no word.
 */
package com.daltedex.smartinput.langpack.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.CInputContext;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.IDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The dictionary Language builds from the shipped assets, searched the way Engine.searchDictionary
 * searches it (the engine's input context, then Dictionary.search).
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * Created before and destroyed after every test, so each test runs against its own service
     * instance.
     */
    private ServiceController<TouchPalIME> ime;
    private Engine engine;

    @Before
    public void setUp() {
        ime = Robolectric.buildService(TouchPalIME.class).create();
        // Read only after the service's create has run.
        engine = Engine.getInst();
    }

    @After
    public void tearDown() {
        ime.destroy();
    }

    private Dictionary load(String id) {
        // The cast fixes the lambda's target type as Runnable, and the callback does nothing. The
        // test fails here if the engine reports that it could not switch.
        assertTrue(engine.changeLanguage(id, (Runnable) () -> { }));
        // getDic is typed as IDictionary; the cast assumes the loaded language uses this package's
        // Dictionary.
        return (Dictionary) engine.getLanguage().getDic();
    }

    /** Types the codes into the engine's context, searches, and lists "word/consumed codes". */
    private List<String> search(Dictionary dic, IDictionary.searchResult r, int... codes) throws Exception {
        CInputContext ctx = engine.getInputContext();
        // The context belongs to the engine and keeps its codes between calls, so it is cleared
        // before every search to stop earlier codes leaking into this one.
        ctx.clearInputCode();
        for (int c : codes)
            ctx.AppendInputCode(c, false, (char) c);
        dic.search(ctx, r);
        return list(r);
    }

    /**
     * Consumes r.candidate while building the list. For "hel", the first entry reads "hello/3":
     * the word, then how many typed codes it used.
     */
    private static List<String> list(IDictionary.searchResult r) {
        List<String> words = new ArrayList<String>();
        while (r.candidate.hasNext()) {
            ICandidateItem item = r.candidate.next();
            words.add(item.getWord() + "/" + item.getConsumedEvidenceCount());
        }
        return words;
    }

    /**
     * Each UTF-16 unit becomes one input code; for example, "hel" gives {104, 101, 108}.
     */
    private static int[] codes(String s) {
        return s.chars().toArray();
    }

    @Test
    public void englishSearchAndPrediction() throws Exception {
        Dictionary dic = load(AllLanguagePacks.LANG_ENGLISH_ID);
        IDictionary.searchResult r = dic.createSearchResult();
        List<String> words = search(dic, r, codes("hel"));
        assertEquals("hello/3", words.get(0));
        assertTrue(words.contains("help/3"));
        // phone-pad keys 4-6-6-3 spell both "good" and "home"
        words = search(dic, r, 0x10024, 0x10026, 0x10026, 0x10023);
        assertTrue(words.contains("good/4") && words.contains("home/4"));
        // more than one page of completions
        assertTrue(search(dic, r, codes("th")).size() > 10);

        // Clearing the typed codes leaves only the history word "thank" to drive prediction. That
        // is why "you" reports 0 consumed codes.
        engine.getInputContext().clearInputCode();
        engine.getInputContext().newHistory(false, "thank");
        // A fresh result object is used for prediction rather than the one left over from the
        // searches.
        r = dic.createSearchResult();
        dic.getPredictiveResult(engine.getInputContext(), r);
        assertEquals("you/0", list(r).get(0));
    }

    @Test
    public void pinyinSearchConsumesMatchedCodes() throws Exception {
        Dictionary dic = load(AllLanguagePacks.LANG_PINYIN_ID);
        IDictionary.searchResult r = dic.createSearchResult();
        List<String> words = search(dic, r, codes("nihao"));
        // The two-character word consumes all five letters of "nihao", while the single character
        // 你 consumes only "ni", shown as /2.
        assertEquals("你好/5", words.get(0));
        assertTrue(words.contains("你/2"));
        // The string form of the display evidences shows the typed letters as one unsplit "nihao".
        assertEquals("[nihao]", String.valueOf(r.displayEvidences));

        engine.getInputContext().clearInputCode();
        engine.getInputContext().newHistory(false, "你");
        r = dic.createSearchResult();
        dic.getPredictiveResult(engine.getInputContext(), r);
        assertTrue(list(r).contains("好/0"));
    }

    @Test
    public void learntWordIsFoundAndKept() throws Exception {
        Dictionary dic = load(AllLanguagePacks.LANG_ENGLISH_ID);
        // Checks first that the word is absent, so the later true result can only come from
        // appendWord.
        assertFalse(dic.isWordExist("zorbly", true));
        dic.appendWord("zorbly", "zorbly", 3);
        // With the flag true, the capitalised "Zorbly" matches the lower-case word that was
        // appended.
        assertTrue(dic.isWordExist("Zorbly", true));
        // written to the user file: the dictionary built anew when the language reloads has it
        engine.loadLanguage(-1, (Runnable) () -> { });
        dic = (Dictionary) engine.getLanguage().getDic();
        // Typing "zorb" ranks the learnt word first, and it consumes all four codes.
        assertEquals("zorbly/4", search(dic, dic.createSearchResult(), codes("zorb")).get(0));
    }

    @Test
    public void unknownWordsAreTypedAsTheyAreAndNotRemovable() throws Exception {
        Dictionary dic = load(AllLanguagePacks.LANG_ENGLISH_ID);
        // No word starts with these letters: the typed letters come back as the one candidate.
        assertEquals(Arrays.asList("zqx/3"), search(dic, dic.createSearchResult(), codes("zqx")));
        // A candidate whose word the dictionary never held; removing it must throw.
        CandidateItem unknown = new CandidateItem();
        unknown.setWord("qqqq");
        try {
            dic.removeWord(unknown);
            // fail() throws an AssertionError, which is not an Exception, so the catch below
            // cannot hide a missing throw.
            fail();
        } catch (Exception expected) {
        }
    }
}
