package com.daltedex.smartinput.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine-side holder around a dictionary's IDictionary.searchResult. Items are pulled lazily from
 * the inner candidate iterator into a cache, so they can be read by absolute index. It also keeps
 * the page bounds, the default (highlighted) index and the selected filter.
 */
public class SearchResult {

    /**
     * Word filter applied while items are pulled: only words for which filterWord returns true
     * are kept.
     */
    public interface Filter {
        boolean filterWord(String word);
    }

    // Items pulled so far; slot 0 may hold the typed string added by addCompositionString.
    ArrayList<ICandidateItem> items = new ArrayList<ICandidateItem>();

    private IDictionary.searchResult mInner;

    // False after reset: the result reads as empty until the next doSearch.
    private boolean mSearched = false;

    private Filter mFilter;

    private String mSelectedFilter;

    private int mPageStart = 0;

    // Exclusive end of the current page; -1 until a view has laid the page out.
    private int mPageEnd = -1;

    // Starts of the earlier pages, since page widths vary.
    private ArrayList<Integer> mPageStarts = new ArrayList<Integer>();

    private int mDefaultCount = -1;

    public void setInnerResult(IDictionary.searchResult result) {
        mInner = result;
        reset();
    }

    public IDictionary.searchResult getInnerResult() {
        return mInner;
    }

    /**
     * Prepares a new search and returns the inner result for a dictionary to fill. The selected
     * filter is cleared.
     */
    public IDictionary.searchResult doSearch() {
        return doSearch(false);
    }

    /**
     * @param ignoreFilter keep the selected filter
     */
    public IDictionary.searchResult doSearch(boolean ignoreFilter) {
        reset();
        if (!ignoreFilter)
            mSelectedFilter = null;
        if (mInner != null && mInner.candidate != null)
            mInner.candidate.reset();
        mSearched = true;
        return mInner;
    }

    /**
     * Drops the cached items, paging and default; the result then has no candidates. The filter
     * lists stay.
     */
    public void reset() {
        items.clear();
        mSearched = false;
        mPageStart = 0;
        mPageEnd = -1;
        mPageStarts.clear();
        mDefaultCount = -1;
    }

    public boolean hasCandidate() {
        return !isEnd(0);
    }

    /**
     * @return the item at the absolute index, or null past the end and for negative indexes
     */
    public ICandidateItem get(int index) {
        if (isEnd(index))
            return null;
        return items.get(index);
    }

    /**
     * True when there is no item at index (always for negative indexes).
     */
    public boolean isEnd(int index) {
        if (index < 0)
            return true;
        if (mSearched && mInner != null && mInner.candidate != null) {
            ICandidate candidate = mInner.candidate;
            while (items.size() <= index && candidate.hasNext()) {
                ICandidateItem item = candidate.next();
                if (item == null)
                    break;
                // Chinese words are shown in traditional characters while that mode is on.
                if (mFilter == null || mFilter.filterWord(item.getWord()))
                    items.add(item.getFromLanguage() >= 257 && item.getFromLanguage() <= 259
                            ? new ChsChtConvertWrapper(item) : item);
            }
        }
        return index >= items.size();
    }

    public int getPageStart() {
        return mPageStart;
    }

    /**
     * The page end becomes -1, to be laid out again.
     */
    public void setPageStart(int start) {
        mPageStart = start;
        mPageEnd = -1;
        mPageStarts.clear();
    }

    public int getPageEnd() {
        return mPageEnd;
    }

    public void setPageEnd(int end) {
        mPageEnd = end;
    }

    /**
     * The next page starts at the current page end; a default moves to its first item. Does
     * nothing before the page is laid out.
     */
    public void pageDown() {
        if (mPageEnd <= mPageStart)
            return;
        mPageStarts.add(mPageStart);
        mPageStart = mPageEnd;
        mPageEnd = -1;
        if (mDefaultCount != -1)
            mDefaultCount = mPageStart;
    }

    /**
     * The previous page ends where the current one starts; a default moves to its last item.
     */
    public void pageUp() {
        if (mPageStart == 0)
            return;
        mPageEnd = mPageStart;
        mPageStart = mPageStarts.isEmpty() ? 0 : mPageStarts.remove(mPageStarts.size() - 1);
        if (mDefaultCount != -1)
            mDefaultCount = mPageEnd - 1;
    }

    public int getDefaultCount() {
        return mDefaultCount;
    }

    /**
     * An index with no item gives -1 (no default).
     */
    public void setDefaultCount(int count) {
        mDefaultCount = isEnd(count) ? -1 : count;
    }

    public List<String> getFilters() {
        return mInner == null ? null : mInner.filterList;
    }

    public void setFilters(List<String> filters) {
        if (mInner != null)
            mInner.filterList = filters;
    }

    public String getSelectedFilter() {
        return mSelectedFilter;
    }

    public void setSelectedFilter(String filter) {
        mSelectedFilter = filter;
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
    }

    public List<String> getDisplayEvidence() {
        return mInner == null ? null : mInner.displayEvidences;
    }

    /**
     * Puts the typed string in slot 0, unless it is empty or already the first candidate.
     * 
     * @return whether it was added
     */
    public boolean addCompositionString(CharSequence composition) {
        if (composition == null || composition.length() == 0)
            return false;
        String word = composition.toString();
        ICandidateItem first = get(0);
        if (first != null && word.equals(first.getWord()))
            return false;
        items.add(0, new SimpleCandidateItem(word));
        return true;
    }
}
