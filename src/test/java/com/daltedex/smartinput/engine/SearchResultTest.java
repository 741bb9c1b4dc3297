/*
 * Tests SearchResult, the candidate list the engine pages through. The list is filled from a
 * CandidateVoiceInputList's inner result, or from a pooled candidate that imitates the native one.
 * The tests cover page start and end, the default slot, reset and filter selection, the typed
 * composition string going first, and items that come from an object pool.
 */
package com.daltedex.smartinput.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daltedex.smartinput.utilities.IObjectCacheProvider;
import com.daltedex.smartinput.utilities.ThresholdObjectCacheProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    /**
     * Gives n distinct words, "w0" up to "w(n-1)".
     */
    private static List<String> words(int n) {
        List<String> w = new ArrayList<String>();
        for (int i = 0; i < n; i++)
            w.add("w" + i);
        return w;
    }

    /** Engine's voice path: the list is set, searched, paged from 0 with slot 0 as default. */
    private static SearchResult listResult(List<String> words) {
        CandidateVoiceInputList list = new CandidateVoiceInputList();
        list.setContent(words);
        SearchResult sr = new SearchResult();
        sr.setInnerResult(list.getSearchResult());
        sr.doSearch();
        sr.setPageStart(0);
        sr.setDefaultCount(0);
        return sr;
    }

    @Test
    public void pagesAndDefaultMoveAsTheCandidateKeysExpect() {
        // 25 words fill indices 0 to 24, so 25 and -1 return null.
        SearchResult sr = listResult(words(25));
        // Engine.hasCandidate reads the cached items right after setDefaultCount.
        assertFalse(sr.items.isEmpty());
        assertEquals("w24", sr.get(24).getWord());
        assertNull(sr.get(25));
        assertNull(sr.get(-1));
        // Not laid out yet: the page-down key finds no page end to move to.
        assertEquals(-1, sr.getPageEnd());
        assertTrue(sr.isEnd(sr.getPageEnd()));

        // With the page end at 10, pageDown moves the start to 10, clears the end to -1 until it
        // is measured again, and moves the default to the new start.
        sr.setPageEnd(10); // as a candidate view measures it
        sr.pageDown();
        assertEquals(10, sr.getPageStart());
        assertEquals(-1, sr.getPageEnd());
        assertEquals(10, sr.getDefaultCount());
        sr.setPageEnd(17);
        sr.pageDown();
        assertEquals(17, sr.getPageStart());

        // pageUp returns to the earlier starts and restores their measured ends (17, then 10), and
        // the default moves to the last item of that page: 16, then 9.
        sr.pageUp();
        assertEquals(10, sr.getPageStart());
        assertEquals(17, sr.getPageEnd());
        assertEquals(16, sr.getDefaultCount());
        sr.pageUp();
        assertEquals(0, sr.getPageStart());
        assertEquals(10, sr.getPageEnd());
        assertEquals(9, sr.getDefaultCount());

        // No default (predictions) stays none while paging; a default past the end is none.
        sr.setDefaultCount(-1);
        sr.pageDown();
        assertEquals(-1, sr.getDefaultCount());
        sr.setDefaultCount(25);
        assertEquals(-1, sr.getDefaultCount());
    }

    @Test
    public void resetEmptiesButKeepsFiltersAndSearchRenewsTheSelection() {
        SearchResult sr = listResult(Arrays.asList("sa", "b", "sb"));
        List<String> filters = sr.getFilters();
        sr.setSelectedFilter("s");
        // reset empties the items but keeps the same filters list instance.
        sr.reset();
        assertFalse(sr.hasCandidate());
        assertNull(sr.get(0));
        assertSame(filters, sr.getFilters());

        // doSearch(true) keeps the selected filter, while plain doSearch clears it.
        sr.doSearch(true);
        assertEquals("s", sr.getSelectedFilter());
        sr.doSearch();
        assertNull(sr.getSelectedFilter());

        // A word filter keeps only the words it accepts.
        sr = new SearchResult();
        CandidateVoiceInputList list = new CandidateVoiceInputList();
        list.setContent(Arrays.asList("sa", "b", "sb"));
        sr.setInnerResult(list.getSearchResult());
        sr.setFilter(new SearchResult.Filter() {
            public boolean filterWord(String word) {
                return word.startsWith("s");
            }
        });
        // Only "sa" and "sb" pass, so "sb" is at index 1 and index 2 is already the end.
        sr.doSearch();
        assertEquals("sb", sr.get(1).getWord());
        assertTrue(sr.isEnd(2));
    }

    @Test
    public void typedStringGoesFirstUnlessItIsTheTopCandidate() {
        SearchResult sr = listResult(Arrays.asList("hello", "help"));
        // "helo" is put at index 0 and the listed words move down one place; adding a string equal
        // to the top candidate returns false.
        assertTrue(sr.addCompositionString("helo"));
        assertEquals("helo", sr.get(0).getWord());
        assertEquals("hello", sr.get(1).getWord());
        assertEquals("help", sr.get(2).getWord());
        assertFalse(listResult(Arrays.asList("hello")).addCompositionString("hello"));
    }

    /** Like the native Candidate: items come from a pool of 10 that reset() recycles. */
    static class PooledCandidate implements ICandidate {
        final IObjectCacheProvider<SimpleCandidateItem> pool =
                new ThresholdObjectCacheProvider<SimpleCandidateItem>(10);
        int left = 15;

        PooledCandidate() {
            pool.initialize(new com.daltedex.smartinput.utilities.IObjectConstructor<SimpleCandidateItem>() {
                public SimpleCandidateItem createInstance(Object param) {
                    return new SimpleCandidateItem("x");
                }
            }, null);
        }

        public boolean hasNext() { return left > 0; }
        public ICandidateItem next() { left--; return pool.retrieveObjectInstance(null); }
        public void remove() { }
        public void reset() { left = 15; pool.reset(); }
    }

    @Test
    public void pooledItemsAreNeverSharedWithinOneSearch() {
        IDictionary.searchResult inner = new IDictionary.searchResult();
        inner.candidate = new PooledCandidate();
        SearchResult sr = new SearchResult();
        sr.setInnerResult(inner);
        sr.doSearch();
        IdentityHashMap<ICandidateItem, Boolean> seen = new IdentityHashMap<ICandidateItem, Boolean>();
        // IdentityHashMap.put returns null only for a new object, so any item handed out twice
        // fails here.
        for (int i = 0; i < 15; i++)
            assertNull(seen.put(sr.get(i), true));
        ICandidateItem first = sr.get(0);
        ICandidateItem eleventh = sr.get(10);

        // A new search recycles the pooled ten; the ones past the threshold were never kept.
        sr.doSearch();
        // The pooled first item must come back as the same object, while the eleventh is a new
        // one.
        assertSame(first, sr.get(0));
        assertNotSame(eleventh, sr.get(10));
        assertTrue(sr.isEnd(15));
    }
}
