/*
 * Declares the dictionary a language pack exposes. The search methods fill a caller-supplied
 * searchResult built by createSearchResult. Further calls cover predictions, associated and
 * shortcut words, word upkeep, versioning and attaching other dictionaries.
 */
package com.daltedex.smartinput.engine;

import java.util.List;

public interface IDictionary {
    enum AutoCorrectionType {
        DISABLE,
        BOTH,
    };

    /**
     * One object carries all outputs of a search: the candidate iterator, the evidence strings to
     * display and the filter list; it is passed in and filled rather than returned.
     */
    public class searchResult {
        public ICandidate candidate;
        public List<String> displayEvidences;
        public List<String> filterList;
    }

    /**
     * set an engine parameter.
     */
    void setOption(int type, Object option);

    // search
    /**
     * search an input code precisely
     * @param context   the input codes
     */
    void searchPrecise(IInputContext context, searchResult result) throws Exception;

    /**
     * search an input code
     * @param context   the input codes
     */
    void search(IInputContext context, searchResult result) throws Exception;

    /**
     * Takes the same context and fills the same kind of result as search and searchPrecise.
     */
    void searchForward(IInputContext context, searchResult result) throws Exception;

    public searchResult createSearchResult() throws Exception;

    public boolean isWordExist(String word, boolean exactMatch);

    public boolean adjustWordPriority(String word, int delta);

    public void getPredictiveResult(IInputContext evidence, searchResult result);

    /**
     * Lists OutOfMemoryError in its throws clause, as do the three shortcut-word calls, so callers
     * can see these lookups may run out of memory.
     */
    public ICandidateItem[] getAssoicatedWords(IInputContext evidence, ICandidateItem target) throws OutOfMemoryError;

    public ICandidateItem getTopShortcutWord(IInputContext evidence, ICandidateItem target) throws OutOfMemoryError;
    public ICandidateItem getLeftShortcutWord(IInputContext evidence, ICandidateItem target) throws OutOfMemoryError;
    public ICandidateItem getRightShortcutWord(IInputContext evidence, ICandidateItem target) throws OutOfMemoryError;

    void close();

    void afterWordSelected(IInputContext evidence, ICandidateItem infos);

    public int getWordPriority(IInputContext evidence, String word);

    // maintain parts of dict explicitly
    public boolean appendWord(String code, String word, int priority);
    public boolean removeWord(ICandidateItem infos) throws Exception;

    // query items state
    public boolean isUserWord(ICandidateItem target);
    public boolean isCandidateFromDictionary(ICandidateItem infos);

    /**
     * Attaches or detaches another IDictionary for mixed input.
     */
    public void addMixedInputDictionary(IDictionary dictionary);
    public void removeMixedInputDictionary(IDictionary dictionary);

    public boolean hasAssoicatedWords(IInputContext evidence, ICandidateItem target);

    public int getDictionaryVersion();
    public void setDictionaryVersion(int aVersion);

    public int getMaxInputCount();
}
