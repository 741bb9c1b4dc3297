/*
 * Runs an input method's core as a lazily built singleton: input() turns each key into editor
 * actions, codes in the shared CInputContext, searches of the current Language's dictionary and
 * commits handed to IInputCompleteListener objects. Changes are queued rather than pushed: the
 * fire methods set bits in mQueuedEvent and processEvent() dispatches them to composition and
 * candidate listeners, or drops them while disabled. Initialize() must store the service before
 * getInst() builds the instance, updateLanguage() fills the language list and loadLanguage() loads
 * and shows one. Surfaces switch through show() and the single IStatusUpdateListener, and
 * getLastSearchResult() picks which of four result sets candidates come from.
 */
package com.daltedex.smartinput.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.driver.HandlerFactory;
import com.daltedex.smartinput.langpack.jni.Dictionary;
import com.daltedex.smartinput.ui.UiFactory;
import com.daltedex.smartinput.ui.WidgetManager;
import com.daltedex.utilities.TLog;
import com.daltedex.smartinput.voice.ImeRecognitionListener;
import com.daltedex.smartinput.voice.ImeRecognitionListenerStub;
import com.daltedex.smartinput.voice.OnRecognitionResultsListener;
import com.daltedex.smartinput.voice.Voice;
import com.daltedex.smartinput.voice.VoiceInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * Responsible to handle user input, switch input methods, and cooperate with UI
 * module 1. call Initialize() to init the engine's context make sure the context is valid when call
 * getInst() 2. call engine's updateLanguage() to get the available language packs and load packs to do the initialization
 * 
 */
public class Engine {

    private static final String TAG = "Engine";

    private static final long MULTITAP_INTERVAL = 800;

    /**
     * Wubi codes are at most this long: when a fifth code arrives in input(), the four already
     * typed are first committed through their default candidate, or discarded if they found
     * nothing.
     */
    public static final int WUBI_LENGTH = 4;

    public static final int PAGELINENUM = 5;

    public static final int LANG_NUM = 8;

    /**
     * Values of mSurfaceMode. changeSurfaceMode() is called here with NORMAL, FULL_CANDIDATE
     * (Pinyin fast filter), BUTTON_MENU (associated words) and EXPEND (long-press expansion); the
     * status listener receives the old and new value and decides what to draw.
     */
    public static final int SURFACE_MODE_NORMAL = 1;

    public static final int SURFACE_MODE_FULL_CANDIDATE = 2;

    public static final int SURFACE_MODE_BUTTON_MENU = 3;

    public static final int SURFACE_MODE_EXPEND = 4;

    public static final int SURFACE_MODE_SYMBOL = 5;

    /**
     * Passed by ChangeSoftKeyboardLanguage() as the show type of changeLanguage(); loadLanguage()
     * treats an Integer show type as a surface type, so this value ends up as show(1), which
     * redisplays the language's own keyboard.
     */
    public static final int NEXT_LANGUAGE_LANG = 1;

    public static final int NEXT_LANGUAGE_SUBTYPE = 2;

    /**
     * Handwriting recognition type codes; handWriteRecogType starts at CH_GBK and is only stored
     * and returned here, for the handwriting surface to read.
     */
    public static final int HANDWRITE_RECOG_TYPE_ALL = 0;

    public static final int HANDWRITE_RECOG_TYPE_ENG_NUM = 1;

    public static final int HANDWRITE_RECOG_TYPE_ENG = 4;
    
    public static final int HANDWRITE_RECOG_TYPE_NUM_SYMBOL = 3;
    
    public static final int HANDWRITE_RECOG_TYPE_SYMBOL = 2;

    public static final int HANDWRITE_RECOG_TYPE_CH_GBK = 5;

    /**
     * Bit flags OR'd into mQueuedEvent by the fire methods and consumed by processEvent().
     * CANDIDATE_CHANGED and CANDIDATE_CLEARED exclude each other: setting one clears the other, so
     * when both are fired before a flush, only the later one is dispatched.
     */
    public static final int EVENT_COMPOSITION_CHANGED = 0x01;

    public static final int EVENT_CANDIDATE_CHANGED = 0x02;

    public static final int EVENT_CANDIDATE_CLEARED = 0x04;

    public static final int EVENT_METAKEY_CHANGED = 0x08;

    /**
     * Animation hints handed to IStatusUpdateListener.updateSurface(); every switch made inside
     * this class uses NONE, and only changeLayoutSubtype() forwards a caller's value.
     */
    public static final int ANIM_TYPE_NONE = 0;

    public static final int ANIM_TYPE_FROM_LEFT = 1;

    public static final int ANIM_TYPE_FROM_RIGHT = 2;

    /**
     * Reported through updatePredictiveMode(): OFF whenever the precise-mode setting is true, ON
     * otherwise, as computed in show(1), changePredictiveMode() and the KEY_PRECISE_MODE setting
     * handler.
     */
    public static final int PREDICTIVE_MODE_ON = 1;

    public static final int PREDICTIVE_MODE_OFF = 2;

    private UiFactory mUiFactory;

    private WidgetManager mWidgetManager;

    // Language packs shared by all surfaces
    ArrayList<Language> mLanguages = new ArrayList<Language>();

    // Current index of the sharedLanguages, the default value is -1 which means
    // no language are available
    int mCurrentLanguageIndex = -1;

    private int mPreviousLanguageIndex = -1;

    // Shared input context by all surfaces
    CInputContext mInputContext = new CInputContext();

    // Listener-observer list for candidate list, which all have the ICandidateListener interface
    // Updating progress should follow sequences in mCandidateListeners
    ArrayList<ICandidateListener> mCandidateListeners = new ArrayList<ICandidateListener>();

    // Listener-observer list for changing of input code and updating progress should follow
    // sequences in mInputCompleteListeners
    ArrayList<IInputCompleteListener> mInputCompleteListeners = new ArrayList<IInputCompleteListener>();

    /**
     * Composition listeners are notified in list order from processEvent() with the input context
     * and mInputType; addCompositionListener() and removeCompositionListener() call BeginListen
     * and EndListen around the list change.
     */
    ArrayList<ICompositionListener> mCompositionListener = new ArrayList<ICompositionListener>();

    // this is working result of search from the dict
    SearchResult mLastSearchResult = new SearchResult();

    // denotes what is shown in candidates view (predictive keyboard mode / full candidate mode /
    // combination cand view mode )
    int mSurfaceMode = SURFACE_MODE_NORMAL;

    /*
     * Stores the current page number of the symbol keyboard
     */
    int mCurrentSymbolPage = 0;

    int mCurrentOptionPage = 0;

    /**
     * Scratch buffer shared by the toClient overloads, each of which clears it first.
     * toClient(char, boolean) builds its text here and passes the finished String on, so the inner
     * reset does not lose it.
     */
    StringBuilder mToClientBuilder = new StringBuilder();

    /**
     * Result set and source list for the candidate-symbol surface: loadLanguage() fills the list
     * from the language's symbol surfaces and show(11) loads it into the result, which
     * getLastSearchResult() returns while that surface is current.
     */
    SearchResult candidateSymbolResult = new SearchResult();

    CandidateSymbolList candidateSymbolList = new CandidateSymbolList();

    /**
     * Completion candidate widget, static so it outlives a single engine instance;
     * updateCompletions() builds a new one only when none exists or it is no longer registered as
     * a candidate listener.
     */
    private static ICandidateListener completionView = null;

    /**
     * Results built from the editor's completions; getLastSearchResult() returns this set while
     * isShowCompletion is true.
     */
    private SearchResult completionResult = new SearchResult();

    private CandidateCompletionList candidateCompletionList = new CandidateCompletionList();

    /**
     * True while editor completions occupy the candidate view; it makes hasCandidate() true and
     * redirects getLastSearchResult() to completionResult.
     */
    private boolean isShowCompletion = false;

    /**
     * Last filtered completions received while the composition was empty; processCompletion()
     * checks it to choose between showing, refreshing and hiding.
     */
    private CompletionInfo[] mCompletionInfo = null;

    // Shared context by all the engine based component
    private static InputMethodService sContext;

    /**
     * Service used for every editor and resource call; getInst() rebinds it to the static service
     * whenever they differ, so a recreated service is picked up while the loaded languages stay.
     */
    InputMethodService mTouchPalIMS;

    // Default surface manager
    DefaultSurfaceManager mDefaultSurfaceManager;

    // Current user selected surface
    ISurface mCurrentSurface;

    /**
     * Surface that was current before the latest show() call; trySurfaceBack() returns to its type
     * and getSymbolSurfaces() consults it while a symbol page is showing.
     */
    ISurface mPreviousSurface;

    // Singleton holder
    private static Engine sInst;

    // For multi-tap keyboard
    int mTapCount;

    /**
     * Last key handled by input(), compared with the next key to detect multitap repeats.
     * selectCandidate() resets it to the no-key value so a following tap starts fresh, and
     * updateShift() skips auto-shift while it is the shift key.
     */
    InputKey mLastInputKey = InputKey.obtainNoKey();

    /**
     * Alt level: 0 off, 1 one-shot, 2 locked; changeAltLock() cycles it, updateAltLock() ends the
     * one-shot level and updateMetaKey() replays it.
     */
    int mAltOn = 0;

    int mInputType;

    /**
     * Input type forwarded to every composition and input-complete listener callback; nothing in
     * this class interprets it.
     */
    public void setInputType(int mInputType) {
        this.mInputType = mInputType;
    }

    /**
     * Uptime of the most recent handled input, refreshed by updateLastInputTime() and
     * inputSpace(); getIdleTime() measures from it.
     */
    long mLastInputTime;

    int mLastInputCode;

    /**
     * When the focused editor belongs to the tutorial wizard package, inputDel() ignores deletes
     * unless this flag has been set through setWizardDel().
     */
    boolean wizardDel;

    /**
     * Set after a non-clickable candidate is committed and cleared when keys are typed; together
     * with lastInput it lets selectCandidate() insert a space between two consecutively chosen
     * Western words.
     */
    boolean lastSelectCandidate = false;

    // Separate Multitap timer from Key suspend timer to avoid conflict
    MultitapTimer mMultitapTimer = new MultitapTimer();

    // stores status of "Tone" key for Zhuyin
    char[] mZhuyinTones = { (char) 0x02ca, (char) 0x02c7, (char) 0x02cb, (char) 0x02d9 };

    HandlerFactory mHandlerFactory;

    /**
     * Single status listener, replaced by each addStatusListener() call. Back-key handling,
     * changeSurfaceMode(), restart(), show(1), changePredictiveMode() and several setting handlers
     * call it without a null check, so it must be registered before input arrives.
     */
    IStatusUpdateListener mStatusListener;

    IFastFilterListener mFastFilterListener;

    /**
     * Shift state worked out on the first tap of a multitap key; repeated taps skip processShift()
     * and reuse this value so the cycled letter keeps the case of the first one.
     */
    private boolean mMultitypeShift;

    /**
     * Configuration saved by resumeInput(Configuration) while paused and replayed to the service
     * once by resumeInput().
     */
    Configuration mConfig;

    /**
     * Selection mode of the editing surface: EDIT_SELECT turns it on, and while it is on, HOME and
     * END extend the selection instead of moving the caret; turning it off sends key click 65620
     * to listeners.
     */
    boolean isSelect = false;

    /**
     * While true, input() consumes every key without acting, show() does nothing, and several
     * language and mode commands return early.
     */
    boolean mPauseInput = false;

    /**
     * When false, processEvent() throws queued events away instead of dispatching them;
     * setEnabled() changes it.
     */
    private boolean mEnabled = false;

    /**
     * Tracks what the editor is expected to show: processEvent() sets mode 1 with the display
     * length while an inline composition is visible, toClient() sets mode 2 with the committed
     * length, and HOME and END read its selection fields.
     */
    private EditorMode editorMode = new EditorMode();

    boolean tempSurfaceMode = false;

    /**
     * Returns true when at least one character of the word changes under Dictionary.chs2cht; an
     * empty word returns false.
     */
    SearchResult.Filter chs_filter = new SearchResult.Filter() {
        public boolean filterWord(String word) {
            boolean containCHT = false;
            for (int i = 0; i < word.length(); ++i) {
                char c = word.charAt(i);

                if (Dictionary.chs2cht(c) != c) {
                    containCHT = true;
                    break;
                }
            }
            if (containCHT)
                return true;
            else
                return false;
        }
    };

    public boolean getSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    /**
     * Private so getInst() is the only way to build the engine; a null service, meaning
     * Initialize() was not called, fails at once with IllegalArgumentException.
     */
    private Engine(InputMethodService ims) {
        if (ims == null)
            throw new IllegalArgumentException(
                    "Parameter InputMethodService is null. Call Engine.Initialize"
                            + "(InputMethodService) first. Use Engine.isInitialized() to check if "
                            + "InputMethodService is assigned.");
        mTouchPalIMS = ims;
        getContext();
    }

    /**
     * True once Initialize() has stored a service and until onDestroy() clears it.
     */
    public static boolean isInitialized() {
        return sContext != null;
    }

    /**
     * @return singleton instance of the engine
     */
    public static Engine getInst() {
        // Built lazily from the static service; if Initialize() has not run, the constructor
        // throws IllegalArgumentException here.
        if (sInst == null)
            sInst = new Engine(sContext);

        // Check the InputMethodService pointer of the current singleton is
        // up to date
        if (sInst.mTouchPalIMS != sContext) {
            sInst.mTouchPalIMS = sContext;
        }
        return sInst;
    }

    /** Adds language support to the <code>Language</code> array <code>mLanguages</code>. */
    public void updateLanguage(Context context) {
        // Merges the installed language ids into mLanguages while keeping its order: temp walks
        // the list alongside the id array, an id equal to the entry at temp is kept, and any other
        // id is built into a new Language inserted at temp. For existing [A, C] and ids [A, B, C],
        // A matches, B is inserted at 1, and C then matches at 2. Entries whose ids are no longer
        // listed are not removed.
        String[] allLangIds = AllLanguagePacks.getAllLanguageIds();
        int temp = 0;
        for (int i = 0; i < allLangIds.length; i++) {
            String langId = allLangIds[i];
            if (temp < mLanguages.size() && langId.equals(mLanguages.get(temp).getId()))
                temp++;
            else {
                StringTokenizer tokens = new StringTokenizer(langId, "/");
                // Ids must split on '/' into exactly a pack package name and a config name; any
                // other id is skipped without advancing temp.
                if (tokens.countTokens() == 2) {
                    Language l = null;

                    String packId = tokens.nextToken();
                    String cfg = tokens.nextToken();
                    try {
                        // The pack's own package context is tried first; if that fails, the same
                        // config is loaded from this app's package, and if both fail the id is
                        // skipped.
                        Context ctx = context.createPackageContext(packId,
                                Context.CONTEXT_IGNORE_SECURITY);
                        l = new Language(langId, ctx, packId, cfg);
                    }
                    // maybe this split pack has been removed, try the pack
                    // itself
                    catch (Exception e) {
                        try {
                            l = new Language(langId, context, context.getPackageName(), cfg);
                        } catch (Exception e1) {
                            continue;
                        }
                    }
                    if (l != null) {
                        mLanguages.add(temp, l);
                        // Inserting at or before the current language shifts it one place right,
                        // so the index is bumped to keep pointing at the same Language; with
                        // current 1 and an insert at 1, it becomes 2.
                        if (mCurrentLanguageIndex >= temp)
                            mCurrentLanguageIndex++;
                        temp++;
                    }
                }
            }
        }
        // Both checks read the finished list, so they run after the merge.
        checkMixStatus();
        setHandWriteDependance();
    }

    /**
     * Counts enabled languages whose ids allow mixing; with more than three, mixing is switched
     * off in the settings and the KEY_MIX_LANG handler then detaches any mixed dictionaries from a
     * loaded language.
     */
    private void checkMixStatus() {
        int canMix = 0;
        for (int i = 0; i < mLanguages.size(); i++) {
            if (SettingsManager.getInstance().isUsingLanguage(mLanguages.get(i).getId(),
                    getResources())
                    && AllLanguagePacks.getMixFromId(mLanguages.get(i).getId()))
                canMix++;
        }
        if (canMix > 3) {
            SettingsManager.getInstance().setMixLang(false);
            getInst().settingsChanged(SettingsManager.KEY_MIX_LANG);
        }
    }

    /**
     * Links the Chinese handwriting language to a phonetic one: Pinyin outside traditional mode,
     * Zhuyin inside it. Nothing is linked unless both the handwriting language and the matching
     * phonetic one are present; settingsChanged() reruns this when the traditional-mode setting
     * changes.
     */
    private void setHandWriteDependance() {
        Language dep = null;
        Language chshw = null;

        for (int i = 0; i < mLanguages.size(); i++) {
            Language l = mLanguages.get(i);
            if (l.getId().equals(
                    AllLanguagePacks.getIdFromName(getResources().getString(
                            R.string.LANGUAGE_CHS_PINYIN)))
                    && !SettingsManager.getInstance().isChtMode())
                dep = l;
            else if (l.getId().equals(
                    AllLanguagePacks.getIdFromName(getResources().getString(
                            R.string.LANGUAGE_CHT_ZHUYIN)))
                    && SettingsManager.getInstance().isChtMode())
                dep = l;
            else if (l.getId().equals(
                    AllLanguagePacks.getIdFromName(getResources().getString(
                            R.string.LANGUAGE_CHS_HANDWRITING))))
                chshw = l;
        }

        if (dep != null && chshw != null) {
            chshw.setDependance(dep);
        }
    }

    /**
     * @return Default surface manager
     */
    public DefaultSurfaceManager getDefaultSurfaceManager() {
        // Created on first use and kept for the engine's life.
        if (mDefaultSurfaceManager == null)
            mDefaultSurfaceManager = new DefaultSurfaceManager();

        return mDefaultSurfaceManager;
    }

    /**
     * @param context
     *            sets the context of the engine, all the UI component instantialization is based on
     *            this context
     */
    public static void Initialize(InputMethodService context) {
        // Must run before the first getInst(); it also initializes the native Dictionary.
        if (context == null)
            throw new IllegalArgumentException(" Param InputMethodService is null");

        sContext = context;
        Dictionary.initialize();
    }

    /**
     * With no current surface, the next updateSurface() sees any surface as new and notifies the
     * status listener, so cleared layouts get redrawn.
     */
    public void clearSurfaceSelection() {
        // Try reset mCurrentSurface
        mCurrentSurface = null;
    }

    /**
     * Index -1 makes getLanguage() return null, and the next loadLanguage() performs a full load
     * even for the previous index.
     */
    public void clearLanguage() {
        // Try reset mCurrentSurface
        mCurrentSurface = null;
        mCurrentLanguageIndex = -1;
    }

    /**
     * The giving language may already loaded. On input method switched, the previous Language will
     * be released in the called function.
     * 
     * @param languageIndex
     * @param showType
     *            surface type to show (Integer) or action to run (Runnable)
     */
    public void loadLanguage(int languageIndex, Object showType) {
        // Index -1 reloads the current language: the surface is forgotten and the current index
        // set to -1 so the equality test below fails. With current 2, a call with -1 reloads
        // language 2 from scratch.
        if (languageIndex == -1) {
            mCurrentSurface = null;
            languageIndex = mCurrentLanguageIndex;
            mCurrentLanguageIndex = -1;
        }
        try {
            // Reselecting the loaded language skips the reload and only applies the show type: an
            // Integer is passed to show() as a surface type, a Runnable is run.
            if (mCurrentLanguageIndex == languageIndex) {
                if (showType instanceof Integer) {
                    show((Integer) showType);
                }
                else if (showType instanceof Runnable) {
                    ((Runnable) showType).run();
                }
                return;
            }
            // Composition, shift and separator state belong to the outgoing language and are
            // cleared before it is released.
            mInputContext.clearInputCode();
            clearShiftState();
            clearSeparatorState();

            // Mixed partner dictionaries are detached before the outgoing language itself is
            // released.
            if (getLanguage() != null) {
                if (SettingsManager.getInstance().isMixLang())
                    clearMixLanguage();
                getLanguage().release();
            }
            // Dropping the inner result makes the next searchDictionary() create one from the new
            // language's dictionary.
            mLastSearchResult.setInnerResult(null);
            mCurrentLanguageIndex = languageIndex;
            mKbdTypeAfterLoadLang = showType;
            mLanguages.get(mCurrentLanguageIndex).load();
            // The layout subtype saved in the settings is applied to the new language before its
            // keyboard is shown.
            int currentSurfaceSubType = getSettingsKeyboardLayout();

            mLanguages.get(mCurrentLanguageIndex).trySetSubType(currentSurfaceSubType);
            mLanguages.get(mCurrentLanguageIndex).getDic();
            if (SettingsManager.getInstance().isMixLang())
                prepareMixLanguage();
            // Correction tables are rebuilt for the new language and the symbol page restarts at
            // 0, so the next symbol surface opens on its first page.
            setErrorCorrection(SettingsManager.getInstance().isFullKeyboardMistypedCorrection());
            SettingsManager.getInstance().setSymbolPage(0);
            if (mKbdTypeAfterLoadLang instanceof Integer)
                show((Integer) mKbdTypeAfterLoadLang);

            // The candidate-symbol list is refilled from the new language, and
            // processCompletion(null) hides any editor completions.
            candidateSymbolList.setSymbols(getLanguage().getSymbolIDs());
            processCompletion(null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Unless a hardware keyboard is reported exposed, the service updates its icon; a service
        // of another class is skipped through the ignored ClassCastException.
        if (getContext().getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
            try {
                ((TouchPalIME) getContext()).changeIcon();
            } catch (ClassCastException e) {
            }
    }

    /**
     * Show type of the last full loadLanguage() call, read right after it is stored.
     */
    private Object mKbdTypeAfterLoadLang;

    /**
     * used for software keyboard: convert current shift state to actual shift uppercase
     * 
     * @param inputShift
     * @return
     */
    public boolean processShift(boolean inputShift, boolean simulator) {
        // Turns the key's shift into the case to type. A one-shot shift state gives uppercase and,
        // unless simulator is true, is consumed back to none and reported. Otherwise, when
        // isCapsLockToggled() holds, the key's shift is inverted, so shift under that state types
        // lowercase. input() passes simulator true on a first multitap tap to learn the case
        // without consuming the one-shot shift.
        boolean upperCase = inputShift;
        if (mInputContext.getCapsLock() == R.attr.state_shift_toggled) {
            upperCase = true;
            if (!simulator) {
                mInputContext.setCapsLock(R.attr.state_shift_none);

                if (mStatusListener != null)
                    mStatusListener.updateCapsLock(mInputContext.getCapsLock());
            }
        }
        else if (mInputContext.isCapsLockToggled()) {
            upperCase = !upperCase;
        }
        return upperCase;
    }

    /**
     * Recognized handwriting text; inputHandWrite() stores it and inputComplete() resets it to
     * empty.
     */
    private String handWriteText = null;

    public String getHandWriteText() {
        return handWriteText;
    }

    public void setHandWriteText(String text) {
        handWriteText = text;
    }

    /**
     * Replaces the character committed by inputHandWrite(String) with the chosen candidate: the
     * character before the cursor is deleted and the word committed with its prediction search,
     * grouped in one batch edit.
     */
    public void selectHandWriteCandidate1(ICandidateItem selectedCandidate) {
        if (selectedCandidate != null) {
            InputConnection ic = ((TouchPalIME) getContext()).getCurrentInputConnection();
            ic.beginBatchEdit();
            ic.deleteSurroundingText(1, 0);
            inputHandWrite(handWriteText, selectedCandidate.getWord());
            ic.endBatchEdit();
        }
    }

    /**
     * Selects a handwriting candidate as a fresh word rather than as a replacement of the
     * committed character.
     */
    public void selectHandWriteCandidate2(ICandidateItem selectedCandidate) {
        selectHandWriteCandidate(selectedCandidate);
    }

    private int handWriteRecogType = HANDWRITE_RECOG_TYPE_CH_GBK;

    public void setHandWriteRecogType(int type) {
        this.handWriteRecogType = type;
    }

    public int getHandWriteRecogType() {
        return this.handWriteRecogType;
    }

    /**
     * Commits a handwriting candidate and restarts history with it, converted to simplified
     * characters in traditional mode. Predictions are fetched only when its first character lies
     * in 0x4e00..0x9fa5 and word extension is on; otherwise the result is reset, so listeners
     * receive an empty result.
     */
    private void selectHandWriteCandidate(ICandidateItem selectedCandidate) {
        if (selectedCandidate != null) {
            mInputContext.clearHistory();
            mInputContext.clearInputCode();
            mInputContext.setPredictiveEvidence(null);
            mInputContext.newHistory(mInputContext.isCapsLockToggled(),
                    ConvertToChsForHistory(selectedCandidate.getWord()));

            char sc = selectedCandidate.getWord().charAt(0);
            try {
                mLastSearchResult.setInnerResult(getLanguage().getDic().createSearchResult());

                if (sc >= 0x4e00 && sc <= 0x9fa5) {
                    if (getLanguage() != null && SettingsManager.getInstance().isWordExtend())
                        getLanguage().getDic().getPredictiveResult(mInputContext,
                                mLastSearchResult.doSearch());
                }
                else {
                    mLastSearchResult.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fireCandidateChanged();
            toClient(selectedCandidate.getWord());
            fireCompositionChanged();
            processEvent();
        }
    }

    /**
     * Same flow as selectHandWriteCandidate(), but the recognized text is stored first, history
     * keeps selectedChar unconverted, and the character is committed before the events are queued.
     */
    private void inputHandWrite(String text, String selectedChar) {
        if (text == null || selectedChar == null)
            return;

        handWriteText = text;
        mInputContext.clearHistory();
        mInputContext.clearInputCode();
        mInputContext.setPredictiveEvidence(null);
        mInputContext.newHistory(mInputContext.isCapsLockToggled(), selectedChar);

        char sc = selectedChar.charAt(0);

        try {
            mLastSearchResult.setInnerResult(getLanguage().getDic().createSearchResult());
            if (sc >= 0x4e00 && sc <= 0x9fa5) {
                if (getLanguage() != null && SettingsManager.getInstance().isWordExtend()) {
                    // for word extension
                    TLog.d(TLog.TYPE_ENGINE, TAG, String.format("search dict with %s.", sc));
                    getLanguage().getDic().getPredictiveResult(mInputContext,
                            mLastSearchResult.doSearch());
                }
            }
            else {
                mLastSearchResult.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toClient(selectedChar);
        fireCandidateChanged();
        fireCompositionChanged();
        processEvent();
    }

    /**
     * Commits only the first character of the recognized text; selectHandWriteCandidate1() can
     * later swap it for another candidate.
     */
    public void inputHandWrite(String text) {
        if (text != null)
            inputHandWrite(text, text.substring(0, 1));
    }

    /**
     * Treat the input(typed by user or given by event) as input code or committed string According
     * to the InputContext and focused SurfaceType, this method will adapt
     * mInputContext.AppendInputCode() or composeDirectInput() or toClient() to do real work.
     * Especially, this method will convert the input from a specific keycode to a real char code,
     * according to shift pressed mode and try-change before output to IMS
     * 
     * @param inputKey
     *            The code and charater will be input
     * @return <code>boolean</code>> true if the input is consumed, else false
     */

    public boolean input(InputKey inputKey) {
        // Consumed without effect while paused or when no key is given; these early returns skip
        // mLastInputKey and event processing.
        if (mPauseInput)
            return true;
        if (inputKey == null)
            return true;
        int code = inputKey.getCode();
        char mainChar = inputKey.getMainChar();
        boolean shift = inputKey.getShift();
        boolean multitap_mode = inputKey.getMultitap();

        boolean ret = false;
        // Meta state refresh only; this code is also excluded from becoming mLastInputKey below.
        if (code == Keycode.KEYCODE_NOT_PROCESS) {
            // meta key update
            ret = true;
            fireMetaKeyChanged();
        }
        else if (code == Keycode.KEYCODE_EDIT_WWW) {
            ret = true;
            toClientKeyClick(Keycode.KEYCODE_EDIT_WWW);
        }
        else if (code == Keycode.KEYCODE_SYSTEM_KEY) {
            // Not consumed, but still runs the common tail, which records it as the last key and
            // flushes queued events; clearShiftState() relies on that.
            ret = false;
        }
        else if (code >= 65601 && code <= 65620) {
            // editing and navigation keys
            ret = inputEditKey(code);
        }
        else if (code == Keycode.KEYCODE_CAPSLOCK) {
            // shift lock
            if (mInputContext.getCapsLock() != R.attr.state_shift_capslock)
                mInputContext.setCapsLock(R.attr.state_shift_capslock);
            else
                mInputContext.setCapsLock(R.attr.state_shift_none);
            // The toggle above goes straight between caps lock and none, so a one-shot shift state
            // also becomes caps lock.
            fireMetaKeyChanged();
            ret = true;
        }
        else if (code >= Keycode.KEYCODE_SELECT_CANDIDATE_0 && code <= Keycode.KEYCODE_SELECT_CANDIDATE_LAST) {
            // candidate selection keys
            int sel = code - Keycode.KEYCODE_SELECT_CANDIDATE_1 + getLastSearchResult().getPageStart();
            // Indexes are relative to SELECT_CANDIDATE_1 and the current page, and key 0 means the
            // tenth slot: with page start 10, the code two above _1 selects 12 and key 0 selects
            // 19. Slots outside the page are ignored but the key is still consumed. The set read
            // is whichever getLastSearchResult() returns.
            if (code == Keycode.KEYCODE_SELECT_CANDIDATE_0)
                sel = getLastSearchResult().getPageStart() + 9;

            if (sel < getLastSearchResult().getPageEnd()
                    && sel >= getLastSearchResult().getPageStart())
                selectCandidate(getLastSearchResult().get(sel), false);
            ret = true;
        }
        else if (code == Keycode.KEYCODE_SYMBOL) {
            // Opens the candidate-symbol list and drops any alt state.
            show(11);
            clearAltState();
            ret = true;
        }
        else if (code >= Keycode.KEYCODE_CANDIDATE_UP && code <= Keycode.KEYCODE_CANDIDATE_RIGHT) {
            // candidate cursor keys
            if (hasCandidate()) {
                // Candidate cursor keys are consumed only while candidates exist; otherwise they
                // pass through to the editor.
                updateCursor(code);
                ret = true;
            }
            else
                ret = false;
        }
        else if (code >= Keycode.KEYCODE_DPAD_UP && code <= Keycode.KEYCODE_DPAD_RIGHT) {
            // In handwriting, a D-pad key leaves any special surface mode and drops pending input,
            // then still passes through so the editor can move its caret.
            if (getInst().getLanguage() != null
                    && getInst().getLanguage().getType() == Language.TYPE_CHS_HANDWRITE) {
                getInst().changeSurfaceMode(Engine.SURFACE_MODE_NORMAL, null, true);
                getInst().clearAllInput();

            }
            ret = false;
        }
        else if (code == Keycode.KEYCODE_CANDIDATE_CENTER) {

            // No candidates, or a default index of -1 as set for Korean, leaves the key
            // unconsumed. In Pinyin or Zhuyin full-candidate mode the key is consumed without
            // selecting.
            if (!hasCandidate()) {
                ret = false;
            }
            else if (getLastSearchResult().getDefaultCount() == -1) {
                ret = false;
            }
            else {
                if (!((getLanguage() != null)
                        && (getLanguage().getType() == Language.TYPE_CHS_PINYIN || getLanguage()
                                .getType() == Language.TYPE_CHT_ZHUYIN) && (getSurfaceMode() == Engine.SURFACE_MODE_FULL_CANDIDATE)))
                    selectCandidate(getLastSearchResult().get(getLastSearchResult().getDefaultCount()),
                            false);
                ret = true;
            }
        }
        else if (code == Keycode.KEYCODE_BACK) {
            // back key
            if(isSelect){
                // Selection mode ends before any back handling. If the status listener handles
                // back the key is consumed; otherwise the raw composition is committed and the key
                // still passes through.
                toClientKeyClick(65620);
                isSelect = false;
            }
            if(mStatusListener.onBackKey() == true)
                ret = true;
            else{
                composeDirectInput();
            }
        }
        else if (code == Keycode.KEYCODE_ENTER) {
            // enter
            tryAddUserWord();
            // Before committing, the word already before the cursor is offered to the user
            // dictionary; space below does the same.
            ret = inputEnter();
        }
        else if (code == Keycode.KEYCODE_SPACE) {
            // space
            tryAddUserWord();
            ret = inputSpace();
        }
        else if (code == Keycode.KEYCODE_SHIFT) {
            // Cycles none, one-shot, caps lock; see changeCapsLock().
            ret = changeCapsLock();
            fireMetaKeyChanged();
        }
        else if (code == Keycode.KEYCODE_ALT) {
            ret = changeAltLock();
            fireMetaKeyChanged();
        }
        else if (code == Keycode.KEYCODE_DEL) {
            ret = inputDel();
        }
        else if (code == Keycode.KEYCODE_TAB) {
        	
            // Tab learns the word before the cursor, is forwarded to listeners, and ends a
            // one-shot alt.
            tryAddUserWord();
            toClientKeyClick(Keycode.KEYCODE_TAB);
            updateAltLock();
            ret = true;
            
        }
        // Prefix separator key
        else if (code == 57345) {
            // Routes to changeSeparator(), which always reports the key consumed.
            ret = changeSeparator();
        } else if (code == Keycode.KEYCODE_JPN_CONVERT) {
            // With no composition the convert key acts as space; otherwise it reruns the search in
            // precise form.
            if (!mInputContext.hasInput()) {
                ret = inputSpace();
            }
            else {
                searchDictionary(false, true);
                ret = true;
            }
        }
        else if (code == Keycode.KEYCODE_SOFT_LEFT) {
            // Moves the composition cursor and re-searches. lastInput is reset so the letter check
            // in selectCandidate() does not add a space before the next chosen word.
            if (mInputContext.getInputCount() > 0) {
                mInputContext.moveCurrentPositionLeft();
                searchDictionary(false, false);
            }
            lastInput = 0;
            ret = true;
        }
        else if (code == Keycode.KEYCODE_SOFT_RIGHT) {
            if (mInputContext.getInputCount() > 0) {
                mInputContext.moveCurrentPositionRight();
                searchDictionary(false, false);
            }
            lastInput = 0;
            ret = true;
        }
        else if (code >= Keycode.KEYCODE_REPLACE_01 && code < Keycode.KEYCODE_REPLACE_END) {
            // Replacement only applies when the composition cursor is past the start; the key is
            // consumed regardless.
            if (mInputContext.getCurrentPositon() != 0)
                replaceKey(code);
            ret = true;
        }
        else if (code == Keycode.KEYCODE_BATCH_DEL) {
            ret = batchDel();
        }
        else if (Keycode.isUnicodeBMPNonePUA(code) && (inputKey.getDirectInput() || getLanguage() == null)) {
            // Direct path for codes accepted by Keycode.isUnicodeBMPNonePUA that are flagged as
            // direct input or typed with no language loaded. Pending composition is finished and
            // committed together with the character; otherwise stale candidates are cleared and
            // the character goes out alone. History is cleared afterwards so the next prediction
            // starts fresh.
            tryAddUserWord();
            lastSelectCandidate = false;
            shift = processShift(shift, false);
            if (shift)
                mainChar = Keycode.toUpperCase(mainChar, getLanguage());

            // This comparison is on the key code itself: for KEYCODE_FROM_HARDKEYBOARD the
            // character passes through the language's getFullStyle().
            if (code == Keycode.KEYCODE_FROM_HARDKEYBOARD) {
                mainChar = getLanguage().getCharTraits().getFullStyle(mainChar);
            }
            if (mInputContext.hasInput()) {
                // The composition is finished into its default candidate unless inline composition
                // is disabled and no candidate shows, in which case the raw composition is
                // committed as it stands.
                if (hasCandidate() || !inlineCompositionDisabled()) {
                    endComposition();
                }
                toClient(mainChar, getLanguage().getCharTraits().isAppendSpace(mainChar));
                updateHistory();
                // Must call before inputComplete because inputComplete will load new dic
                SearchResult sr = getLastSearchResult();
                // The dictionary learns the default candidate before inputComplete() clears the
                // composition and runs its own lookups.
                ICandidateItem word = sr.get(sr.getDefaultCount());
                if (word != null)
                    getLanguage().getDic().afterWordSelected(mInputContext, word);
                // end up with predictive word search
                inputComplete(false);
            }
            else {
                if (getLastSearchResult() != null) {
                    getLastSearchResult().reset();
                    fireCandidateCleared();
                }
                toClient(mainChar);
            }
            mInputContext.clearHistory();
            fireMetaKeyChanged();
            ret = true;
        }
        else if (getLanguage() != null && getCurrentSurface() != null) {
            lastSelectCandidate = false;

            // A normal key typed on the candidate-symbol surface first switches back to the
            // hardware surface.
            if (getCurrentSurface() != null &&
                    getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL) {
                show(10);
            }
            // eraseLast removes the previous multitap or tone character before the new one;
            // processShift false means the multitap logic has already decided the case.
            boolean eraseLast = false;
            boolean processShift = true;

            int codeAfterMultiTapDecition = code;
            // Multitap applies to expandable codes on a surface that supports multitap and is in
            // precise mode or has no fuzzy mode, and to any key flagged as multitap. The expansion
            // string comes from the input context; null means the code is typed as it is.
            if ((Keycode.isExpandKeycode(code) && getCurrentSurface().supportMultiTapMode() &&
                    (isPreciseMode() || !getCurrentSurface().supportFuzzyMode())) || multitap_mode) {

                String expend = mInputContext.getKeyCodeExpendResult(code);
                final int interval = inputKey.getMultitapInterval();

                if (expend != null) {
                    long nowInputTime = SystemClock.uptimeMillis();

                    // A repeat is the same key again within its interval: the tap count advances
                    // and the character cycles through the expansion, replacing the previous one.
                    // With expansion "abc", taps one to four give a, b, c and then a again, since
                    // 3 % 3 = 0.
                    if (mLastInputKey.equalsTo(inputKey) && mMultitapTimer.isInMultitapInterval(nowInputTime, interval)) {
                        mTapCount++;
                        // The previous character is erased except in Zhuyin when nothing is being
                        // composed.
                        eraseLast = getLanguage().getType() == Language.TYPE_CHT_ZHUYIN
                                && !mInputContext.hasInput() ? false : true;

                        codeAfterMultiTapDecition = mainChar = expend.charAt(mTapCount % expend.length());
                        // Repeats skip processShift() so a one-shot shift is not consumed twice;
                        // the case of the first tap is reused.
                        if (mMultitypeShift)
                            shift = true;
                        processShift = false;

                        if (getCurrentSurface() != null && getCurrentSurface().supportMultiTapMode() &&
                                (isSettingsPreciseMode() || !getCurrentSurface().supportFuzzyMode()))
                            mMultitapTimer.activeNewTimer(nowInputTime);
                    }
                    else {
                        mTapCount = 0;

                        // In Zhuyin, a tone key pressed right after a tone continues the cycle
                        // from that tone: if the last code is tone index 1, the count starts at 2
                        // and the old tone is erased.
                        if (getLanguage().getType() == Language.TYPE_CHT_ZHUYIN
                                && mInputContext.hasInput() && getZhuyinTonesIndex(expend.charAt(0)) >= 0) {
                            int lastZhuyinTonesIndex = getZhuyinTonesIndex(mInputContext.getLastInputCode());
                            if (lastZhuyinTonesIndex >= 0) {
                                eraseLast = true;
                                mTapCount = lastZhuyinTonesIndex + 1;
                            }
                        }

                        // Simulated here so the one-shot shift state survives until a character is
                        // actually typed.
                        mMultitypeShift = processShift(shift, true);
                        codeAfterMultiTapDecition = expend.charAt(mTapCount % expend.length());
                        // On a new key in these surfaces the editor's composing text is finalized,
                        // so the earlier character is fixed before the new cycle starts.
                        if (getCurrentSurface() != null && getCurrentSurface().supportMultiTapMode() &&
                                (isSettingsPreciseMode() || !getCurrentSurface().supportFuzzyMode())) {
                            ((TouchPalIME) getContext()).getCurrentInputConnection().finishComposingText();
                            mMultitapTimer.activeNewTimer(nowInputTime);
                        }
                    }

                    mMultitapTimer.updateBaseTime(nowInputTime);

                }
            }
            else if (Keycode.isExpandKeycode(code) && !getCurrentSurface().supportMultiTapMode()) {
                // An expandable code on a surface without multitap is typed as the key's main
                // character.
                codeAfterMultiTapDecition = mainChar;
            }
            else if (getLanguage().getType() == Language.TYPE_CHT_ZHUYIN && mInputContext.hasInput()
                    && getZhuyinTonesIndex(code) >= 0) {
                // A Zhuyin tone typed after another tone replaces it.
                int lastZhuyinTonesIndex = getZhuyinTonesIndex(mInputContext.getLastInputCode());
                if (lastZhuyinTonesIndex >= 0)
                    eraseLast = true;

            }

            if (eraseLast) {
                // This should only be used for multi-tap mode
                if (mInputContext.hasInput()) {
                    // Inside a composition the last input code is dropped; otherwise the previous
                    // character was committed directly and is deleted from the editor.
                    mInputContext.eraseLastInput();
                }
                else {
                    mTouchPalIMS.getCurrentInputConnection().deleteSurroundingText(1, 0);
                }
            }

            /**
             * Case 1 Input char is not a word begin, or precise mode: commit immediately
             */
            if ((Keycode.isUnicodeBMPNonePUA(code) && !isWordBegin(code, true)) ||
                    isPreciseMode())
            {
                // The code is the multitap choice, then shifted and, for hardware keys, converted
                // to full style before being committed just as in the direct path above.
                code = codeAfterMultiTapDecition;
                if (processShift)
                    shift = processShift(shift, false);
                if (shift)
                    code = Keycode.toUpperCase((char) code, getLanguage());
                if (inputKey.getFromHardKeyboard()) {
                    code = getLanguage().getCharTraits().getFullStyle(code);
                }
                if (mInputContext.hasInput()) {
                    if (hasCandidate() || !inlineCompositionDisabled()) {
                        endComposition();
                    }

                    toClient((char) code, getLanguage().getCharTraits().isAppendSpace(code));
                    updateHistory();
                    // Must call before inputComplete because inputComplete will load new dic
                    SearchResult sr = getLastSearchResult();
                    ICandidateItem word = sr.get(sr.getDefaultCount());
                    if (word != null)
                        getLanguage().getDic().afterWordSelected(mInputContext, word);

                    inputComplete(false);
                    mInputContext.clearHistory();
                }
                else {
                    // Nothing composed: leftover candidates such as predictions are cleared before
                    // the character goes out.
                    if (hasCandidate()) {
                        clearAllInput();
                    }
                    toClient((char) code);
                }
                ret = true;
            }
            /**
             * Case 2 Common input in predictive mode
             */
            else if (getCurrentSurface().supportPredictMode()
                    && (!isSettingsPreciseMode() || !getCurrentSurface().supportPreciseMode())) {

                // New typing dismisses editor completions and voice results so dictionary results
                // take over the candidate view.
                if (isShowCompletion) {
                    processCompletion(null);
                }

                if (isShowVoiceInput) {
                    isShowVoiceInput = false;
                }

                if (getCurrentSurface().supportMultiTapMode() || multitap_mode) {
                    code = codeAfterMultiTapDecition;
                }

                /**
                 * Do not input beyond the dictionary's maximum input count
                 */
                int offset = 0;
                // Pinyin with the separator toggled reserves one slot, so with a dictionary
                // maximum of 32 a new code is appended only while fewer than 31 are held. Codes
                // past the limit are dropped, yet the key is still consumed.
                if (getLanguage().getType() == Language.TYPE_CHS_PINYIN && getInputContext().isSeparatorToggled()) {
                    offset = 1;
                }
                if (mInputContext.getInputCount() < getLanguage().getDic().getMaxInputCount() - offset) {
                    boolean upperCase = shift;
                    if (processShift)
                        upperCase = processShift(shift, false);
                    // mainChar carries the typed case for display, while the stored code is
                    // lowercased so the dictionary matches regardless of case.
                    if (Keycode.isUnicodeBMPNonePUA(code))
                        mainChar = (char) code;
                    if (upperCase)
                        mainChar = Keycode.toUpperCase(mainChar, getLanguage());
                    if (Keycode.isUnicodeBMPNonePUA(code))
                        code = Keycode.toLowerCase((char) code, getLanguage());
                    /**
                     * - If the appending input code is separator key
                     * - and if there is already some input stored in the buffer
                     * - or if the input are all separator input codes
                     * - then display & clear all the input as confirmed word in any case
                     **/
                    if (getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN &&
                            ((code == Keycode.KEYCODE_T9_SYMBOL && mInputContext.hasInput()) ||
                            (mInputContext.getInputCodes().size() == 1 && mInputContext.getInputCodes().get(0).code == Keycode.KEYCODE_T9_SYMBOL) ||
                            (mInputContext.getInputCodes().size() == 2 && mInputContext.getInputCodes().get(1).code == Keycode.KEYCODE_T9_SYMBOL && mInputContext.getInputCodes().get(0).code == 57345))) {
                        // toClient('\0', false) commits the composition with no extra character;
                        // history, completion and a dropped filter follow so the new key starts a
                        // fresh composition.
                        endComposition();
                        toClient('\0', false);
                        updateHistory();
                        inputComplete(false);
                        mInputContext.clearHistory();
                        mInputContext.cancelFilter();
                    }
                    // Wubi keeps at most four codes: at four, the next key first discards them
                    // when nothing matched or commits the default candidate, then starts a new
                    // code.
                    if (getInst().getLanguage().getType() == Language.TYPE_CHS_WUBI &&
                            mInputContext.getInputCount() == Engine.WUBI_LENGTH) {
                        if (!hasCandidate()) {
                            mInputContext.clearInputCode();
                        }
                        else {
                            endComposition();
                            toClient('\0', false);
                            updateHistory();
                            inputComplete(false);
                        }
                    }
                    // A rejected code triggers no search or composition update.
                    if (mInputContext.AppendInputCode(code, upperCase, mainChar)) {
                        searchDictionary(false, false);
                        fireCompositionChanged();
                    }
                }

                ret = true;
            }
            fireMetaKeyChanged();
        }

        // Meta refreshes do not replace the last key, so a refresh between two taps keeps multitap
        // detection intact.
        if (inputKey.getCode() != Keycode.KEYCODE_NOT_PROCESS)
            mLastInputKey = inputKey;
        // Every key that gets past the early returns ends by stamping the input time and flushing
        // queued events once, whichever branch ran.
        updateLastInputTime();
        processEvent();
        return ret;
    }

    // Change input state of prefix separator
    private boolean changeSeparator() {
        // Separator state machine for Pinyin only. With an empty composition the key cycles none,
        // once, always, none. With state none and unconfirmed input whose last code is not 57345,
        // the key instead appends code 57345, shown as an apostrophe, if the dictionary's input
        // limit allows. Other languages only get the listener notified.
        try {
            boolean inputNormalSeparator = false;
            if (getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
                switch (mInputContext.getPrefixSeparator()) {
                    case R.attr.state_separator_none:
                        if (!mInputContext.hasInput()) {
                            mInputContext.setPrefixSeparator(R.attr.state_separator_once);
                        }
                        else if (mInputContext.hasUnconfirmedInput() &&
                                mInputContext.getLastInputCode() != 57345) {
                            inputNormalSeparator = true;
                        }
                        break;
                    case R.attr.state_separator_once:
                        if (!mInputContext.hasInput()) {
                            mInputContext.setPrefixSeparator(R.attr.state_separator_always);
                        }
                        break;
                    case R.attr.state_separator_always:
                        if (!mInputContext.hasInput()) {
                            mInputContext.setPrefixSeparator(R.attr.state_separator_none);
                        }
                        break;
                }
            }
            if (inputNormalSeparator && mInputContext.getInputCount() < getLanguage().getDic().getMaxInputCount()) {
                mInputContext.AppendInputCode(
                        57345, false, '\'');
                searchDictionary(false, false);
            }
            updateSeparator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Input Alpha keys under T9
    private void replaceKey(int code) {
        // T9 letter replacement: the last input code picks a replacement table from the language's
        // char traits and the key's offset from REPLACE_01 indexes it. A non-zero entry replaces
        // the last code, keeping its shift, and the search reruns keeping filters; an entry of 0
        // leaves the composition unchanged.
        Language l = getLanguage();
        if (l != null) {
            int keyCode = 0;
            if (mInputContext.hasInput())
                keyCode = mInputContext.getLastInputCode();
            char[] table = l.getCharTraits().getReplaceTable(keyCode);
            int newKeyCode = table[code - Keycode.KEYCODE_REPLACE_01];
            if (newKeyCode != 0 && mInputContext.hasInput()) {
                boolean shift = mInputContext.getLastShift();
                mInputContext.eraseLastInput();
                mInputContext.AppendInputCode(newKeyCode, shift, (char) newKeyCode);
                searchDictionary(true, false);

            }
        }
    }

    // Quick deletion when backspace key is long pressed
    private boolean batchDel() {
        // Long-press delete: with a composition eraseBatch() removes a batch of codes and
        // candidates are cleared; with none it behaves like a single delete.
        if (mInputContext.hasInput()) {
            mInputContext.eraseBatch();
            if (getLastSearchResult() != null)
                getLastSearchResult().reset();
            fireCompositionChanged();
            fireCandidateCleared();
        }
        else
            inputDel();
        return true;
    }

    // Handle editing and navigation keys
    private boolean inputEditKey(int charCode) {
        // Most codes are forwarded as key clicks for listeners to act on; page up and down send
        // five up or down clicks, and the up, down, left and right cases send codes 19 to 22 in
        // that order. Every code is reported consumed.
        switch (charCode) {
            case 65601:
                toClientKeyClick(65601);
                break;

            case Keycode.KEYCODE_EDIT_PASTE:
                toClientKeyClick(Keycode.KEYCODE_EDIT_PASTE);
                break;

            case Keycode.KEYCODE_EDIT_CUT:
                toClientKeyClick(Keycode.KEYCODE_EDIT_CUT);
                break;

            case Keycode.KEYCODE_EDIT_UP:
                toClientKeyClick(19);
                break;

            case Keycode.KEYCODE_EDIT_DOWN:
                toClientKeyClick(20);
                break;

            case Keycode.KEYCODE_EDIT_LEFT:
                toClientKeyClick(21);
                break;

            case Keycode.KEYCODE_EDIT_RIGHT:
                toClientKeyClick(22);
                break;

            case Keycode.KEYCODE_EDIT_PDOWN:
                for (int i = 0; i < 5; i++) {
                    toClientKeyClick(20);
                }
                break;

            case Keycode.KEYCODE_EDIT_PUP:
                for (int i = 0; i < 5; i++) {
                    toClientKeyClick(19);
                }
                break;

            case Keycode.KEYCODE_EDIT_HOME:
                // move to line start
                InputConnection ic = ((TouchPalIME) getContext()).getCurrentInputConnection();
                // Moves to the start of the line by reading up to 100 characters before the cursor
                // at a time and counting back to the nearest newline. count grows across rounds
                // while the start position stays fixed, so each round places the caret further
                // left: 250 characters with no newline take three reads (to 150, 50, 0) and an
                // empty fourth read ends the loop. Each read relies on the editor reflecting the
                // previous setSelection.
                if (ic != null) {
                    int count = 0;
                    int len = 100;
                    boolean finish = false;// if the "\n" is getted , finish =
                                           // true;
                    int selStart = getEditorMode().selStart;
                    int selEnd = getEditorMode().selEnd;
                    int selLength = getEditorMode().getSelectLength();
                    int currentCursorPos = getEditorMode().selEnd;

                    do {
                        CharSequence s = ic.getTextBeforeCursor(len, 0);
                        // s may be null in some apps
                        if (s == null || s.length() < 1) {
                            finish = true;
                        }
                        else {
                            int i = s.length() - 1;
                            for (; i >= 0; i--) {
                                if (s.charAt(i) == '\n') {
                                    finish = true;
                                    break;
                                }
                                count++;
                            }
                        }
                        // In selection mode the selection is extended instead of collapsed; with
                        // editor mode 3 the anchor selStart is kept and the moving end shifts back
                        // by count, less the selection length when the selection runs forward.
                        // Results before the anchor collapse to 0, 0.
                        if (isSelect) {
                            if (getEditorMode().mode == 3) {
                                if (selEnd > selStart) {
                                    if (selStart >= 0 && (currentCursorPos - count - selLength) >= selStart) {
                                        ic.setSelection(selStart, (currentCursorPos - count - selLength));
                                    }
                                    else
                                        ic.setSelection(0, 0);
                                }
                                else {
                                    if (selStart >= 0
                                            && (currentCursorPos - count) >= selStart) {
                                        ic.setSelection(selStart, (currentCursorPos - count));
                                    }
                                    else
                                        ic.setSelection(0, 0);
                                }
                            }
                            else {
                                // Outside mode 3 the selection runs from the cursor back to the
                                // counted position.
                                if (currentCursorPos >= 0 && (currentCursorPos - count) >= selStart) {
                                    ic.setSelection(currentCursorPos, (currentCursorPos - count));
                                }
                                else
                                    ic.setSelection(0, 0);
                            }
                        }
                        else {
                            // Without selection the caret simply moves, clamped to position 0.
                            if ((currentCursorPos - count) >= 0)
                                ic.setSelection((currentCursorPos - count),
                                        (currentCursorPos - count));
                            else
                                ic.setSelection(0, 0);
                        }
                    } while (!finish);
                }
                break;

            case Keycode.KEYCODE_EDIT_END:
                // move to line end
                ic = ((TouchPalIME) getContext()).getCurrentInputConnection();
                // Mirror of HOME: reads up to 100 characters after the cursor per round and counts
                // forward to the next newline, extending or moving the caret the same way.
                if (ic != null) {
                    int count = 0;
                    int len = 100;
                    boolean finish = false;// if the "\n" is getted , finish =
                                           // true;
                    int selStart = getEditorMode().selStart;
                    int selEnd = getEditorMode().selEnd;
                    int selLength = getEditorMode().getSelectLength();
                    int currentCursorPos = getEditorMode().selEnd;
                    do {
                        int selEnd1 = getEditorMode().selEnd;
                        CharSequence s = ic.getTextAfterCursor(len, 0);
                        if (s == null || s.length() < 1) {
                            finish = true;
                        }
                        else {

                            int i = 0;
                            for (; i < s.length(); i++) {
                                if (s.charAt(i) == '\n') {
                                    finish = true;
                                    break;
                                }
                                count++;
                            }
                        }
                        if (isSelect) {
                            if (getEditorMode().mode == 3) {
                                if (selEnd1 > selStart) {
                                    if (selStart >=0 && (currentCursorPos + count) >= selStart) {
                                        ic.setSelection(selStart, (currentCursorPos + count));
                                    }
                                    else
                                        ic.setSelection(0, 0);

                                }
                                else {
                                    if (selStart >= 0 && (currentCursorPos + count + selLength)>= selStart) {
                                        ic.setSelection(selStart, (currentCursorPos + count + selLength));
                                    }
                                    else
                                        ic.setSelection(0, 0);
                                }
                            }
                            else {
                                if (currentCursorPos >= 0 && (currentCursorPos + count) >= selStart) {
                                    ic.setSelection(currentCursorPos, (currentCursorPos + count));
                                }
                                else
                                    ic.setSelection(0, 0);
                            }
                        }
                        else {
                            if ((currentCursorPos + count) >= 0)
                                ic.setSelection((currentCursorPos + count),
                                        (currentCursorPos + count));
                            else
                                ic.setSelection(0, 0);
                        }
                    } while (!finish);
                }
                break;

            case Keycode.KEYCODE_EDIT_SELECT:
                // toggle selection
                if (isSelect) {
                    // Toggles selection mode; leaving it sends code 65620, entering it sends
                    // EDIT_SELECT.
                    toClientKeyClick(65620);
                    isSelect = false;
                    break;
                }
                toClientKeyClick(Keycode.KEYCODE_EDIT_SELECT);
                isSelect = true;
                break;

            case Keycode.KEYCODE_EDIT_DEL:
                toClientKeyClick(Keycode.KEYCODE_EDIT_DEL);
                break;

            case Keycode.KEYCODE_EDIT_SELECTALL:
                toClientKeyClick(Keycode.KEYCODE_EDIT_SELECTALL);
                break;

            case 65620:
                // Code 65620 is forwarded only while selection mode is on, and turns it off.
                if (isSelect) {
                    toClientKeyClick(65620);
                    isSelect = false;
                }
                break;
        }
        return true;
    }

    // Handle the enter key
    private boolean inputEnter() {
        // Enter depends on the language. Western: pending input commits the default candidate,
        // with predictions only when word extension is on, then sends enter. Bihua: pending input
        // acts like space. Pinyin: the raw display letters are committed instead of a candidate.
        // Others commit the composition as typed. With no input every branch sends a plain enter,
        // and the key is always consumed.
        if (getLanguage() == null) {
            toClientKeyClick(Keycode.KEYCODE_ENTER);
        } else if (getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
            if (mInputContext.hasInput()) {
                selectCandidate(getLastSearchResult().get(getLastSearchResult().getDefaultCount()),
                        !SettingsManager.getInstance().isWordExtend());
                toClientKeyClick(Keycode.KEYCODE_ENTER);
                mInputContext.clearHistory();
            }
            else {
                clearAllInput();
                toClientKeyClick(Keycode.KEYCODE_ENTER);
            }
        } else if (getLanguage().getType() == Language.TYPE_CHS_BIHUA) {
            if (getInputContext().hasInput()) {
                inputSpace();
            }
            else {
                clearAllInput();
                toClientKeyClick(Keycode.KEYCODE_ENTER);
            }
        } else if (getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
            if (getInputContext().hasInput()) {
                toClient(mInputContext.getDisplayString().toString());
            }
            else {
                toClientKeyClick(Keycode.KEYCODE_ENTER);
            }

            clearAllInput();
        }
        else {
            if (getInputContext().hasInput()) {
                composeDirectInput();
            }
            else {
                clearAllInput();
                toClientKeyClick(Keycode.KEYCODE_ENTER);
            }
            
        }
        return true;
    }

    // Input BiHua in Chinese
    public void inputBihuaChar(int charCode, char mainChar) {
        // Bihua codes are accepted only while the dictionary result has candidates and input is
        // not paused; the search keeps existing filters.
        if (!isPauseInput() && mLastSearchResult.hasCandidate()) {
            if (mInputContext.AppendBihuaCode(charCode, mainChar)) {
                searchDictionary(true, false);
                fireCompositionChanged();
            }
            processEvent();
            updateLastInputTime();
        }
    }

    // Update candidate once user move them by arrow keys
    private void updateCursor(int charCode) {
        // In Pinyin or Zhuyin full-candidate mode the arrow keys do nothing here.
        if (getLanguage().getType() == Language.TYPE_CHS_PINYIN
                || getLanguage().getType() == Language.TYPE_CHT_ZHUYIN) {
            if (mSurfaceMode == Engine.SURFACE_MODE_FULL_CANDIDATE)
                return;
        }

        int newCursorPos;
        switch (charCode) {
            case Keycode.KEYCODE_CANDIDATE_UP:
                if (getLastSearchResult().getPageStart() != 0)
                    getLastSearchResult().pageUp();
                else
                    return;
                break;
            case Keycode.KEYCODE_CANDIDATE_DOWN:
                if (getLastSearchResult().isEnd(getLastSearchResult().getPageEnd()))
                    return;
                else
                    getLastSearchResult().pageDown();
                break;

            // Left moves the default back one step and stops at index 0; moving below the page
            // start turns back a page instead.
            case Keycode.KEYCODE_CANDIDATE_LEFT:
                newCursorPos = getLastSearchResult().getDefaultCount() - 1;
                if (newCursorPos < 0)
                    return;
                if (newCursorPos < getLastSearchResult().getPageStart()) {
                    getLastSearchResult().pageUp();
                }
                else {
                    getLastSearchResult().setDefaultCount(newCursorPos);
                }
                break;
            // Right moves the default one step and stops past the last candidate; reaching the
            // page end turns the page instead. With a page covering 0..4 (end 5) and default 4,
            // right gives 5, equal to the end, so pageDown() runs.
            case Keycode.KEYCODE_CANDIDATE_RIGHT:
                newCursorPos = getLastSearchResult().getDefaultCount() + 1;
                if (getLastSearchResult().isEnd(newCursorPos))
                    return;
                if (newCursorPos == getLastSearchResult().getPageEnd()) {
                    getLastSearchResult().pageDown();
                }
                else {
                    getLastSearchResult().setDefaultCount(newCursorPos);
                }
                break;
            default:
                break;
        }
        // For Western languages under these conditions, the highlighted word becomes the
        // predictive evidence used by a following commit.
        if (getLanguage().getCategory() == Language.CATEGORY_WESTERN
                && (getContext().getResources().getConfiguration().hardKeyboardHidden ==
                                Configuration.HARDKEYBOARDHIDDEN_YES || (getCurrentSurface() != null && getCurrentSurface()
                                .getType() == 10))) {
            ArrayList<String> evi = new ArrayList<String>();
            evi.add(getLastSearchResult().get(getLastSearchResult().getDefaultCount()).getWord());
            mInputContext.setPredictiveEvidence(evi);
        }
        fireCompositionChanged();
        fireCandidateChanged();
    }

    /**
     * Do needed thing when composing is ended.
     */
    public void endComposition() {
        // Only settles the input context: the default candidate is composed, or the raw input
        // confirmed, and unconfirmed input trimmed. Callers commit the resulting text with
        // toClient() afterwards.
        composeDefault();
        /* Remove the Uncofirmed input */
        mInputContext.trimUnconfirmedInput();
    }

    /**
     * Completions passed in are ignored in handwriting, on symbol and editor surfaces, and when
     * null or empty; entries with no text are filtered out, so three completions with one empty
     * give two. Passing null therefore requests hiding.
     */
    public void processCompletion(CompletionInfo[] comp) {
        boolean update = false;
        boolean showCompletion = false;
        CompletionInfo[] completions = null;
        if ((getLanguage() == null || getLanguage().getType() != Language.TYPE_CHS_HANDWRITE)
                && (getCurrentSurface() == null
                        || (getCurrentSurface().getType() != ISurface.SURFACE_TYPE_SYMBOL && getCurrentSurface().getType() != ISurface.SURFACE_TYPE_EDITOR))
                && comp != null && comp.length != 0) {
            // count completion
            int count = 0;
            for (int i = 0; i < comp.length; i++) {
                if (comp[i] != null
                        && !(comp[i].getText() == null || comp[i].getText().length() == 0)) {
                    count++;
                }
            }
            // Filter null completion
            if (count > 0) {
                completions = new CompletionInfo[count];
                count = 0;
                for (int i = 0; i < comp.length; i++) {
                    if (comp[i] != null
                            && !(comp[i].getText() == null || comp[i].getText().length() == 0)) {
                        completions[count] = comp[i];
                        count++;
                    }
                }
            }
        }
        
        if(completions != null){
            for(int i = 0; i < completions.length; i++){

            }
        }
        // While composing, completions are only hidden if shown. With no composition: none hides a
        // shown list; some are shown when nothing is remembered, and refreshed when an earlier set
        // is remembered.
        if(getInputContext().hasInput()){
            if(isShowCompletion){
                update = true;
                showCompletion = false;
            }
            else{
                update = false;
            }
        }
        else
        {
            if(completions == null){
                showCompletion = false;
                if(isShowCompletion){
                    update = true;
                }
            }
            else{
                if(mCompletionInfo == null && completions != null){
                    showCompletion = true;
                    if(!isShowCompletion)
                        update = true;
                }
                else if(mCompletionInfo != null && completions != null){                
                    update = true;
                    showCompletion = true;
                }
            }
        }      
        
        // Only remember the completions when there is no input
        if(!getInputContext().hasInput()){
        	mCompletionInfo = completions;
        }
     
        if (update) {
            updateCompletions(showCompletion, completions);
        }
    }

    /**
     * Hiding unregisters the completion widget, clears its list and redisplays the current surface
     * while the input view shows, so keyboard candidates return. Showing builds and registers the
     * widget when needed, sets it as the candidates view, clears any input and loads the
     * completions with the first one selected.
     */
    private void updateCompletions(boolean toShow, CompletionInfo[] completions) {

        if (!toShow) {
            removeCandidateListener(completionView);
            completionView = null;
            candidateCompletionList.setCompletionMap(null);
            if (((TouchPalIME) getContext()).isInputViewShown() && getCurrentSurface() != null) {
                show(getCurrentSurface().getType());
            }
            isShowCompletion = false;
        }
        else {
            // The widget is created when this engine has none registered, and registered as a
            // candidate listener.
            if (completionView == null || !mCandidateListeners.contains(completionView)) {
                completionView = getInst().getUiFacotry().createFastCandidateWidget(
                        getDefaultSurfaceManager().getCompletionSurface());
                addCandidateListener(completionView);
                ((TouchPalIME) getContext()).setCandidatesView((View) completionView);
            }
            ((TouchPalIME) getContext()).setCandidatesViewShown(true);

            clearAllInput();

            candidateCompletionList.setCompletionMap(completions);
            completionResult.setInnerResult(candidateCompletionList.getSearchResult());
            completionResult.doSearch();
            completionResult.setPageStart(0);
            completionResult.setDefaultCount(0);
            isShowCompletion = true;
        }

        // The event chosen here reaches listeners only through the processEvent() call below.
        if (hasCandidate()) {
            ((TouchPalIME) getContext()).setCandidatesViewShown(true);
            fireCandidateChanged();
        }
        else {
            fireCandidateCleared();
        }
        processEvent();
    }

    /**
     * Same priority as getLastSearchResult(): the candidate-symbol surface counts as having
     * candidates, then shown completions, then non-empty voice results, then the dictionary
     * result.
     */
    public boolean hasCandidate() {
        if (getCurrentSurface() != null && getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL)
            return true;
        else if (isShowCompletion)
            return true;
        else if (isShowVoiceInput && (!mVoiceInputResult.items.isEmpty()))
            return true;
        else
            return mLastSearchResult.hasCandidate();
    }

    /**
     * Update the display string of input context, and then fires an event to all composition
     * listeners. CompositionListeners can react according to the current composition status of
     * InputContext
     */
    public void composeDirectInput() {

        // Commits the composition as typed. After confirmInput(), a display string that differs
        // from the commit string is dispatched at once, before listeners get the
        // FINISH_COMPOSITION key click. inputComplete(false) then clears input and candidates
        // without predictions, and any special surface mode returns to normal.
        if (mInputContext.hasInput()) {

            CharSequence currentDisplayString = mInputContext.getDisplayString();
            mInputContext.confirmInput();
            String toClientString = mInputContext.getToClientString();

            if (!currentDisplayString.equals(toClientString)) {
                fireCompositionChanged();
                processEvent();
            }

            toClientKeyClick(Keycode.KEYCODE_FINISH_COMPOSITION);

            updateHistory();
            inputComplete(false);

            processEvent();

            if (getSurfaceMode() != SURFACE_MODE_NORMAL) {
                changeSurfaceMode(SURFACE_MODE_NORMAL, null, true);
            }
        }
    }

    /**
     * Try our best to use the first candidate (if available) to build the output of the
     * composition.
     */
    private void composeDefault() {

        // A default index of -1 means no default, so the raw input is confirmed instead.
        if (hasCandidate() && mLastSearchResult.getDefaultCount() != -1) {
            ICandidateItem item = mLastSearchResult.get(mLastSearchResult.getDefaultCount());
            mInputContext.composeCandidate(this, item.getFromLanguage(), item, true);
        }
        else
            mInputContext.confirmInput();

        fireCompositionChanged();
    }

    private void fireCompositionChanged() {
        mQueuedEvent |= EVENT_COMPOSITION_CHANGED;
    }

    private void fireCandidateChanged() {
        mQueuedEvent |= EVENT_CANDIDATE_CHANGED;
        mQueuedEvent &= ~EVENT_CANDIDATE_CLEARED;
    }

    private void fireCandidateCleared() {
        mQueuedEvent |= EVENT_CANDIDATE_CLEARED;
        mQueuedEvent &= ~EVENT_CANDIDATE_CHANGED;
    }

    private void fireMetaKeyChanged() {
        mQueuedEvent |= EVENT_METAKEY_CHANGED;
    }

    int mQueuedEvent;

    /**
     * Dispatches queued events in a fixed order: composition, candidate update or clear,
     * auto-shift, then meta keys, and zeroes the queue. Candidate listeners receive
     * mLastSearchResult; a clear resets it before notifying. updateShift() can queue a meta event
     * that is handled in the same pass.
     */
    private void processEvent() {
    	if(!mEnabled)
    		mQueuedEvent = 0;
    	else
    	{
            // Editor mode 1 with the display length while inline composition is visible, mode 2
            // otherwise.
            if ((mQueuedEvent & EVENT_COMPOSITION_CHANGED) == EVENT_COMPOSITION_CHANGED) {
            	if (mInputContext.hasInput() && !inlineCompositionDisabled()) {
                    editorMode.setExpectedMode(1);
                    editorMode.updateExpectedCursorPos(mInputContext.getDisplayString().length());
                }
                else {
                    editorMode.setExpectedMode(2);
                }

                for (int i = 0; i < mCompositionListener.size(); i++) {
                    mCompositionListener.get(i).OnCompositionChanged(mInputContext, mInputType);
                }
            }
            if ((mQueuedEvent & EVENT_CANDIDATE_CHANGED) == EVENT_CANDIDATE_CHANGED)
                for (int i = 0; i < mCandidateListeners.size(); i++)
                    mCandidateListeners.get(i).OnCandidateUpdated(mLastSearchResult);
            if ((mQueuedEvent & EVENT_CANDIDATE_CLEARED) == EVENT_CANDIDATE_CLEARED) {
                mLastSearchResult.reset();
                for (int i = 0; i < mCandidateListeners.size(); i++)
                    mCandidateListeners.get(i).OnCandidateCleared();
            }

            updateShift();
            if ((mQueuedEvent & EVENT_METAKEY_CHANGED) == EVENT_METAKEY_CHANGED)
                updateMetaKey();
            mQueuedEvent = 0;
    	}
    }

    /**
     * Auto-shift: unless the last key was shift or caps lock is on, asks the editor for its caps
     * mode at the cursor, skipped in precise mode or when the editor info is missing or TYPE_NULL.
     * A non-zero mode sets one-shot shift for Western languages other than type 26, anything else
     * clears it; the listener hears only of changes, but a meta refresh is queued either way.
     */
    private void updateShift() {
        if (SettingsManager.getInstance().isAutoShift()
                && mLastInputKey.getCode() != Keycode.KEYCODE_SHIFT) {
            if (getLanguage() != null && mInputContext.getCapsLock() != R.attr.state_shift_capslock) {
                InputConnection ic = mTouchPalIMS.getCurrentInputConnection();
                EditorInfo ei = mTouchPalIMS.getCurrentInputEditorInfo();
                int caps = 0;
                if (ei != null && !isSettingsPreciseMode()) {
                    if (ic != null && ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
                        caps = ic.getCursorCapsMode(ei.inputType);
                    }
                }

                int newCapsLock;
                if (caps != 0 && getLanguage().getCategory() == Language.CATEGORY_WESTERN && getLanguage()
                        .getType() != 26)
                    newCapsLock = R.attr.state_shift_toggled;
                else
                    newCapsLock = R.attr.state_shift_none;

                if (newCapsLock != mInputContext.getCapsLock()) {
                    mInputContext.setCapsLock(newCapsLock);

                    if (mStatusListener != null)
                        mStatusListener.updateCapsLock(mInputContext.getCapsLock());
                }

                fireMetaKeyChanged();
            }
        }
    }

    public void updateSeparator() {
        if (mStatusListener != null) {
            mStatusListener.updateSeparator(mInputContext.getPrefixSeparator());
        }
    }

    /**
     * @param ignoreFilter
     *            force do not renew the filter, this is usually used by filter code, since filter
     *            code must preserve the filter
     */
    private void searchDictionary(boolean ignoreFilter, boolean precise) {
        // Normal search that renews filters unless ignoreFilter is set.
        searchDictionary(ignoreFilter, precise, false);
    }

    /**
     * Searches the current dictionary for the composition into mLastSearchResult, creating its
     * inner result from the dictionary on first use. Filters survive the reset when ignoreFilter
     * or setupFilterAsPrecise is set. Afterwards it picks the default candidate and the predictive
     * evidence and queues candidate and composition events; any exception is printed and the rest
     * of the search skipped.
     */
    private void searchDictionary(boolean ignoreFilter, boolean precise,
            boolean setupFilterAsPrecise) {
        try {
            List<String> previousFilters = null;

            if (mLastSearchResult.getInnerResult() == null) {
                mLastSearchResult.setInnerResult(getLanguage().getDic().createSearchResult());
            }
            mLastSearchResult.reset();

            if (ignoreFilter || setupFilterAsPrecise)
                previousFilters = mLastSearchResult.getFilters();

            CInputContext persistedInputContext = null;

            // Precise filter: a clone holds the filter characters as plain codes followed by the
            // codes after them, so filter "ab" with codes x, y, z gives a, b, z. mInputContext is
            // swapped to the clone for the search and restored afterwards.
            if (setupFilterAsPrecise) {
                CInputContext clonedInputContext = (CInputContext) mInputContext.clone();
                persistedInputContext = mInputContext;

                /* Construct a input context with precise filter code */
                clonedInputContext.cancelFilter();

                /* Append filtered keycode first */
                int i;
                for (i = 0; i < persistedInputContext.getFilter().length(); i++) {
                    clonedInputContext.AppendInputCode(persistedInputContext.getFilter().charAt(i),
                            false, persistedInputContext.getFilter().charAt(i));
                }
                /* Append remaining keycode */
                for (i = persistedInputContext.getFilter().length(); i < persistedInputContext.getInputCodes()
                        .size(); i++) {
                    clonedInputContext.AppendInputCode(persistedInputContext.getInputCodes().get(i).code, false,
                            (char) persistedInputContext.getInputCodes().get(i).code);
                }

                mInputContext = clonedInputContext;
            }

            IDictionary dict = getLanguage().getDic();
            // Settings are mapped to numeric dictionary options before each search, only for the
            // native Dictionary. For Bihua in traditional mode option 4 is forced on; otherwise it
            // follows the GBK setting.
            if (dict instanceof Dictionary) {

                SettingsManager sm = SettingsManager.getInstance();
                dict.setOption(2,
                        sm.isWholeSentencePrediction());
                if (sm.isChtMode()
                        && getLanguage() != null
                        && getLanguage().getType() == Language.TYPE_CHS_BIHUA) {
                    dict.setOption(4, true);
                    mLastSearchResult.setFilter(null);

                }
                else {
                    dict.setOption(4, SettingsManager.getInstance().isGBK());
                    mLastSearchResult.setFilter(null);
                }
                dict.setOption(524032, SettingsManager.getInstance()
                        .getAmbiguousinput());
                dict.setOption(32, SettingsManager.getInstance()
                        .isSpellcheck());
                dict.setOption(268435456, SettingsManager.getInstance()
                        .isAdaptiveinputlearing());
                dict.setOption(8, SettingsManager.getInstance().isSuperFetch());

            }
            // precise selects searchPrecise(); both fill the result opened by
            // doSearch(ignoreFilter).
            if (precise)
                dict.searchPrecise(mInputContext, mLastSearchResult.doSearch(ignoreFilter));
            else
                dict.search(mInputContext, mLastSearchResult.doSearch(ignoreFilter));

            if (previousFilters != null) {
                mLastSearchResult.setFilters(previousFilters);
            }
            if (setupFilterAsPrecise) {
                /* Restore mInputContext */
                mInputContext = persistedInputContext;
            }
            mInputContext.setPredictiveEvidence(null);
            boolean addCompose = false;
            // The typed composition is added as a candidate when the language asks for it and the
            // surface is a QWERTY subtype, has no keyboard, or found nothing.
            if (getLanguage().isComposeInputStringToCandidate()
                    && (getCurrentSurface().getSubType() == ISurface.SURFACE_SUBTYPE_QWERTY
                            || getCurrentSurface().getType() == ISurface.SURFACE_TYPE_NOKEYBOARD || !mLastSearchResult
                            .hasCandidate()))
                addCompose = mLastSearchResult.addCompositionString(getInputContext()
                        .getDisplayString());
            // Default choice: -1 for Korean, so space and center do not pick one; 1 after an added
            // composition so the first dictionary word is preselected, or 0 when the composition
            // is the only item (isEnd(1)); otherwise 0.
            if (mLastSearchResult.hasCandidate()) {
                // Default select
                if (getLanguage().getCategory() == Language.CATEGORY_KOR) {
                    mLastSearchResult.setDefaultCount(-1);
                }
                else if (addCompose)
                    mLastSearchResult.setDefaultCount(mLastSearchResult.isEnd(1) ? 0 : 1);
                else
                    mLastSearchResult.setDefaultCount(0);
                mLastSearchResult.setPageStart(0);
                fireCandidateChanged();
            }
            else {
                mLastSearchResult.reset();
                fireCandidateCleared();
            }
            Language lng = getLanguage();
            // Evidence for the next prediction: the result's display evidence for Pinyin, Korean
            // and Zhuyin, or the default word for Western languages.
            if (lng.getType() == Language.TYPE_CHS_PINYIN || lng.getType() == Language.TYPE_KOREAN
                    || lng.getType() == Language.TYPE_CHT_ZHUYIN) {
                mInputContext
                        .setPredictiveEvidence(mLastSearchResult.getDisplayEvidence());
            }
            else if (getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
                // word extension
                ArrayList<String> evi = new ArrayList<String>();
                evi.add(mLastSearchResult.get(mLastSearchResult.getDefaultCount()).getWord());
                mInputContext.setPredictiveEvidence(evi);
            }

            fireCompositionChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // met the condition of delete
    private boolean inputDel() {
        // Delete handling in priority order; in the tutorial wizard editor nothing happens unless
        // wizardDel is set, and otherwise WIZARD_DEL is sent first. A special surface mode returns
        // to normal, Pinyin full-candidate first clearing the Bihua code and filter and Zhuyin the
        // filter; the candidate-symbol surface goes back to the hardware surface; a composition
        // loses its last code; shown completions are dismissed and a delete forwarded; voice
        // results are dismissed; leftover candidates are cleared; otherwise history is cleared and
        // a delete forwarded. So after a commit with predictions shown, the first delete hides
        // them.
        if (((TouchPalIME) getContext()).getCurrentInputEditorInfo().packageName
                .equalsIgnoreCase("com.daltedex.smartinput.tutorial.wizard")
                && !wizardDel) {
            return true;
        }
        toClientKeyClick(Keycode.KEYCODE_WIZARD_DEL);

        if (mSurfaceMode != SURFACE_MODE_NORMAL) {
            if (mSurfaceMode == SURFACE_MODE_FULL_CANDIDATE
                    && getLanguage().getType() == Language.TYPE_CHS_PINYIN
                    && mInputContext.hasInput()) {
                mInputContext.clearBihuaCode();
                mInputContext.cancelFilter();
                searchDictionary(false, false);

            }
            if (mSurfaceMode == SURFACE_MODE_FULL_CANDIDATE
                    && getLanguage().getType() == Language.TYPE_CHT_ZHUYIN
                    && mInputContext.hasInput()) {
                mInputContext.cancelFilter();
                searchDictionary(false, false);

            }
            changeSurfaceMode(SURFACE_MODE_NORMAL, null, true);
            fireCompositionChanged();
        } else if (getCurrentSurface() != null &&
                getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL) {
            show(10);
            fireCandidateChanged();
        }
        else if (mInputContext.hasInput()) {
            // Filters are kept on the re-search when Bihua codes were present; an emptied
            // composition clears the candidates.
            boolean hasBihua = mInputContext.hasBihuaInput();
            mInputContext.eraseLastInput();
            fireCompositionChanged();
            if (mInputContext.hasInput()) {
                if (hasBihua)
                    searchDictionary(true, false);
                else
                    searchDictionary(false, false);
                fireCompositionChanged();
            } else {
                fireCandidateCleared();
            }
        } else if (isShowCompletion) {
            clearAllInput();
            fireCandidateCleared();
            toClientKeyClick(Keycode.KEYCODE_DEL);
            processEvent();
        } else if (isShowVoiceInput) {
            clearAllInput();
            fireCandidateCleared();
            isShowVoiceInput = false;
            processEvent();
        } else if (hasCandidate()) {
            fireCandidateCleared();
        } 
         else
         {
             mInputContext.clearHistory();
             toClientKeyClick(Keycode.KEYCODE_DEL);
         }
        return true;
    }

    /**
     * Registers a candidate listener to Engine, which will receive notification for candidate
     * updating
     * 
     * @param l
     */
    public void addCandidateListener(ICandidateListener l) {
        // Start listening for the search result
        mCandidateListeners.add(l);
        // The listener is told to begin only after it has been added.
        l.BeginListen(this);
    }

    /**
     * Unregisters a candidate listener from Engine, after unregistered, the listener component will
     * not receive any notification for candidate updating
     * 
     * @param l
     */
    public void removeCandidateListener(ICandidateListener l) {
        // Stop listen for search result
        for (int i = 0; i < mCandidateListeners.size(); i++)
            if (mCandidateListeners.get(i) == l) {
                // Matches by identity and calls EndListen before the listener leaves the list.
                l.EndListen(this);
                mCandidateListeners.remove(i);
            }
    }

    /**
     * Resets the search result and input context and reloads the current surface.
     */
    public void restart() {
        // Also asks the status listener to reload the current surface, so one must be registered.
        if (mLastSearchResult != null)
            mLastSearchResult.reset();
        mInputContext.clearHistory();
        mInputContext.clearInputCode();

        mStatusListener.onReload(mCurrentSurface);
        fireCandidateCleared();
        processEvent();
    }

    public void addStatusListener(IStatusUpdateListener l) {
        this.mStatusListener = l;
    }

    public void setFastFilterListener(IFastFilterListener l) {
        mFastFilterListener = l;
    }

    /**
     * Chooses the language a candidate came from so the right dictionary learns it: the current
     * language for its own type or for -1, otherwise the first loaded language of that type,
     * falling back to the current one.
     */
    private Language getFromPack(int fromLanguageType) {
        Language fromPack;
        if (fromLanguageType == getLanguage().getType())
            fromPack = getLanguage();
        else {
            fromPack = getLanguage();
            for (int i = 0; i < mLanguages.size(); i++)
                if (fromLanguageType != -1 && fromLanguageType == mLanguages.get(i).getType()) {
                    fromPack = mLanguages.get(i);
                    break;
                }
        }
        return fromPack;
    }

    /**
     * @param selectedCandidate
     *            This selectedCandidate comes from Engine.getLastSearchResult().getSearchResult()
     */
    public void selectCandidate(ICandidateItem selectedCandidate, boolean noPredictive) {
        // Case 1: Clickable
        // Case 2: This candidate has not been entered

        try {
            // Clickable candidates run their own action. Otherwise the candidate is composed into
            // the context; once nothing is unconfirmed it is committed, learned and followed by
            // predictions unless noPredictive, while a phrase still partly unconfirmed only
            // re-searches the rest. Exceptions, including one from a null candidate, are logged
            // and not thrown.
            if (selectedCandidate.isClickable()) {
                selectedCandidate.performClick();

                if (getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL) {
                    mInputContext.clearInputCode();
                    show(10); // Switch out of symbol input

                }
            }
            else {
                Language fromPack = getFromPack(selectedCandidate.getFromLanguage());

                // add space between consecutive selected words
                final SettingsManager mgr = SettingsManager.getInstance();
                // Auto-space between picks: choosing "hello" then "world" from candidates in a
                // Western language with the add-space setting on commits a space before "world",
                // because the last committed character 'o' passes Keycode.isAlphabet().
                if (lastSelectCandidate && Keycode.isAlphabet(lastInput)
                        && getLanguage().getCategory() == Language.CATEGORY_WESTERN
                        && mgr.isAddSpace())
                    toClient(' ');

                lastSelectCandidate = true;
                mInputContext.composeCandidate(this, fromPack.getType(), selectedCandidate, true);
                fireCompositionChanged();
                if (!mInputContext.hasUnconfirmedInput()) {
                    // History and dictionary learning use the composed text before toClient('\0',
                    // false) commits it and inputComplete() clears it.
                    updateHistory();
                    // Must call before inputComplete because inputComplete
                    // will load new dic
                    fromPack.getDic().afterWordSelected(mInputContext, selectedCandidate);
                    toClient('\0', false);

                    // The candidate-symbol surface returns to the hardware surface instead of
                    // predicting.
                    if (getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL) {
                        mInputContext.clearInputCode();
                        show(10); // Switch out of symbol
                        // input
                    }
                    else {
                        inputComplete(!noPredictive);
                        changeSurfaceMode(SURFACE_MODE_NORMAL, null, true);
                    }
                }
                else {
                    // Must call before inputComplete because inputComplete will
                    // load new dic
                    fromPack.getDic().afterWordSelected(mInputContext, selectedCandidate);
                    searchDictionary(false, false);
                }
            }
            // Set last input key as no key will prevent the state of Engine
            // being changed
            mLastInputKey = InputKey.obtainNoKey();
            processEvent();
        } catch (Exception ex) {
            Log.e("TouchPal", ex.getMessage(), ex);
        }
    }

    /**
     * Convert composition (surfaces, phonetics, etc.) to client word, do necessary work on
     * unintentional words.
     * 
     */
    public void inputComplete(boolean predictiveSearch) {
        // Finishes a commit. The committed string, lowercased and in traditional mode converted to
        // simplified, is added to the dictionary with 3 as the last argument when every character
        // begins a word, it is unknown, and isCandidateInExtendWordMode() is false. The
        // composition is then cleared and, with predictiveSearch and word extension on,
        // predictions fill the result; the default is 0 for Chinese and Korean and -1 otherwise,
        // so a later space does not pick one.
        Language lng = getLanguage();
        if (lng != null) {
            String toClientIndex = Keycode.toLowerCase(mInputContext.getToClientString(),
                    getLanguage());
            boolean onlyLetter = true;
            for (int i = 0; i < toClientIndex.length(); i++) {
                if (!isWordBegin(toClientIndex.charAt(i), true)) {
                    onlyLetter = false;
                    break;
                }
            }

            if (SettingsManager.getInstance().isChtMode()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < toClientIndex.length(); i++) {
                    sb.append(Dictionary.cht2chs(toClientIndex.charAt(i)));
                }
                toClientIndex = sb.toString();
            }
            if (onlyLetter && !lng.getDic().isWordExist(toClientIndex, true)
                    && !isCandidateInExtendWordMode()) {
                // Add new word to the dic.
                lng.getDic().appendWord(toClientIndex, toClientIndex, 3);
            }

            mInputContext.clearInputCode();

            if (predictiveSearch && SettingsManager.getInstance().isWordExtend()) {

                // For word extension
                mLastSearchResult.setFilter(null);
                lng.getDic().getPredictiveResult(mInputContext, mLastSearchResult.doSearch());
                if (mLastSearchResult.hasCandidate()) {
                    mLastSearchResult.setPageStart(0);
                    if (lng.getCategory() == Language.CATEGORY_CHS
                            || lng.getType() == Language.TYPE_KOREAN) {
                        mLastSearchResult.setDefaultCount(0);
                    }
                    else
                        mLastSearchResult.setDefaultCount(-1);
                }
                if (hasCandidate())
                    fireCandidateChanged();
                else
                    fireCandidateCleared();
            }
            else {
                mLastSearchResult.reset();
                fireCandidateCleared();
            }
            // Handwriting text is reset and all queued events flushed at the end of every commit.
            setHandWriteText("");
            fireCompositionChanged();
            processEvent();
        }
    }

    /**
     * Commits the composition plus one character. The multitap timer stops so the next tap is not
     * taken as a repeat. '\0' adds no character, and a space follows only when the composition was
     * non-empty, the add-space setting is on, appendSpace is set and the language is Western:
     * composition "hello" with ',' gives "hello, ".
     */
    public void toClient(char additionalChar, boolean appendSpace) {
        mMultitapTimer.stop();

        mToClientBuilder.setLength(0);
        String contextString = mInputContext.getToClientString();
        mToClientBuilder.append(contextString);
        if (additionalChar != '\0')
            mToClientBuilder.append(additionalChar);

        if (contextString.length() > 0
                && SettingsManager.getInstance().isAddSpace()
                && appendSpace && getLanguage().getCategory() == Language.CATEGORY_WESTERN)
            mToClientBuilder.append(' ');

        toClient(mToClientBuilder.toString(), false);
    }

    /**
     * Key clicks are not applied here; each input-complete listener receives the code and input
     * type, after a delete has first updated editorMode.
     */
    public void toClientKeyClick(int keyCode) {
        if (keyCode == Keycode.KEYCODE_DEL)
            editorMode.onDel();
        for (int i = 0; i < mInputCompleteListeners.size(); i++) {
            mInputCompleteListeners.get(i).onKeyClick(keyCode,mInputType);
        }
    }

    private void toClient(char input) {
        toClient(input + "");
    }

    private void toClient(String input) {
        toClient(input, false);
    }

    /**
     * Last character of the most recent commit; the soft arrow keys and setEnabled() reset it to
     * 0.
     */
    int lastInput;

    /**
     * When inputContext is true and a composition exists, its commit string is prefixed. Empty
     * results are not sent, leaving lastInput and editorMode unchanged; otherwise editorMode
     * expects mode 2 at the committed length.
     */
    private void toClient(String input, boolean inputContext) {
        mToClientBuilder.setLength(0);
        if (mInputContext.hasInput() && inputContext) {
            String contextString = mInputContext.getToClientString();
            mToClientBuilder.append(contextString);
        }

        mToClientBuilder.append(input);
        String toClientString = mToClientBuilder.toString();
        if (toClientString.length() != 0) {
            lastInput = mToClientBuilder.toString().charAt(mToClientBuilder.toString().length() - 1);
            editorMode.setExpectedMode(2);
            editorMode.updateExpectedCursorPos(toClientString.length());
            for (int i = 0; i < mInputCompleteListeners.size(); i++) {
                mInputCompleteListeners.get(i).onInputString(toClientString,mInputType);
            }
        }
    }

    /**
     * Register the listener to the event of string committed to client
     * 
     * @param l
     */
    public void addInputCompleteListener(IInputCompleteListener l) {
        mInputCompleteListeners.add(l);
    }

    /**
     * 对于指定候选词，返回是否有关联词
     * 
     * @param word
     * @return
     */
    public boolean hasAssociateWords(ICandidateItem word) {
        // 如果未开启"关联词"，那么返回false
        if (!SettingsManager.getInstance().isRelevantwords())
            return false;
        else
            return getLanguage().getDic().hasAssoicatedWords(mInputContext, word);
    }

    /**
     * 显示联想词
     * 
     * @param word
     */
    public void showAssociateWord(ICandidateItem word) {
        // BUTTON_MENU passes changeSurfaceMode()'s same-mode test, so fresh associated words are
        // delivered even when the menu is already open.
        changeSurfaceMode(Engine.SURFACE_MODE_BUTTON_MENU,
                getLanguage().getDic().getAssoicatedWords(mInputContext, word), true);
    }

    /**
     * Shortcut words come from the dictionary relative to the given word; when it returns none
     * nothing happens, otherwise the normal selection path commits it. The right and top variants
     * below work the same way.
     */
    public void selectLeftShortcutWord(ICandidateItem word) {
        ICandidateItem ci = getLanguage().getDic().
                getLeftShortcutWord(mInputContext, word);
        if (ci != null)
            selectCandidate(ci, false);
    }

    public void selectRightShortcutWord(ICandidateItem word) {
        ICandidateItem ci = getLanguage().getDic().
                getRightShortcutWord(mInputContext, word);
        if (ci != null)
            selectCandidate(ci, false);
    }

    public void selectTopShortcutWord(ICandidateItem word) {
        ICandidateItem ci = getLanguage().getDic().
                getTopShortcutWord(mInputContext, word);
        if (ci != null)
            selectCandidate(ci, false);
    }

    /**
     * Handle the case when user press CAPS Key.
     */
    private boolean changeCapsLock() {
        // Cycles none, one-shot, caps lock, none, and reports the new state; an unknown state
        // stays as it is.
        try {
            switch (mInputContext.getCapsLock()) {
                case R.attr.state_shift_none:
                    mInputContext.setCapsLock(R.attr.state_shift_toggled);
                    break;
                case R.attr.state_shift_toggled:
                    mInputContext.setCapsLock(R.attr.state_shift_capslock);
                    break;
                case R.attr.state_shift_capslock:
                    mInputContext.setCapsLock(R.attr.state_shift_none);
                    break;
            }
            if (mStatusListener != null)
                mStatusListener.updateCapsLock(mInputContext.getCapsLock());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Handle the condition user presses the ALT key
     */
    private boolean changeAltLock() {
        // State change: 0 -> 1 (alt on) -> 2 (alt lock) -> 0
        mAltOn++;
        mAltOn %= 3;
        return true;
    }

    /**
     * @return If ALT is on
     */
    public boolean isAltOn() {
        return mAltOn > 0;
    }

    public boolean isAltLock() {
        return mAltOn == 2;
    }

    /**
     * A one-shot alt ends after one key while a locked alt stays; events are flushed in either
     * case.
     */
    public void updateAltLock() {
        if (mAltOn == 1) {
            mAltOn = 0;
            fireMetaKeyChanged();
        }
        processEvent();
    }

    /**
     * Caution: clearAltState will run processEvent().
     */
    public void clearAltState() {
        mAltOn = 0;
        fireMetaKeyChanged();
        processEvent();
    }

    /**
     * @return true if the shift is caps lock,otherwise false
     */
    public boolean isShiftLock() {
        return mInputContext.getCapsLock() == R.attr.state_shift_capslock;
    }

    /**
     * @return true if shift key is on
     */
    public boolean isShiftOn() {
        return mInputContext.getCapsLock() != R.attr.state_shift_none;
    }

    /**
     * Reset shift state of soft keyboard to LOWERCASE (used when input mode is switched)
     */
    public void clearShiftState() {
        // Presses shift through input() until the state is none, at most two presses from
        // one-shot, then sends a system key. That last key replaces shift as mLastInputKey, so the
        // flush at its end can run auto-shift, which skips while the last key is shift.
        while (mInputContext.getCapsLock() != R.attr.state_shift_none)
            input(new InputKey(Keycode.KEYCODE_SHIFT, '\0', false, false, false));
        input(new InputKey(Keycode.KEYCODE_SYSTEM_KEY, '\0', false, false, false));
    }

    public void clearSeparatorState() {
        if (mInputContext.isSeparatorToggled())
            mInputContext.setPrefixSeparator(R.attr.state_separator_none);
    }

    /**
     * Clears the meta key states of the connection and re-sends the shift and alt states.
     */
    public void updateMetaKey() {

        // Only with a hardware keyboard exposed: clears the connection's meta states, then replays
        // shift clicks (one for one-shot, two for caps lock) and one alt click per alt level so
        // listeners rebuild the same state.
        if (getContext().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

            int allMetaState = 247;

            if (((TouchPalIME) getContext()).getCurrentInputConnection() != null)
                ((TouchPalIME) getContext()).getCurrentInputConnection().clearMetaKeyStates(
                        allMetaState);

            if (mInputContext.getCapsLock() == R.attr.state_shift_toggled) {
                toClientKeyClick(Keycode.KEYCODE_SHIFT);
            }
            else if (mInputContext.getCapsLock() == R.attr.state_shift_capslock) {
                toClientKeyClick(Keycode.KEYCODE_SHIFT);
                toClientKeyClick(Keycode.KEYCODE_SHIFT);
            }

            for (int i = 0; i < mAltOn; i++)
                toClientKeyClick(Keycode.KEYCODE_ALT);
        }
    }

    /**
     * Notifies the status listener only on an actual change, except that a shown completion list
     * re-notifies the same surface; for Pinyin the same surface re-shows the Bihua filter window.
     * Fullscreen mode is re-evaluated every time.
     */
    private void updateSurface(ISurface surface, int animType) {
        if (mCurrentSurface != surface) {
            if (mStatusListener != null)
                mStatusListener.updateSurface(surface, animType);
            mCurrentSurface = surface;
        } else if (isShowCompletion) {
            if (mStatusListener != null)
                mStatusListener.updateSurface(surface, animType);
        } else if (getLanguage() != null && getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
            if (getWidgetManager().getBihuaFilterWindow() != null)
                getWidgetManager().getBihuaFilterWindow().show();
        }
        ((TouchPalIME) getContext()).updateFullscreenMode();
    }

    /**
     * @return User selected surface, can be normal soft input keyboard
     *         , or menu & number keypad, etc
     */
    public ISurface getCurrentSurface() {
        return mCurrentSurface;
    }

    public ISurface getPreviousSurface() {
        return mPreviousSurface;
    }

    /**
     * 符号向前翻页
     */
    public void pageUp() {
        // Symbol paging only avaiable when
        // Symbol surface is focused
        if (mCurrentSurface.getType() == ISurface.SURFACE_TYPE_SYMBOL) {
            // Only the symbol surface pages, and paging wraps: with three pages, page up from 0
            // goes to 2 and page down from 2 goes to 0. Each turn also sends a key click to
            // listeners.
            if (mCurrentSymbolPage <= 0)
                mCurrentSymbolPage = getSymbolSurfaces().length - 1;
            else
                mCurrentSymbolPage--;
            updateSurface(getSymbolSurfaces()[mCurrentSymbolPage], ANIM_TYPE_NONE);
            toClientKeyClick(67104);
        }
    }

    /**
     * 符号向后翻页
     */
    public void pageDown() {
        // Symbol paging only avaiable when
        // Symbol surface is focused
        if (mCurrentSurface.getType() == ISurface.SURFACE_TYPE_SYMBOL) {
            if (mCurrentSymbolPage >= getSymbolSurfaces().length - 1)
                mCurrentSymbolPage = 0;
            else
                mCurrentSymbolPage++;
            updateSurface(getSymbolSurfaces()[mCurrentSymbolPage], ANIM_TYPE_NONE);
            toClientKeyClick(Keycode.KEYCODE_WIZARD_NEXT_PAGE);
        }
    }

    /**
     * Returns to the previous surface's type, which must exist. Forced returns always happen and
     * send WIZARD_EXIT_SYMBOL; others are skipped when the surface lock setting is on or the
     * tutorial wizard has focus. The candidates view is reshown except for handwriting.
     */
    public void trySurfaceBack(boolean forceBack) {
        if (forceBack) {
            show(mPreviousSurface.getType());
            if (getInst().getLanguage() != null
                    && getInst().getLanguage().getType() != Language.TYPE_CHS_HANDWRITE)
                ((TouchPalIME) getInst().getContext()).setCandidatesViewShown(true);
            getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_EXIT_SYMBOL);
        }
        else if (!SettingsManager.getInstance().isLockSurface()
                && !((TouchPalIME) getContext()).getCurrentInputEditorInfo().packageName
                        .equalsIgnoreCase("com.daltedex.smartinput.tutorial.wizard")) {
            show(mPreviousSurface.getType());
            if (getInst().getLanguage() != null
                    && getInst().getLanguage().getType() != Language.TYPE_CHS_HANDWRITE)
                ((TouchPalIME) getInst().getContext()).setCandidatesViewShown(true);
        }
    }

    /**
     * Which result set candidate views and keys act on: candidate symbols on that surface, then
     * completions, then voice results, then the dictionary result.
     */
    public SearchResult getLastSearchResult() {
        if (getCurrentSurface() != null
                && getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL)
            return candidateSymbolResult;
        else if (isShowCompletion) {
            return completionResult;
        }
        else if (isShowVoiceInput) {
            return mVoiceInputResult;
        }
        else
            return mLastSearchResult;
    }

    /**
     * Characters for the long-press popup: the key's expansion, or its main character when it has
     * none, plus the alt character unless it is a space or already present. Expansion "abc" with
     * alt '2' gives "abc2"; with alt 'a' it stays "abc".
     */
    public void processLongPress(int keycode, char mainChar, char altChar) {
        String keycodeExpend = mInputContext.getKeyCodeExpendResult(keycode);
        if (keycodeExpend == null)
            keycodeExpend = String.valueOf(mainChar);

        if (altChar != ' ' && keycodeExpend.indexOf(String.valueOf(altChar)) < 0)
            keycodeExpend = keycodeExpend.concat(String.valueOf(altChar));

        changeSurfaceMode(Engine.SURFACE_MODE_EXPEND, keycodeExpend, true);
    }

    /**
     * Change "Full-candidate" state, predictive state, normal state, Symbol State, Button menu
     * state
     */
    public void changeSurfaceMode(int surfaceMode, Object data, boolean isRender) {
        // Ignored when the mode is unchanged, except BUTTON_MENU, which always passes so new data
        // reaches the listener. Full-candidate mode from the symbol surface first shows the
        // keyboard. Returning to normal with candidates queues a candidate update, dispatched by
        // the caller's next processEvent().
        if (mSurfaceMode != surfaceMode || surfaceMode == Engine.SURFACE_MODE_BUTTON_MENU) {
            int oldMode = mSurfaceMode;

            if (surfaceMode == SURFACE_MODE_FULL_CANDIDATE && getCurrentSurface().getType() == ISurface.SURFACE_TYPE_SYMBOL) {
                show(1);
            }
            mSurfaceMode = surfaceMode;

            mStatusListener.updateSurfaceMode(oldMode, mSurfaceMode, data, isRender);

            // Now we show the candidate
            if (surfaceMode == SURFACE_MODE_NORMAL && hasCandidate()) {
                fireCandidateChanged();
            }
        }
    }

    /**
     * Loads the first language with this id that the settings enable; false when none matches.
     */
    public boolean changeLanguage(String langName, Object showLayoutType) {

        TLog.v(TLog.TYPE_UI | TLog.TYPE_LANGUAGE, TAG,
                String.format("changeLanguage langName %s showLayoutType %s", langName, showLayoutType.toString()));

        for (int i = 0; i < mLanguages.size(); i++)
            if (mLanguages.get(i).getId().equals(langName)
                    && SettingsManager.getInstance().isUsingLanguage(langName, getResources())) {
                loadLanguage(i, showLayoutType);
                return true;
            }
        return false;
    }

    /**
     * @param l composition listener to add
     */
    public void addCompositionListener(ICompositionListener l) {
        mCompositionListener.add(l);
        l.BeginListen(this);
    }

    /**
     * @param l composition listener to remove
     */
    public void removeCompositionListener(ICompositionListener l) {
        if (l != null) {
            l.EndListen(this);
            mCompositionListener.remove(l);
        }
    }

    public CInputContext getInputContext() {
        return mInputContext;
    }

    /**
     * Western precise mode commits the filter character directly. Otherwise it narrows the
     * composition, re-searches and flushes, and Pinyin then switches to full-candidate mode. Any
     * exception is swallowed, leaving whatever state was reached.
     */
    public void fastFilter(char filterChar) {
        try {
        if (isSettingsPreciseMode()
                && getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
            toClient(filterChar + "");
        }
        else {
            mInputContext.fastFilter(filterChar);
            searchDictionary(false, false);
            fireCompositionChanged();
            processEvent();
            
                if (getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
                    changeSurfaceMode(Engine.SURFACE_MODE_FULL_CANDIDATE, null, true);
                }
                
        }} catch (Exception e){
            
        }

    }

    /**
     * Zhuyin on a T9 surface searches with the filter expanded into precise codes; other cases
     * keep existing filters. The selected tag is marked after the search, which resets the result.
     */
    public void filterCandidate(String tag) {
        mInputContext.fastFilter(tag);
        mInputContext.setFilter(tag);
        
        if (getLanguage().getType() == Language.TYPE_CHT_ZHUYIN &&
               getCurrentSurface().getSubType() == ISurface.SURFACE_SUBTYPE_T9) {
            // ambiguate filter
            searchDictionary(true, false, true);
        }
        else
            searchDictionary(true, false);
        mLastSearchResult.setSelectedFilter(tag);
        processEvent();

    }

    /**
     * Clear all user input, including content in Candidate View and Input buffer
     */
    public void clearAllInput() {
        // Handwriting always resets the result even without candidates. Events are dispatched only
        // while the service reports itself shown; otherwise they stay queued for the next
        // processEvent().
        if (mInputContext.hasInput()) {
            mInputContext.clearInputCode();
            fireCompositionChanged();
        }
        if (hasCandidate() || (getLanguage() != null && getLanguage().getType() == Language.TYPE_CHS_HANDWRITE)) {
            mLastSearchResult.reset();
            fireCandidateCleared();
        }
        if(((TouchPalIME)getContext()).isShown())
            processEvent();
    }

    /**
     * Flips precise mode only with no composition, clears input, tells the status listener and
     * sends the matching wizard key click.
     */
    public void changePredictiveMode() {
        if (!isPauseInput()) {
            updateLastInputTime();
            if(!getInputContext().hasInput())
            {
                SettingsManager.getInstance().setPreciseMode(!isSettingsPreciseMode());
                int mode = isSettingsPreciseMode() ? Engine.PREDICTIVE_MODE_OFF
                        : Engine.PREDICTIVE_MODE_ON;
                clearAllInput();
                mStatusListener.updatePredictiveMode(mode);
                if (mode == PREDICTIVE_MODE_ON)
                    getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_OPEN_PREDICTION);
                else
                    getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_CLOSE_PREDICTION);
            }
        }
    }

    // handle with space
    private boolean inputSpace() {
        // Space handling: with no language, a plain space. Bihua with unconfirmed input but no
        // candidates, and Zhuyin with input but no candidates, swallow it. Any one-shot shift is
        // consumed. Otherwise candidates decide the outcome unless the language is Korean.
        final Language lng = getLanguage();
        if (lng == null) {
            toClient(" ");
            return true;
        }
        
        if (lng.getType() == Language.TYPE_CHS_BIHUA
                && this.getInputContext().hasUnconfirmedInput()
                && !hasCandidate())
            return true;
        if (lng.getType() == Language.TYPE_CHT_ZHUYIN
                && this.getInputContext().hasInput()
                && !hasCandidate())
            return true;
        mLastInputTime = SystemClock.uptimeMillis();
        processShift(false, false);
        // With candidates: a composition commits the default candidate; Chinese with none pending
        // (predictions showing) clears them and types a space. Western then adds a space, so
        // composing "helo" with default "hello" gives "hello "; Japanese clears candidates and
        // adds one.
        if (hasCandidate() && lng.getType() != Language.TYPE_KOREAN) {
            if (mInputContext.hasInput()) {
                selectCandidate(getLastSearchResult().get(getLastSearchResult().getDefaultCount()),
                        !SettingsManager.getInstance().isWordExtend());
            }
            else if (getLanguage().getCategory() == Language.CATEGORY_CHS) {
                clearAllInput();
                toClient(" ");
            }

            if (lng.getCategory() == Language.CATEGORY_WESTERN || lng.getType() == Language.TYPE_KOREAN) {
                toClient(" ");
            }
            else if (getLanguage().getCategory() == Language.CATEGORY_JPN) {
                mLastSearchResult.reset();
                fireCandidateCleared();
                toClient(" ");
            }
        } else if (mInputContext.hasInput()) {
            // Select default candidate in case of no candidate has showed
            getInputContext().confirmInput();
            // The raw input, confirmed above since no candidate was showing, is recorded,
            // committed (Korean adds a space) and followed by predictions.
            updateHistory();
            if (lng.getType() == Language.TYPE_KOREAN)
                toClient(" ", true);
            else
                toClient("", true);
            inputComplete(true);
        } else {
            // Nothing pending: a space is typed in precise mode or when no input codes remain.
            if (isSettingsPreciseMode())
                toClient(" ");
            else if (mInputContext.getInputCodes().size() == 0)
                toClient(" ");
        }
        
        // Korean starts each word with empty history.
        if(lng.getType() == Language.TYPE_KOREAN)
            getInputContext().clearHistory();
        return true;
    }

    /**
     * Bihua filter codes are removed one at a time keeping filters; otherwise one composed segment
     * is rolled back and the filter dropped before re-searching.
     */
    public void cancelComposition() {
        if (mInputContext.hasBihuaInput()) {
            mInputContext.eraseLastInput();
            searchDictionary(true, false);
        }
        else {
            mInputContext.cancelOneComposition(); // Now rollback
            mInputContext.cancelFilter();
            searchDictionary(false, false);
        }
        processEvent();
    }

    //convert to Chs First, then add to history, in order to seperate history, cht and CHS
    public void updateHistory(){
        // History entries pass through ConvertToChsForHistory() so traditional and simplified
        // input share one history.
        mInputContext.newHistory(mInputContext.isCapsLockToggled(), ConvertToChsForHistory(mInputContext.getToClientString()));
    }
    
    /**
     * convert cht to chs, in order to seperate history, cht and CHS
     * @param toClientString
     */
    public String ConvertToChsForHistory(String toClientString){
        // Converts character by character with Dictionary.cht2chs, only in traditional mode for
        // Pinyin, Bihua and handwriting; other cases return the string unchanged.
        Language lng = getLanguage();

        if(SettingsManager.getInstance().isChtMode() && lng != null && (lng.getType() == Language.TYPE_CHS_PINYIN ||
                lng.getType() == Language.TYPE_CHS_BIHUA || lng.getType() == Language.TYPE_CHS_HANDWRITE)){
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < toClientString.length(); i++){
                sb.append(Dictionary.cht2chs(toClientString.charAt(i)));
            }
            return sb.toString();
        }else{
            return toClientString;
        }
    }
    public int getSurfaceMode() {
        return mSurfaceMode;
    }

    /**
     * The subtype actually set by the language is saved, which may differ from the one requested.
     */
    public void changeLayoutSubtype(int subtype, int animType) { 	
        if (canChangeLayoutSubtype()) {

            if (isShowCompletion) {
                processCompletion(null);
            }

            getLanguage().trySetSubType(subtype);
            SettingsManager.getInstance().setKeyboardLayout(
                    getLanguage().getCurrentKeyboard().getSubType());
            updateSurface(getLanguage().getCurrentKeyboard(), animType);
        }
    }

    /** @return true if the current state support shift-space trigger */
    public boolean canChangeLayoutSubtype() {
        // Only the keyboard surface with no composition and input not paused can switch layout.
        if (isPauseInput())
            return false;
        if (mCurrentSurface == null)
            return false;
        if (mCurrentSurface.getType() != ISurface.SURFACE_TYPE_KEYBOARD)
            return false;
        if (getInputContext().hasInput())
            return false;
        return true;
    }

    public void pauseInput() {
        mPauseInput = true;
    }

    public boolean isPauseInput() {
        return mPauseInput;
    }

    /**
     * Clears the pause and replays at most one saved configuration to the service.
     */
    public void resumeInput() {
        mPauseInput = false;
        if (mConfig != null)
            mTouchPalIMS.onConfigurationChanged(mConfig);
        mConfig = null;
    }

    /**
     * Only records the configuration; the next resumeInput() applies it.
     */
    public void resumeInput(Configuration config) {
        mConfig = config;
    }

    /**
     * Null when no language is selected.
     */
    public Language getLanguage() {
        return mCurrentLanguageIndex == -1 ? null : mLanguages.get(mCurrentLanguageIndex);
    }

    public Context getContext() {
        return mTouchPalIMS;
    }

    public InputMethodService getInputMethodService() {
        return mTouchPalIMS;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * In portrait with keyboard size setting 0, the dimension is scaled by KEYBOARD_SCALE and
     * truncated; otherwise the plain pixel size is used.
     */
    public int getKeyBoardDimensionPixelSize(int id) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && SettingsManager.getInstance().getKeyboardSize() == 0) {
            return (int) (getResources().getDimension(id) * SettingsManager.KEYBOARD_SCALE);
        }
        else
            return getResources().getDimensionPixelSize(id);
    }

    /**
     * Same condition: scales the layout height of the view and every descendant, children first.
     * Each call multiplies again, so a view should pass through it once.
     */
    public void AdjustAboutMetrics(View view) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && SettingsManager.getInstance().getKeyboardSize() == 0) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    AdjustAboutMetrics(child);
                }
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = (int) (lp.height * SettingsManager.KEYBOARD_SCALE);
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * Popup heights of 0 are left alone.
     */
    public void AdjustAboutMetrics(PopupWindow window) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && SettingsManager.getInstance().getKeyboardSize() == 0) {
            int height = window.getHeight();
            if (window.getHeight() != 0) {
                window.setHeight((int) (height * SettingsManager.KEYBOARD_SCALE));
            }
        }
    }

    /**
     * Returns a new array where each key's characters are extended with the binding expansion of
     * every character originally in it, without duplicates; null entries stay null. Key "ab" with
     * binding a to "á" gives "abá". Only the original characters are looked up, not those just
     * appended.
     */
    private String[] getBindedKeyboardResult(HashMap<Character, String> bindingResult,
            String[] KeyboardResult) {

        String[] result = new String[KeyboardResult.length];
        for (int i = 0; i < KeyboardResult.length; i++) {
            result[i] = KeyboardResult[i];
            if (result[i] != null) {
                int len = KeyboardResult[i].length();
                for (int j = 0; j < len; j++) {
                    if (bindingResult.containsKey(KeyboardResult[i].charAt(j))) {
                        String expandResult = bindingResult.get(KeyboardResult[i].charAt(j));
                        for (int k = 0; k < expandResult.length(); k++)
                            if (!result[i].contains(String.valueOf(expandResult.charAt(k))))
                                result[i] = result[i].concat(String.valueOf(expandResult.charAt(k)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hardware keyboards move on with type 1, which loads the next enabled language.
     */
    public boolean nextHardKeyboardLanguage() {
        return nextLanguage(1);
    }

    /**
     * Toggles with the previous language saved in the settings. It returns false when there is
     * none, it is disabled, or it is the current one or both are Chinese category, clearing the
     * saved one in the last two cases. Otherwise the current becomes the saved previous and the
     * other is loaded with show type 0, which show() ignores.
     */
    public boolean nextSoftKeyboardLanguage() {
        if (isPauseInput())
            return true;
        updateLastInputTime();
        int idx = getPreviousLanguageIndex();
        if (idx < 0
                || !SettingsManager.getInstance().isUsingLanguage(mLanguages.get(idx).getId(),
                        getResources()))
            return false;

        Language previous = mLanguages.get(idx);
        Language current = mLanguages.get(mCurrentLanguageIndex);
        if (idx == mCurrentLanguageIndex
                || (previous.isCHSCategory() && current.isCHSCategory())) {
            setPreviousLanguageIndex(-1);
            return false;
        }

        setPreviousLanguageIndex(mCurrentLanguageIndex);
        loadLanguage(idx, 0);
        return true;
    }

    /**
     * Stores the language id in the settings; -1 clears it.
     */
    public void setPreviousLanguageIndex(int index) {
        if (index == -1)
            SettingsManager.getInstance().setPreviousLanguage("");
        else
            SettingsManager.getInstance().setPreviousLanguage(mLanguages.get(index).getId());
    }

    public int getPreviousLanguageIndex() {
        final String langID = SettingsManager.getInstance().getPreviousLanguage();
        return getLanguageIndex(langID);
    }

    /**
     * Case-insensitive id match; -1 when absent.
     */
    public int getLanguageIndex(String langID) {
        int index = -1;
        for (int i = 0; i < mLanguages.size(); i++) {
            if (mLanguages.get(i).getId().equalsIgnoreCase(langID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Switches to a chosen language, saving the current one as previous unless both are Chinese
     * category, so the quick toggle skips Chinese-to-Chinese switches.
     */
    public boolean ChangeSoftKeyboardLanguage(String selID) {
        if (isPauseInput())
            return true;

        updateLastInputTime();
        int idx = getLanguageIndex(selID);
        if (idx < 0
                || !SettingsManager.getInstance().isUsingLanguage(mLanguages.get(idx).getId(),
                        getResources()) || idx == mCurrentLanguageIndex)
            return false;

        Language selected = mLanguages.get(idx);
        Language current = mLanguages.get(mCurrentLanguageIndex);
        if (!selected.isCHSCategory() || !current.isCHSCategory()) {
            setPreviousLanguageIndex(mCurrentLanguageIndex);
        }
        changeLanguage(selID, Engine.NEXT_LANGUAGE_LANG);
        return true;
    }

    /**
     * Moves to the next enabled language after the current one. Type 1 loads it and returns true;
     * other types skip every later language. Past the end it wraps, loads the first enabled
     * language and returns false. With A and C enabled in [A, B, C], from A it loads C; from C it
     * wraps to A. While paused it returns true without acting.
     */
    public boolean nextLanguage(int type) {
        if (!isPauseInput()) {
            updateLastInputTime();

            for (int idx = mCurrentLanguageIndex + 1;; idx++) {
                if (idx >= mLanguages.size())
                    for (idx = 0;; idx++)
                        if (SettingsManager.getInstance().isUsingLanguage(
                                mLanguages.get(idx).getId(), getResources())) {
                            loadLanguage(idx, 0);
                            return false;
                        }
                if (SettingsManager.getInstance().isUsingLanguage(mLanguages.get(idx).getId(),
                        getResources())) {
                    if (idx != mCurrentLanguageIndex) {
                        if (type != 1)
                            continue;
                        loadLanguage(idx, 0);
                    }
                    return true;
                }
            }
        } else
            return true;
    }

    public boolean nextSubLanguage() {
        return false;
    }

    /**
     * Switches surfaces by type number after recording the current one as previous; 0 and paused
     * input do nothing. Unknown numbers only record the previous surface and flush events. Case 8
     * without a voice surface returns before flushing.
     */
    public void show(int surfaceType) {
        if (isPauseInput())
            return;

        if (surfaceType == 0)
            return;

        mPreviousSurface = mCurrentSurface;

        switch (surfaceType) {
            // Language keyboard: reports predictive mode, applies the saved layout subtype and
            // re-searches pending unconfirmed input keeping filters. A language must be loaded.
            case 1: {

                int i = isSettingsPreciseMode() ? PREDICTIVE_MODE_OFF : PREDICTIVE_MODE_ON;
                mStatusListener.updatePredictiveMode(i);
                getLanguage().trySetSubType(getSettingsKeyboardLayout());
                updateSurface(getLanguage().getCurrentKeyboard(), ANIM_TYPE_NONE);

                if (mInputContext.hasUnconfirmedInput())
                    searchDictionary(true, false);
                break;
            }

            // Symbol pages start at the page saved in settings; completions are hidden first and
            // the hint toast shows only once.
            case 2:
                // symbol surfaces
                mCurrentSymbolPage = SettingsManager.getInstance().getSymbolPage();
                processCompletion(null);
                updateSurface(getSymbolSurfaces()[mCurrentSymbolPage], ANIM_TYPE_NONE);

                if (SettingsManager.getInstance().isShowSymbolToast()) {
                    Toast.makeText(
                            getInst().getContext(),
                            getInst().getContext().getResources()
                                    .getString(R.string.optpage_symbol_toast_message),
                            Toast.LENGTH_SHORT).show();
                    SettingsManager.getInstance().setShowSymbolToast(false);
                }

                break;
            case 3:
                if (getLanguage() != null) {
                    updateSurface(getLanguage().getNumberIDs(), ANIM_TYPE_NONE);
                } else {
                    updateSurface(getDefaultSurfaceManager().getNumberSurface(), ANIM_TYPE_NONE);
                }
                break;

            // Leaves selection mode and hides completions before showing the edit surface.
            case 5:
                toClientKeyClick(65620);
                processCompletion(null);
                isSelect = false;
                updateSurface(getDefaultSurfaceManager().getEditSurface(), ANIM_TYPE_NONE);
                break;

            case 6:
                updateSurface(getDefaultSurfaceManager().getWebSurface(), ANIM_TYPE_NONE);
                break;

            case 7:
                updateSurface(getDefaultSurfaceManager().getEmailSurface(), ANIM_TYPE_NONE);
                break;

            case 8:
                TLog.v(TLog.TYPE_SURFACE, "VoiceInput", "Change Surface to VOICE_INPUT");
                ISurface surface = getDefaultSurfaceManager().getVoiceSurface();
                if (surface != null) {
                    toClientKeyClick(65620); 
                    processCompletion(null);
                    isSelect = false;
                    updateSurface(surface, ANIM_TYPE_NONE);
                }
                else {
                    return;
                }
                break;

            case 10:
                updateSurface(getDefaultSurfaceManager().getHardwareSurface(), ANIM_TYPE_NONE);
                break;

            // Loads the candidate-symbol list into its result set with the first item selected
            // before the surface switch.
            case 11:
                candidateSymbolResult.setInnerResult(candidateSymbolList.getSearchResult());
                candidateSymbolResult.doSearch();
                candidateSymbolResult.setPageStart(0);
                candidateSymbolResult.setDefaultCount(0);

                updateSurface(getDefaultSurfaceManager().getCandidateSymbolSurface(),
                        ANIM_TYPE_NONE);
                fireCandidateChanged();
                break;

            case 12:
                updateSurface(getDefaultSurfaceManager().getPasswordSurface(), ANIM_TYPE_NONE);
                break;
            
            case 13:
                updateSurface(getDefaultSurfaceManager().getKeyboardSurface(), ANIM_TYPE_NONE);
                break;
        }
        processEvent();
    }

    /**
     * Symbol surfaces for the context: while a symbol page shows, the previous surface's type
     * decides. Types 6, 7 and 13 use the default set, otherwise the language's own; no language,
     * or any error such as a missing surface, also falls back to the default.
     */
    public ISurface[] getSymbolSurfaces() {
        ISurface[] surfaces = null;

        try {
            int type = mCurrentSurface.getType();
            if (type == 2)
                type = mPreviousSurface.getType();

            if (type == 6
                    || type == 7 || type == 13 ) {
                surfaces = getDefaultSurfaceManager().getSymbolSurface();
            }
            else if (getLanguage() != null) {
                surfaces = getLanguage().getSymbolIDs();
            }
            else {
                surfaces = getDefaultSurfaceManager().getSymbolSurface();
            }
        } catch (Exception e) {
            surfaces = getDefaultSurfaceManager().getSymbolSurface();
        }

        return surfaces;
    }

    /**
     * Reacts to one changed setting. Names are compared with ==, so callers must pass the
     * SettingsManager constants themselves.
     */
    public void settingsChanged(String settingName) {
        TLog.v(TLog.TYPE_SETTINGS, TAG, String.format("settingsChanged: %s", settingName));

        // Pinyin and type-3 languages re-apply the saved layout subtype and redraw the keyboard if
        // it is visible.
        if (settingName == SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD) {
            if (getLanguage() != null && getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
                getLanguage().trySetSubType(SettingsManager.getInstance()
                        .getKeyboardLayout());
                TouchPalIME ime = (TouchPalIME) getContext();
                if (ime.isInputViewShown())
                    show(1);
            }
        }
        else if (settingName == SettingsManager.KEY_ENG_RELAYOUT_KEYBOARD) {
            if (getLanguage() != null) {
                if (getLanguage().getType() == 3) {
                    getLanguage().trySetSubType(
                            SettingsManager.getInstance().getKeyboardLayout());
                    TouchPalIME ime = (TouchPalIME) getContext();
                    if (ime.isInputViewShown())
                        show(1);
                }
            }
        }
        else if (settingName == SettingsManager.KEY_LANGUAGE) {
            // A newly disabled current language moves to the next enabled one, then mixing is
            // re-evaluated.
            if (getLanguage() != null) {
                if (!SettingsManager.getInstance().isUsingLanguage(
                        mLanguages.get(mCurrentLanguageIndex).getId(),
                        getResources()))
                    nextLanguage(1);
                settingsChanged(SettingsManager.KEY_MIX_LANG);
            }
        }
        else if (settingName == SettingsManager.KEY_MIX_LANG) {
            // Attaches or detaches mix dictionaries, then rebuilds the correction tables, which
            // include the mix languages' bindings.
            if (getLanguage() != null) {
                if (SettingsManager.getInstance().isMixLang())
                    prepareMixLanguage();
                else
                    clearMixLanguage();
                setErrorCorrection(SettingsManager.getInstance()
                        .isFullKeyboardMistypedCorrection());
            }
        }
        else if (settingName == SettingsManager.KEY_WHOLE_SENTANCE_PREDICTION) {
        }
        else if (settingName == SettingsManager.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION) {
            if (getLanguage() != null) {
                setErrorCorrection(SettingsManager.getInstance()
                        .isFullKeyboardMistypedCorrection());
            }
        }
        else if (settingName == SettingsManager.KEY_PREDICT_NEXY_WORD) {
        }
        else if (settingName == SettingsManager.KEY_AUTO_PUNCTUATE) {
            clearCachedLayouts(false);
        }
        else if (settingName == SettingsManager.KEY_PRECISE_MODE) {
            mStatusListener
                    .updatePredictiveMode(isSettingsPreciseMode() ? PREDICTIVE_MODE_OFF : PREDICTIVE_MODE_ON);
        }
        else if (settingName == SettingsManager.KEY_AUTO_SHIFT) {
            processEvent();
        }
        else if (settingName == SettingsManager.KEY_LOCK_SLIP_SURFACE
                || settingName == SettingsManager.KEY_ADVANCED_MODE) {
            clearCachedLayouts(false);
            clearSurfaceSelection();
        }
        else if (settingName == SettingsManager.KEY_BIHUA_FILTER) {
            clearSurfaceSelection();
            clearCachedLayouts(false);
        }
        else if (settingName == SettingsManager.KEY_BIHUA_FILTER_KEYBOARD) {
            clearSurfaceSelection();
            clearCachedLayouts(false);
        }
        else if (settingName == SettingsManager.KEY_RESIZE_KEYBOARD) {
            clearCachedLayouts(false);
            mStatusListener.resetBihuaFilterWindow();
            clearSurfaceSelection();
        }
        else if (settingName == SettingsManager.KEY_ADAPTIVE_INPUT_LEARNING
                || settingName == SettingsManager.KEY_SPELL_CHECK
                || settingName == SettingsManager.KEY_AMBIGUOUS_INPUT)
            ;
        else if (settingName == SettingsManager.KEY_CHT_MODE) {
            // Traditional mode switches the handwriting link, and a loaded Bihua language is
            // reloaded.
            setHandWriteDependance();
            if (getLanguage() != null && getLanguage().getType() == Language.TYPE_CHS_BIHUA) {
                getLanguage().release();
                getLanguage().load();
            }
        }
        else if (settingName == SettingsManager.KEY_CHT_MODE || settingName == SettingsManager.KEY_CHS_GBK) {

        }
    }

    /**
     * Detaches every other language's dictionary from the current one and releases those
     * languages.
     */
    private void clearMixLanguage() {
        IDictionary oriDict = getLanguage().getDic();
        if (oriDict != null) {
            for (int i = 0; i < mLanguages.size(); i++) {
                if (i == mCurrentLanguageIndex)
                    continue;
                if (mLanguages.get(i).getDic() != null) {
                    oriDict.removeMixedInputDictionary(mLanguages.get(i).getDic());
                    mLanguages.get(i).release();
                }
            }
        }
    }

    /**
     * Rebuilds the four correction tables (QWERTY, T9, TPlus, hard keyboard) of the input context.
     * Each key-content array is extended with the current language's binding expansions and, when
     * mixing, those of every enabled mixable non-Chinese language, then handed to
     * KeyboardContentsManager with type 1 when correction is on and 0 when off.
     */
    private void setErrorCorrection(boolean enable) {
        if (mCurrentLanguageIndex >= 0) {
            mLanguages.get(mCurrentLanguageIndex).load();

            HashMap<Character, String> bindingResult = mLanguages.get(
                    mCurrentLanguageIndex).getBindingResult();

            String[] QWERTYKeyboardResult = mLanguages
                    .get(mCurrentLanguageIndex).getQWERTYKeyboardResult();
            String[] T9KeyboardResult = mLanguages.get(mCurrentLanguageIndex).getT9KeyboardResult();
            String[] TPLUSKeyboardResult = mLanguages
                    .get(mCurrentLanguageIndex).getTPLUSKeyboardResult();
            String[] HardKeyboardResult = mLanguages
                    .get(mCurrentLanguageIndex).getHardKeyboardResult();

            QWERTYKeyboardResult = getBindedKeyboardResult(bindingResult, QWERTYKeyboardResult);
            T9KeyboardResult = getBindedKeyboardResult(bindingResult, T9KeyboardResult);
            TPLUSKeyboardResult = getBindedKeyboardResult(bindingResult, TPLUSKeyboardResult);
            HardKeyboardResult = getBindedKeyboardResult(bindingResult, HardKeyboardResult);
            if (SettingsManager.getInstance().isMixLang()) {
                for (int i = 0; i < mLanguages.size(); i++) {
                    if (i == mCurrentLanguageIndex)
                        continue;
                    if (SettingsManager.getInstance().isUsingLanguage(mLanguages.get(i).getId(),
                            getResources())
                            && mLanguages.get(i).getCategory() != Language.CATEGORY_CHS
                            && AllLanguagePacks.getMixFromId(mLanguages.get(i).getId())) {
                        HashMap<Character, String> tempBindingResult = mLanguages.get(i)
                                .getBindingResult();
                        QWERTYKeyboardResult = getBindedKeyboardResult(tempBindingResult,
                                QWERTYKeyboardResult);
                        T9KeyboardResult = getBindedKeyboardResult(tempBindingResult,
                                T9KeyboardResult);
                        TPLUSKeyboardResult = getBindedKeyboardResult(tempBindingResult,
                                TPLUSKeyboardResult);
                        HardKeyboardResult = getBindedKeyboardResult(tempBindingResult,
                                HardKeyboardResult);
                    }
                }
            }

            int corrType = enable ? 1 : 0;
            mInputContext.setupT9CorrectionTable(KeyboardContentsManager.getT9Map(corrType,
                    T9KeyboardResult));
            mInputContext.setupQwertyCorrectionTable(KeyboardContentsManager.getQwertyMap(
                            corrType, QWERTYKeyboardResult,
                            mLanguages.get(mCurrentLanguageIndex).getFullkeyboardLayout()));
            mInputContext.setupTPlusCorrectionTable(KeyboardContentsManager.getTPlusMap(corrType,
                    TPLUSKeyboardResult));
            mInputContext.setupHardCorrectionTable(KeyboardContentsManager.getHardMap(corrType,
                    HardKeyboardResult));
        }
    }

    /**
     * Loads each enabled mixable language when the current one allows mixing; Chinese-category
     * ones are released again, the rest have their dictionaries added to the current dictionary.
     */
    private void prepareMixLanguage() {
        if (mCurrentLanguageIndex >= 0 && SettingsManager.getInstance().isMixLang()
                && AllLanguagePacks.getMixFromId(getLanguage().getId())) {
            IDictionary oriDict = mLanguages.get(mCurrentLanguageIndex).getDic();
            for (int i = 0; i < mLanguages.size(); i++) {
                if (i == mCurrentLanguageIndex)
                    continue;
                if (SettingsManager.getInstance().isUsingLanguage(mLanguages.get(i).getId(),
                        getResources())
                        && AllLanguagePacks.getMixFromId(mLanguages.get(i).getId())) {
                    Language l = mLanguages.get(i);
                    l.load();
                    if (l.getCategory() == Language.CATEGORY_CHS)
                        l.release();
                    else {
                        oriDict.addMixedInputDictionary(mLanguages.get(i).getDic());
                    }
                }
            }
        }
    }

    /**
     * Releases all languages and drops the singleton and static service, so Initialize() must run
     * again before getInst().
     */
    public void onDestroy() {
        for (int i = 0; i < mLanguages.size(); i++) {
            mLanguages.get(i).release();
        }
        mLanguages.clear();
        sInst = null;
        sContext = null;
    }

    private void updateLastInputTime() {
        mLastInputTime = SystemClock.uptimeMillis();
    }

    /**
     * Milliseconds of uptime since the last recorded input.
     */
    public long getIdleTime() {
        return SystemClock.uptimeMillis() - mLastInputTime;
    }

    public void setHandlerFactory(HandlerFactory hf) {
        mHandlerFactory = hf;
    }

    public HandlerFactory getHandlerFactory() {
        return mHandlerFactory;
    }

    public void setWidgetManager(WidgetManager widgetManager) {
        this.mWidgetManager = widgetManager;
    }

    public WidgetManager getWidgetManager() {
        return this.mWidgetManager;
    }

    public void setUiFactory(UiFactory uiFactory) {
        mUiFactory = uiFactory;
    }

    public UiFactory getUiFacotry() {
        return mUiFactory;
    }

    /**
     * Resets lastInput; disabling while paused also notifies the status listener.
     */
    public void setEnabled(boolean b){
        lastInput = 0; 
        mEnabled = b;
        if(isPauseInput() && mStatusListener != null && !b){
            mStatusListener.onDisable();    
        }
    }

    public boolean enabled(){
        return mEnabled;
    }

    public ArrayList<Language> getLanguages() {
        return this.mLanguages;
    }

    private Vibrator mVibrator;
    private AudioManager mAudioManager;

    /**
     * Services are fetched once; a 20 ms vibration and a key click at volume 0.1 follow the
     * vibrate and sound settings.
     */
    public void playKeyFeedback() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getInst().getContext().getSystemService(
                    Context.VIBRATOR_SERVICE);
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getInst().getContext().getSystemService(
                    Context.AUDIO_SERVICE);
        }
        if (SettingsManager.getInstance().isVibrate()) {
            mVibrator.vibrate(20);
        }
        if (SettingsManager.getInstance().isSound()) {
            mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.1f);
        }
    }

    public EditorMode getEditorMode() {
        return editorMode;
    }

    /**
     * No surface counts as precise. Western QWERTY with nothing composed is also precise when the
     * character before the cursor begins a word, so typing inside a word commits letters directly.
     * Otherwise precise needs surface support plus the setting, or a surface without predictive
     * mode.
     */
    public boolean isPreciseMode() {
        if(getCurrentSurface() == null)
           return true;
        Language lng = getLanguage();
        if (lng != null && lng.getCategory() == Language.CATEGORY_WESTERN
            && this.getCurrentSurface().getSubType() == ISurface.SURFACE_SUBTYPE_QWERTY
            && !this.getInputContext().hasInput()) {
            TouchPalIME ime = (TouchPalIME) getContext();
            InputConnection conn = ime.getCurrentInputConnection();
            if (conn != null) {
                final CharSequence str = conn.getTextBeforeCursor(1, 0);
                if (str != null && str.length() > 0 && isWordBegin(str.charAt(0), true))
                    return true;
            }
        }
        return getCurrentSurface().supportPreciseMode()
                && (isSettingsPreciseMode() || (!getCurrentSurface().supportPredictMode()));
    }

    public boolean isSettingsPreciseMode() {
        return SettingsManager.getInstance().isPreciseMode();
    }

    public void setTempSurfaceMode(boolean isTempSurfaceMode) {
        this.tempSurfaceMode = isTempSurfaceMode;
    }

    public boolean isTempSurfaceMode() {
        return this.tempSurfaceMode;
    }

    public int getSettingsKeyboardLayout() {

        return SettingsManager.getInstance().getKeyboardLayout();
    }

    /**
     * Reads up to 35 characters before the cursor; none, or a single one, gives false. When the
     * text ends with a space and has more than two characters, the last two are dropped. The
     * result is true when the text is no longer than the last display string, or the character
     * before it is a space: "foo bar" with display "bar" checks index 3, a space, so true.
     */
    public boolean checkLearning() {
        TouchPalIME ime = (TouchPalIME) getContext();
        InputConnection conn = ime.getCurrentInputConnection();
        if (conn == null) {
            return false;
        }

        CharSequence chars = conn.getTextBeforeCursor(35, 0);
        boolean check = false;
        if (chars == null || chars.length() <= 1) {
            check = false;
        }
        else {
            if (chars.length() > 2 && chars.charAt(chars.length() - 1) == ' ') {
                chars = chars.subSequence(0, chars.length() - 2);
            }
            if (chars.length() > mInputContext.getLastDisplayString().length()) {
                if (chars.charAt(chars.length() - mInputContext.getLastDisplayString().length() - 1) == ' ')
                    check = true;
                else
                    check = false;
            }
            else
                check = true;
        }
        return check;
    }

    private void tryAddUserWord() {
        ISurface surface = getCurrentSurface();
        if (surface != null && surface.getType() == ISurface.SURFACE_TYPE_KEYBOARD) {

            Language lng = getLanguage();
            if (lng != null) {
                if (lng.getCategory() != Language.CATEGORY_WESTERN)
                    return;
                if (lng.getDic() == null)
                    return;
                TouchPalIME ime = (TouchPalIME) getContext();
                InputConnection conn = ime.getCurrentInputConnection();
                if (conn == null) {
                    return;
                }
                CharSequence chars = conn.getTextBeforeCursor(lng.getDic().getMaxInputCount(), 0);
                if (chars == null || chars.length() <= 1) {
                    return;
                }
                else {
                    int i = chars.length() - 1;
                    while (i >= 0 && isWordBegin(chars.charAt(i), true)) {
                        i--;
                    }
                    CharSequence newWord = chars.subSequence(i + 1, chars.length());
                    if (newWord.length() > 1) {
                        String newString = newWord.toString();
    
                        if (!lng.getDic().isWordExist(newString, true)) {
                            lng.getDic().appendWord(Keycode.toLowerCase(newString, lng),
                                    Keycode.toLowerCase(newString, lng), 3);
                            return;
                        }
                    }
                }
            }
        }
    }

    public void setWizardDel(boolean del) {
        this.wizardDel = del;
    }

    public boolean getWizardDel() {
        return this.wizardDel;
    }

    /**
     * @param code
     * @return return index of code in Zhuyin Tones, -1 if not in array
     */
    private int getZhuyinTonesIndex(int code) {
        for (int i = 0; i < mZhuyinTones.length; ++i) {
            if (code == mZhuyinTones[i])
                return i;
        }
        return -1;
    }

    /**
     * True when candidates show with an empty composition, such as predictions after a commit.
     */
    public boolean isCandidateInExtendWordMode() {
        return (getInputContext().getInputCount() == 0 && hasCandidate());
    }

    public boolean isShowCompletion() {
        return this.isShowCompletion;
    }

    /**
     * Needs a registered status listener.
     */
    public void clearCachedLayouts(boolean onlyClearWizard) {
        mStatusListener.clearCachedLayouts(onlyClearWizard);
    }

    /**
     * @param code physical Key Code
     * @return True is code is a letter and toLowerCase(code) is word begin.
     */
    public boolean isWordBegin(int code, boolean includeMixLang) {
        // Lowercases the code, then checks the current language and, with mixing on and allowed
        // for it, every enabled mixable language. A language must be loaded.
        TLog.v(TLog.TYPE_ENGINE, TAG, String.format("isWordBegin(%d, %s)", code, includeMixLang));
        code = Character.toLowerCase(code);
        if (getLanguage().getCharTraits().isWordBegin(code))
            return true;
        if (includeMixLang && SettingsManager.getInstance().isMixLang()
                && AllLanguagePacks.getMixFromId(getLanguage().getId())) {
            for (int i = 0; i < mLanguages.size(); i++) {
                if (AllLanguagePacks.getMixFromId(mLanguages.get(i).getId())
                        && SettingsManager.getInstance().isUsingLanguage(mLanguages.get(i).getId(),
                                getResources())) {
                    if (mLanguages.get(i).getCharTraits().isWordBegin(code))
                        return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Candidate observers: BeginListen and EndListen come from add and remove, updates and clears
     * from processEvent().
     */
    public static interface ICandidateListener {
        public void BeginListen(Engine engine);

        public void OnCandidateUpdated(SearchResult result);

        public void OnCandidateCleared();

        public void EndListen(Engine engine);

    }

    /**
     * OnCompositionChanged receives the shared input context and the input type; disable() is not
     * called from this class.
     */
    public static interface ICompositionListener {
        public void BeginListen(Engine engine);

        public void OnCompositionChanged(CInputContext purposedPreference, int inputType);

        public void disable();

        public void EndListen(Engine engine);

    }

    /**
     * The single receiver of surface, mode and meta state changes; see mStatusListener for which
     * calls need it.
     */
    public static interface IStatusUpdateListener {
        public void onDisable();

        /** Surface changed (input layout) */
        public void updateSurface(ISurface surface, int animType);

        /**
         * user press special meta key evoke change metastate. such as 'shift', ect.
         */
        public void updateCapsLock(int capsLockState);

        public void updateSeparator(int separatorState);

        /**
         * Surface mode changed
         * 
         * @param oldMode
         * @param newMode
         */
        public void updateSurfaceMode(int oldMode, int newMode, Object data, boolean isRender);

        public void updatePredictiveMode(int mode);

        public void onReload(ISurface currentSurface);

        public void resetBihuaFilterWindow();

        /**
         * When user click back key
         * 
         * @return is performed class observed
         */
        public boolean onBackKey();
        
        public void clearCachedLayouts(boolean onlyClearWizard);
    }
    
    public static interface IFastFilterListener {
        public void onEnableFastFilter(int fast, boolean enable);
    }

    /**
     * Committed text and key clicks leave the engine here; the HOME, END, handwriting and multitap
     * paths also use the InputConnection directly.
     */
    public static interface IInputCompleteListener {
        public void onInputString(String s, int type);

		public void onKeyClick(int keyCode, int inputType);
        
    }

    /**
     * False on no-keyboard, candidate-symbol and completion surfaces or without a surface; true
     * for Pinyin, Bihua and Korean elsewhere. When true and no candidate shows, commits skip
     * endComposition(), and processEvent() reports mode 2 instead of inline text.
     */
    public boolean inlineCompositionDisabled() {
        Language lang = getLanguage();
        ISurface surface = getCurrentSurface();

        if (surface != null) {
            if (surface.getType() == ISurface.SURFACE_TYPE_NOKEYBOARD ||
                    surface.getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL ||
                    surface.getType() == ISurface.SURFACE_TYPE_COMPLETION)
                return false;
            if (lang != null &&
                    (lang.getType() == Language.TYPE_CHS_PINYIN ||
                    lang.getType() == Language.TYPE_CHS_BIHUA ||
                    lang.getType() == Language.TYPE_KOREAN)
                    )
                return true;
        }

        return false;
    }

    /********** Voice Input **********/

    private VoiceInput mVoiceInput;
    private ImeRecognitionListenerStub mImeRecognitionListener;
    private SearchResult mVoiceInputResult = new SearchResult();
    private CandidateVoiceInputList mVoiceInputList = new CandidateVoiceInputList();
    /**
     * When true, recognition results fill the candidate view via mVoiceInputResult; new typing or
     * delete clears it.
     */
    private boolean isShowVoiceInput = false;

    /**
     * Commits a chosen voice result and dismisses the list.
     */
    public void InputVoiceWord(String word) {
        toClient(word);
        mVoiceInputResult.setInnerResult(null);
        isShowVoiceInput = false;
        fireCandidateCleared();
    }

    /**
     * Works only on the voice surface. The VoiceInput and listener stub are created once; the
     * callback shows non-empty results with the first one selected. The recognition view is
     * attached on every start, and a VerifyError is reported as unsupported.
     */
    public void startVoiceInput() {
        try {
            if (!Voice.isVoiceInputSupport()) {
                Toast.makeText(getContext(), R.string.vi_not_supported, Toast.LENGTH_SHORT).show();
                return;
            }

            if (getCurrentSurface().getType() == ISurface.SURFACE_TYPE_VOICE_INPUT) {
                if (mVoiceInput == null) {
                    setVoiceInput(new VoiceInput(getContext()));
                }

                if (mImeRecognitionListener == null) {
                    mImeRecognitionListener = new ImeRecognitionListenerStub();

                    mImeRecognitionListener.setRecognitionResultsListener(new OnRecognitionResultsListener() {

                        @Override
                        public void OnRecognitionResults(ImeRecognitionListener l,
                                Collection<String> Results) {
                            if (!Results.isEmpty()) {
                                // The flag is set before hasCandidate() runs so the voice results
                                // count as candidates.
                                Engine.this.isShowVoiceInput = true;
                                Engine.this.mVoiceInputList.setContent(Results);
                                Engine.this.mVoiceInputResult.setInnerResult(Engine.this
                                        .mVoiceInputList.getSearchResult());
                                Engine.this.mVoiceInputResult.doSearch();
                                Engine.this.mVoiceInputResult.setPageStart(0);
                                Engine.this.mVoiceInputResult.setDefaultCount(0);

                                if (Engine.this.hasCandidate()) {
                                    Engine.this.getInputMethodService().setCandidatesViewShown(true);
                                    Engine.this.fireCandidateChanged();
                                }
                                else {
                                    Engine.this.fireCandidateCleared();
                                }

                                Engine.this.processEvent();
                            }
                            else {
                                TLog.v(TLog.TYPE_LANGUAGE, "VoiceInput", "no results");
                            }
                        }
                    });
                }

                mImeRecognitionListener.setRecognitionView(mWidgetManager.getInputView()
                        .findViewById(R.id.vi_view));
                mImeRecognitionListener.startListening(mVoiceInput);
                
                Log.v("VoiceInput", "started");
            }
        } catch (VerifyError e) {
            Toast.makeText(getContext(), R.string.vi_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    public void setVoiceInput(VoiceInput mVoiceInput) {
        this.mVoiceInput = mVoiceInput;
    }

    public VoiceInput getVoiceInput() {
        return mVoiceInput;
    }
}
