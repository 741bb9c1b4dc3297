/*
 * Stores and serves the input method's user settings, backed by a SharedPreferences store. The
 * constructor loads preference key names and default values from app resources into static fields.
 * Each instance caches many settings in fields, and restoreAllKeys fills them from storage.
 * Setters write storage with a synchronous commit and update the cache; some getters read the
 * cache, others read storage on every call. Two static slots hold a main instance and a temporary
 * one, and getInstance returns the temporary one while the setup wizard reports itself active.
 * While the Engine is in temp surface mode, the layout, precise-mode and language setters change
 * only memory, and restoreTempSurface reloads those fields from storage.
 */
package com.daltedex.smartinput.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.wizard.WizardManager;

/**
 * Instances are reached through getInstance after initialize has run; the constructor is
 * protected, so outside the package and its subclasses new instances come only from the static
 * initializers.
 */
public class SettingsManager
{
	private static final int MAX_MIX_LANG = 3;

	/**
	 * Cached boolean settings: the constructor seeds them from the static defaults, and
	 * restoreAllKeys overwrites them with stored values. Their getters return the cache without
	 * touching storage.
	 */
	private boolean LargerFontCHN;
	private boolean MainKeyboardHandwriting;
	private boolean DefaultInput;
	private boolean KeyboardVoice;
	public boolean DEFAULT_PRESS_OUTSTAND;
	private boolean PressOutstand;
	public static boolean DEFAULT_PRESS_SHAKE;
	private boolean PressShake;
	private boolean AddSpace;
	private boolean MixLang;
	private boolean LockSurface;
	private boolean PreciseMode;
	private boolean AutoPunctuate;
	private boolean AutoShift;

	/**
	 * Language names for mixed input. They are stored under KEY_MIX_LANG1 and KEY_MIX_LANG2 and
	 * read back from this cache.
	 */
	private String MixLang1;
	private String MixLang2;
	/**
	 * In temp surface mode these two fields can differ from storage, because their setters skip
	 * saving in that mode; getLoadLanguage and getPreviousLanguage read them only in that mode.
	 */
	private String LoadLanguage;
	private String PreviousLanguage;
	
	public static String KEY_LANGUAGE;

	
	/**
	 * Preference key names. All that the constructor assigns come from string resources, so each
	 * stays null until the first instance is built, and any later construction overwrites them.
	 */
	public static String KEY_LANGUAGE_LOCALE;
	public static String KEY_POPUP;
	public static String KEY_KEYBOARD_VOICE;
	public static String KEY_PRESS_OUTSTAND;
	public static String KEY_PRESS_SHAKE;
	public static String KEY_ADD_SPACE;
	public static String KEY_MIX_LANG;
	public static String KEY_LOCK_SURFACE;
	public static String KEY_PRECISE_MODE;
	public static String KEY_AUTO_PUNCTUATE;
	public static String KEY_AUTO_SHIFT;
	public static String KEY_PREDICT_NEXY_WORD;
	public static String KEY_LARGER_FONT_CHN;
	public static String KEY_MAIN_KEYBOARD_HANDWRITING;
	public static String KEY_GBK_CHARS;
	public static String KEY_MIX_LANG1;
	public static String KEY_MIX_LANG2;
	public static String KEY_LOAD_LANGUAGE;
	public static String KEY_PREVIOUS_LANGUAGE;
	public static String KEY_LOAD_LANGUAGE_CH;
	public static String KEY_SHOW_HINT;
	public static String KEY_SOUND;
	public static String KEY_VIBRATE;
	public static String KEY_SENSOR;
	public static String KEY_CHS_GBK;
	public static String KEY_CHS_WHOLE_SENTENCE;
	public static String KEY_LOCK_SLIP_SURFACE;
	public static String KEY_BIHUA_FILTER;
	public static String KEY_BIHUA_FILTER_KEYBOARD;
	public static String KEY_ADVANCED_MODE;
	public static String KEY_HDKEYBOARD_PREDICTION;
	public static String KEY_SPELL_CHECK;
	public static String KEY_SLIDE_DOWN_SYMBOLS;
	public static String KEY_RELEVANT_WORDS;
	public static String KEY_ADAPTIVE_INPUT_LEARNING;
	public static String KEY_STROKE_COLOR;
	public static String KEY_STROKE_WIDTH;
	public static String KEY_RECOGNIZE_INTERVAL;
	public static String KEY_AMBIGUOUS_INPUT;
	public static String KEY_CHS_AMBIGIOUS_INPUT;
	public static String KEY_CHS_VERSION;
	public static String KEY_ENG_VERSION;
	public static String KEY_STROKE_VERSION;
	public static String KEY_WUBI_VERSION;

	/**
	 * Flags packed into the ambiguousinput bit set. Each is a distinct single bit, so any set of
	 * them can be combined with | and tested independently with &; for example, ZZH | LN gives
	 * 0x1100.
	 */
	public static int AMBIGUOUS_BIT_FH = 0x00000800;
	public static int AMBIGUOUS_BIT_SSH = 0x00000400;
	public static int AMBIGUOUS_BIT_CCH = 0x00000200;
	public static int AMBIGUOUS_BIT_ZZH = 0x00000100;
	public static int AMBIGUOUS_BIT_LN = 0x00001000;
	public static int AMBIGUOUS_BIT_RL = 0x00040000;
	public static int AMBIGUOUS_BIT_ANANG = 0x00002000;
	public static int AMBIGUOUS_BIT_ENENG = 0x00004000;
	public static int AMBIGUOUS_BIT_INING = 0x00008000;
	public static int AMBIGUOUS_BIT_IANIANG = 0x00010000;
	public static int AMBIGUOUS_BIT_UANUANG = 0x00020000;

	public static double KEYBOARD_SCALE = 1.2;
	
	/**
	 * Default values, filled by the constructor from integer and bool resources, with one literal.
	 * Like the keys, they are shared statics that each new instance rewrites.
	 */
	public static int DEFAULT_KEYBOARD_SIZE;
	public static int DEFAULT_CHS_KEYBOARD_LAYOUT;
	public static int DEFAULT_CHS_KEYBOARD_LAYOUT_LAND;
	public static int DEFAULT_ENG_KEYBOARD_LAYOUT;
	public static int DEFAULT_ENG_KEYBOARD_LAYOUT_LAND;
	public static boolean DEFAULT_WHOLE_SENTANCE_PREDICTION;
	public static boolean DEFAULT_FULL_KEYBOARD_MISTYPED_CORRECTION;
	public static boolean DEFAULT_WORD_EXTEND;
	public static boolean DEFAULT_LARGER_FONT_CHN;
	public static boolean DEFAULT_MAIN_KEYBOARD_HANDWRITING;
	public static boolean DEFAULT_DEFAULT_INPUT;
	public static boolean DEFAULT_KEYBOARD_VOICE;
	public static boolean DEFAULT_ADD_SPACE;
	public static boolean DEFAULT_MIX_LANG;
	public static boolean DEFAULT_LOCK_SURFACE;
	public static boolean DEFAULT_PRECISE_MODE;
	public static boolean DEFAULT_AUTO_PUNCTUATE;
	public static boolean DEFAULT_AUTO_SHIFT;
	public static String DEFAULT_MIX_LANG1;
	public static String DEFAULT_MIX_LANG2;
	public static String DEFAULT_LOAD_LANGUAGE;
	public static String DEFAULT_PREVIOUS_LANGUAGE;
	public static boolean DEFAULT_SOUND;
	public static boolean DEFAULT_VIBRATE;
	public static boolean DEFAULT_SENSOR;
	public static boolean DEFAULT_CHS_GBK;
	public static boolean DEFAULT_CHS_WHOLE_SENTENCE;
	public static boolean DEFAULT_LOCK_SLIP_SURFACE;
	public static boolean DEFAULT_POPUP;
	public static boolean DEFAULT_BIHUA_FILTER;
	public static boolean DEFAULT_BIHUA_FILTER_KEYBOARD;
	public static boolean DEFAULT_ADVANCED_MODE;
	public static boolean DEFAULT_HDKEYBOARD_PREDICTION;
	public static boolean DEFAULT_SPELL_CHECK;
	public static boolean DEFAULT_SLIDE_DOWN_SYMBOLS;
	public static boolean DEFAULT_RELEVANT_WORDS;
	public static boolean DEFAULT_ADAPTIVE_INPUT_LEARNING;
	public static int DEFAULT_STROKE_COLOR;
	public static int DEFAULT_STROKE_WIDTH;
	public static int DEFAULT_RECOGNIZE_INTERVAL;
	public static int DEFAULT_AMBIGUOUS_INPUT;
	public static int DEFAULT_CHS_VERSION;
	public static int DEFAULT_ENG_VERSION;
	public static int DEFAULT_STROKE_VERSION;
	public static int DEFAULT_WUBI_VERSION;
	public static boolean DEFAULT_SHOW_HINT;
	public static boolean DEFAULT_CHT_MODE;
	public static boolean DEFAULT_LANGUAGE_LOCALE;
	public static boolean DEFAULT_IME_STATUS;
	
	/**
	 * Keys for account strings; their getters fall back to an empty string when nothing is stored.
	 */
	public static String KEY_TOKEN;
	public static String KEY_USERNAME;
	public static String KEY_PASSWORD;

	public static String KEY_IME_STATUS;
	public static String KEY_CHT_MODE;

    private boolean showUpdate;
    public static String KEY_SHOW_UPDATE;
    public static boolean DEFAULT_SHOW_UPDATE;
    private int usingLangNum;
    private boolean showWizard;
    public static String KEY_SHOW_WIZARD;
    public static boolean DEFAULT_SHOW_WIZARD;
    private boolean showSymbolToast;
    public static String KEY_SHOW_SYMBOL_TOAST;
    public static boolean DEFAULT_SHOW_SYMBOL_TOAST;
    private boolean showFunctionBar;
    public static String KEY_SHOW_FUNCTION_BAR;
    public static boolean DEFAULT_SHOW_FUNCTION_BAR;
    public static String KEY_SPLCHECK_ADPINPTLRN_CTRL;
    public static boolean DEFAULT_SPLCHECK_ADPINPTLRN_CTRL;
    public static boolean DEFAULT_SUPER_FETCH;
    public static String KEY_SUPER_FETCH;

    /**
     * Keyboard size and four layout values, one per language group (Chinese or western) and per
     * orientation. In temp surface mode the layout fields can hold values that were never saved.
     */
    private int keyboardSize;
    private int keyboardLayoutChs;
    private int keyboardLayoutLandChs;
	private int keyboardLayoutEng;
    private int keyboardLayoutLandEng;
    public static String KEY_RESIZE_KEYBOARD;
    public static String KEY_CHS_RELAYOUT_KEYBOARD;
    public static String KEY_CHS_RELAYOUT_KEYBOARD_LAND;
	public static String KEY_ENG_RELAYOUT_KEYBOARD;
	public static String KEY_ENG_RELAYOUT_KEYBOARD_LAND;
	private boolean WholeSentancePrediction;
    public static String KEY_WHOLE_SENTANCE_PREDICTION;
    public static String KEY_CHN_ENG_MIX_INPUT;
	private boolean FullKeyboardMistypedCorrection;
	public static String KEY_FULL_KEYBOARD_MISTYPED_CORRECTION;
    private boolean WordExtend;
    public static String KEY_DEFAULT_INPUT;

    /**
     * Current symbol page. It is kept only in memory, starts at 0 and is never written to storage.
     */
    private int symbolPage = 0;

    private boolean showAllLanguage;
    public static String KEY_SHOW_ALL_LANGUAGE;
    public static boolean DEFAULT_SHOW_ALL_LANGUAGE;
    
    private boolean showDicManage;
    public static String KEY_DICTIONARY_MANAGEMENT;
    public static boolean DEFAULT_DICTIONARY_MANAGEMENT;
    
    private boolean showShareWithFriends;
    public static String KEY_SHARE;
    public static boolean DEFAULT_SHARE_WITH_FRIENDS;

	/**
	 * Handwriting stroke settings, an ambiguous-input bit set and data version numbers, each
	 * persisted under its own KEY_ constant by its setter.
	 */
	private int strokecolor;
	private int strokewidth;
	private int recognizeinterval;
	private int ambiguousinput;
	
	/**
	 * The constructor does not seed these, so they stay at Java's default of 0 until
	 * restoreAllKeys or a setter assigns them.
	 */
	private int chsVersion;
	private int engVersion;
	private int strokeVersion;
	private int wubiVersion;


	private boolean hdkeyboardpredict;
	private boolean spellcheck;
	private boolean slidedownsymbols;
	private boolean relevantwords;
	private boolean adaptiveinputlearing;
	private boolean splCheckAdptinputlrnCtrl;
	
	/**
	 * Main instance returned by getInstance whenever the wizard is not active.
	 */
	private static SettingsManager sInst = null;
	/**
	 * Builds the main instance and immediately loads every stored value. Until this has run, the
	 * static keys are null and getInstance returns null outside the wizard.
	 */
	public static void initialize(SharedPreferences prefs, Context context)
	{
		SettingsManager.sInst = new SettingsManager(prefs, context);
		sInst.restoreAllKeys();
	}

	/**
	 * Instance returned by getInstance while the wizard is active; it may be the same object as
	 * sInst.
	 */
	private static SettingsManager sInstTemp = null;
	/**
	 * Prepares the instance used during the wizard. Reading sInst.mPreferences requires initialize
	 * to have run first, since a null sInst makes the dereference throw NullPointerException.
	 */
	public static void initializeTemp(SharedPreferences prefs, Context context)
	{
		// When the wizard uses the same preferences object as the main instance, the main instance
		// is shared rather than duplicated, so changes made during the wizard show up in it
		// directly.
		if (prefs.equals(sInst.mPreferences))
		{
			SettingsManager.sInstTemp = sInst;
			return;
		}
		// A separate instance for different preferences. Constructing it also rewrites the shared
		// static keys and defaults from this context's resources.
		SettingsManager.sInstTemp = new SettingsManager(prefs, context);
		sInstTemp.restoreAllKeys();
	}

	/**
	 * Replaces the main instance with one built elsewhere, without calling restoreAllKeys; the
	 * caller decides whether its cache is loaded.
	 */
	public static void initialize(SettingsManager sm)
	{
		SettingsManager.sInst = sm;
	}

	/**
	 * The choice is made on every call, so a caller should not hold the result across a change in
	 * wizard state. If the wizard is active before initializeTemp has run, this returns null.
	 */
	public static SettingsManager getInstance()
	{
		return (WizardManager.getInst() != null && WizardManager.getInst().isActive()) ? sInstTemp : sInst;
	}

	/**
	 * Only the fields are set here; stored values are not read until restoreAllKeys. Keys and
	 * defaults go into statics first because the field seeding below reads those statics.
	 */
	protected SettingsManager(SharedPreferences prefs, Context context)
	{
		this.mPreferences = prefs;
		this.mContext = context;
		Resources res = mContext.getResources();

		// Key names come from resources, so renaming a key means changing the string resource;
		// changing it here would not rename the stored entry.
		KEY_RESIZE_KEYBOARD = res.getString(R.string.KEY_RESIZE_KEYBOARD);
		KEY_CHS_RELAYOUT_KEYBOARD = res.getString(R.string.KEY_CHS_RELAYOUT_KEYBOARD);
		KEY_CHS_RELAYOUT_KEYBOARD_LAND = res.getString(R.string.KEY_CHS_RELAYOUT_KEYBOARD_LAND);
		KEY_ENG_RELAYOUT_KEYBOARD = res.getString(R.string.KEY_ENG_RELAYOUT_KEYBOARD);
		KEY_ENG_RELAYOUT_KEYBOARD_LAND = res.getString(R.string.KEY_ENG_RELAYOUT_KEYBOARD_LAND);
		KEY_WHOLE_SENTANCE_PREDICTION = res.getString(R.string.KEY_WHOLE_SENTANCE_PREDICTION);
		KEY_CHN_ENG_MIX_INPUT = res.getString(R.string.KEY_CHN_ENG_MIX_INPUT);
		KEY_FULL_KEYBOARD_MISTYPED_CORRECTION = res.getString(R.string.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION);
		KEY_PREDICT_NEXY_WORD = res.getString(R.string.KEY_PREDICT_NEXY_WORD);
		KEY_LARGER_FONT_CHN = res.getString(R.string.KEY_LARGER_FONT_CHN);
		KEY_MAIN_KEYBOARD_HANDWRITING = res.getString(R.string.KEY_MAIN_KEYBOARD_HANDWRITING);
		KEY_CHS_GBK = res.getString(R.string.KEY_GBK_CHARS);
		KEY_DEFAULT_INPUT = res.getString(R.string.KEY_DEFAULT_INPUT);
		KEY_KEYBOARD_VOICE = res.getString(R.string.KEY_KEYBOARD_VOICE);
		KEY_PRESS_OUTSTAND = res.getString(R.string.KEY_PRESS_OUTSTAND);
		KEY_PRESS_SHAKE = res.getString(R.string.KEY_PRESS_SHAKE);
		KEY_ADD_SPACE = res.getString(R.string.KEY_ADD_SPACE);
		KEY_MIX_LANG = res.getString(R.string.KEY_MIX_LANG);
		KEY_LOCK_SURFACE = res.getString(R.string.KEY_LOCK_SURFACE);
		KEY_PRECISE_MODE = res.getString(R.string.KEY_PRECISE_MODE);
		KEY_AUTO_PUNCTUATE = res.getString(R.string.KEY_AUTO_PUNCTUATE);
		KEY_AUTO_SHIFT = res.getString(R.string.KEY_AUTO_SHIFT);
		KEY_MIX_LANG1 = res.getString(R.string.KEY_MIX_LANG1);
		KEY_MIX_LANG2 = res.getString(R.string.KEY_MIX_LANG2);
		KEY_LOAD_LANGUAGE = res.getString(R.string.KEY_LOAD_LANGUAGE);
		KEY_PREVIOUS_LANGUAGE = res.getString(R.string.KEY_PREVIOUS_LANGUAGE);
		KEY_LOAD_LANGUAGE_CH = res.getString(R.string.KEY_LOAD_LANGUAGE_CH);
		KEY_SOUND = res.getString(R.string.KEY_SOUND);
		KEY_VIBRATE = res.getString(R.string.KEY_VIBRATE);
		KEY_SENSOR = res.getString(R.string.KEY_SENSOR);
		KEY_LOCK_SLIP_SURFACE = res.getString(R.string.KEY_LOCK_SLIP_SURFACE);
		KEY_POPUP = res.getString(R.string.KEY_POPUP);
		KEY_BIHUA_FILTER = res.getString(R.string.KEY_BIHUA_FILTER);
		KEY_BIHUA_FILTER_KEYBOARD = res.getString(R.string.KEY_BIHUA_FILTER_KEYBOARD);
		KEY_ADVANCED_MODE = res.getString(R.string.KEY_ADVANCED_MODE);
		KEY_HDKEYBOARD_PREDICTION = res.getString(R.string.KEY_HDKEYBOARD_PREDICTION);
		KEY_SPELL_CHECK = res.getString(R.string.KEY_SPELL_CHECK);
		KEY_SLIDE_DOWN_SYMBOLS = res.getString(R.string.KEY_SLIDE_DOWN_SYMBOLS);
		KEY_RELEVANT_WORDS = res.getString(R.string.KEY_RELEVANT_WORDS);
		KEY_ADAPTIVE_INPUT_LEARNING = res.getString(R.string.KEY_ADAPTIVE_INPUT_LEARNING);
		KEY_STROKE_COLOR = res.getString(R.string.KEY_STROKE_COLOR);
		KEY_STROKE_WIDTH = res.getString(R.string.KEY_STROKE_WIDTH);
		KEY_RECOGNIZE_INTERVAL = res.getString(R.string.KEY_RECOGNIZE_INTERVAL);
		KEY_AMBIGUOUS_INPUT = res.getString(R.string.KEY_AMBIGUOUS_INPUT);
		KEY_CHS_VERSION = res.getString(R.string.KEY_CHS_VERSION);
		KEY_ENG_VERSION = res.getString(R.string.KEY_ENG_VERSION);
		KEY_STROKE_VERSION = res.getString(R.string.KEY_STROKE_VERSION);
		KEY_WUBI_VERSION = res.getString(R.string.KEY_WUBI_VERSION);
		KEY_SHOW_HINT = res.getString(R.string.KEY_SHOW_HINT);
		KEY_SHOW_WIZARD = res.getString(R.string.KEY_SHOW_WIZARD);
		KEY_SHOW_SYMBOL_TOAST = res.getString(R.string.KEY_SHOW_SYMBOL_TOAST);
		KEY_SHOW_FUNCTION_BAR = res.getString(R.string.KEY_SHOW_FUNCTION_BAR);
		KEY_SPLCHECK_ADPINPTLRN_CTRL = res.getString(R.string.KEY_SPLCHECK_ADPINPTLRN_CTRL);
		KEY_IME_STATUS = res.getString(R.string.KEY_IME_STATUS);
		KEY_CHT_MODE = res.getString(R.string.KEY_CHT_MODE);
		KEY_LANGUAGE_LOCALE = res.getString(R.string.KEY_LANGUAGE_LOCALE);
		KEY_SUPER_FETCH = res.getString(R.string.KEY_SUPER_FETCH);
		KEY_USERNAME = res.getString(R.string.KEY_USERNAME);
		KEY_PASSWORD = res.getString(R.string.KEY_PASSWORD);
		KEY_TOKEN = res.getString(R.string.KEY_TOKEN);
		
		// Defaults for the settings, read from the same resources.
		DEFAULT_KEYBOARD_SIZE = res.getInteger(R.integer.DEFAULT_KEYBOARD_SIZE);
		DEFAULT_CHS_KEYBOARD_LAYOUT = res.getInteger(R.integer.DEFAULT_CHS_KEYBOARD_LAYOUT);
		DEFAULT_CHS_KEYBOARD_LAYOUT_LAND = res.getInteger(R.integer.DEFAULT_CHS_KEYBOARD_LAYOUT_LAND);
		DEFAULT_ENG_KEYBOARD_LAYOUT = res.getInteger(R.integer.DEFAULT_ENG_KEYBOARD_LAYOUT);
		DEFAULT_ENG_KEYBOARD_LAYOUT_LAND = res.getInteger(R.integer.DEFAULT_ENG_KEYBOARD_LAYOUT_LAND);
		DEFAULT_WHOLE_SENTANCE_PREDICTION = res.getBoolean(R.bool.DEFAULT_WHOLE_SENTANCE_PREDICTION);
		DEFAULT_FULL_KEYBOARD_MISTYPED_CORRECTION = res.getBoolean(R.bool.DEFAULT_FULL_KEYBOARD_MISTYPED_CORRECTION);
		DEFAULT_WORD_EXTEND = res.getBoolean(R.bool.DEFAULT_WORD_EXTEND);
		DEFAULT_LARGER_FONT_CHN = res.getBoolean(R.bool.DEFAULT_LARGER_FONT_CHN);
		DEFAULT_MAIN_KEYBOARD_HANDWRITING = res.getBoolean(R.bool.DEFAULT_MAIN_KEYBOARD_HANDWRITING);
		DEFAULT_GBK_CHARS = res.getBoolean(R.bool.DEFAULT_GBK_CHARS);
		DEFAULT_DEFAULT_INPUT = res.getBoolean(R.bool.DEFAULT_DEFAULT_INPUT);
		DEFAULT_KEYBOARD_VOICE = res.getBoolean(R.bool.DEFAULT_KEYBOARD_VOICE);
		DEFAULT_PRESS_OUTSTAND = res.getBoolean(R.bool.DEFAULT_PRESS_OUTSTAND);
		DEFAULT_PRESS_SHAKE = res.getBoolean(R.bool.DEFAULT_PRESS_SHAKE);
		DEFAULT_ADD_SPACE = res.getBoolean(R.bool.DEFAULT_ADD_SPACE);
		DEFAULT_MIX_LANG = res.getBoolean(R.bool.DEFAULT_MIX_LANG);
		DEFAULT_LOCK_SURFACE = res.getBoolean(R.bool.DEFAULT_LOCK_SURFACE);
		DEFAULT_PRECISE_MODE = res.getBoolean(R.bool.DEFAULT_PRECISE_MODE);
		DEFAULT_AUTO_PUNCTUATE = res.getBoolean(R.bool.DEFAULT_AUTO_PUNCTUATE);
		DEFAULT_AUTO_SHIFT = res.getBoolean(R.bool.DEFAULT_AUTO_SHIFT);
		DEFAULT_MIX_LANG1 = res.getString(R.string.DEFAULT_MIX_LANG1);
		DEFAULT_MIX_LANG2 = res.getString(R.string.DEFAULT_MIX_LANG2);
		DEFAULT_LOAD_LANGUAGE = res.getString(R.string.DEFAULT_LOAD_LANGUAGE);
		DEFAULT_PREVIOUS_LANGUAGE = res.getString(R.string.DEFAULT_PREVIOUS_LANGUAGE);
		DEFAULT_SOUND = res.getBoolean(R.bool.DEFAULT_SOUND);
		DEFAULT_VIBRATE = res.getBoolean(R.bool.DEFAULT_VIBRATE);
		DEFAULT_SENSOR = res.getBoolean(R.bool.DEFAULT_SENSOR);
		DEFAULT_CHS_GBK = res.getBoolean(R.bool.DEFAULT_GBK);
		DEFAULT_CHS_WHOLE_SENTENCE = res.getBoolean(R.bool.DEFAULT_WHOLE_SENTENCE);
		DEFAULT_LOCK_SLIP_SURFACE = res.getBoolean(R.bool.DEFAULT_LOCK_SLIP_SURFACE);
		DEFAULT_POPUP = res.getBoolean(R.bool.DEFAULT_POPUP);
		DEFAULT_BIHUA_FILTER = res.getBoolean(R.bool.DEFAULT_BIHUA_FILTER);
		DEFAULT_BIHUA_FILTER_KEYBOARD = res.getBoolean(R.bool.DEFAULT_BIHUA_FILTER_KEYBOARD);
		DEFAULT_ADVANCED_MODE = res.getBoolean(R.bool.DEFAULT_ADVANCED_MODE);
		DEFAULT_HDKEYBOARD_PREDICTION = res.getBoolean(R.bool.DEFAULT_HDKEYBOARD_PREDICTION);
		DEFAULT_SPELL_CHECK = res.getBoolean(R.bool.DEFAULT_SPELL_CHECK);
		DEFAULT_SLIDE_DOWN_SYMBOLS = res.getBoolean(R.bool.DEFAULT_SLIDE_DOWN_SYMBOLS);
		DEFAULT_RELEVANT_WORDS = res.getBoolean(R.bool.DEFAULT_RELEVANT_WORDS);
		DEFAULT_ADAPTIVE_INPUT_LEARNING = res.getBoolean(R.bool.DEFAULT_ADAPTIVE_INPUT_LEARNING);
		// The stroke colour default is a literal here, while the other defaults come from
		// resources.
		DEFAULT_STROKE_COLOR = 0xFFFF0000;
		DEFAULT_STROKE_WIDTH = res.getInteger(R.integer.DEFAULT_STROKE_WIDTH);
		DEFAULT_RECOGNIZE_INTERVAL = res.getInteger(R.integer.DEFAULT_RECOGNIZE_INTERVAL);
		DEFAULT_AMBIGUOUS_INPUT = res.getInteger(R.integer.DEFAULT_AMBIGUOUS_INPUT);
		DEFAULT_CHS_VERSION = res.getInteger(R.integer.DEFAULT_CHS_VERSION);
		DEFAULT_ENG_VERSION = res.getInteger(R.integer.DEFAULT_ENG_VERSION);
		DEFAULT_STROKE_VERSION = res.getInteger(R.integer.DEFAULT_STROKE_VERSION);
		DEFAULT_WUBI_VERSION = res.getInteger(R.integer.DEFAULT_WUBI_VERSION);
		DEFAULT_SHOW_HINT = res.getBoolean(R.bool.DEFAULT_SHOW_HINT);
		DEFAULT_CHT_MODE = res.getBoolean(R.bool.DEFAULT_CHT_MODE);
		DEFAULT_LANGUAGE_LOCALE = res.getBoolean(R.bool.DEFAULT_LANGUAGE_LOCALE);
		DEFAULT_SPLCHECK_ADPINPTLRN_CTRL = res.getBoolean(R.bool.DEFAULT_SPLCHECK_ADPINPTLRN_CTRL);
		DEFAULT_IME_STATUS = res.getBoolean(R.bool.DEFAULT_IME_STATUS);
		DEFAULT_SHOW_ALL_LANGUAGE = res.getBoolean(R.bool.DEFAULT_SHOW_ALL_LANGUAGE);
		DEFAULT_DICTIONARY_MANAGEMENT = res.getBoolean(R.bool.DEFAULT_DICTIONARY_MANAGEMENT);
		DEFAULT_SHARE_WITH_FRIENDS = res.getBoolean(R.bool.DEFAULT_SHARE_WITH_FRIENDS);
        DEFAULT_SHOW_UPDATE = res.getBoolean(R.bool.DEFAULT_SHOW_UPDATE);
        DEFAULT_SHOW_SYMBOL_TOAST = res.getBoolean(R.bool.DEFAULT_SHOW_SYMBOL_TOAST);
        DEFAULT_SHOW_FUNCTION_BAR = res.getBoolean(R.bool.DEFAULT_SHOW_FUNCTION_BAR);
        DEFAULT_SHOW_WIZARD = res.getBoolean(R.bool.DEFAULT_SHOW_WIZARD);
        DEFAULT_SUPER_FETCH = res.getBoolean(R.bool.DEFAULT_SUPER_FETCH);
        
        // Seeds the caches from the defaults so that an instance returns sensible values even
        // before restoreAllKeys runs.
        keyboardSize = DEFAULT_KEYBOARD_SIZE;
    	keyboardLayoutChs = DEFAULT_CHS_KEYBOARD_LAYOUT;
    	keyboardLayoutLandChs = DEFAULT_CHS_KEYBOARD_LAYOUT_LAND; 
    	keyboardLayoutEng = DEFAULT_ENG_KEYBOARD_LAYOUT;
    	keyboardLayoutLandEng = DEFAULT_ENG_KEYBOARD_LAYOUT_LAND; 
    	WholeSentancePrediction = DEFAULT_WHOLE_SENTANCE_PREDICTION;
    	FullKeyboardMistypedCorrection = DEFAULT_FULL_KEYBOARD_MISTYPED_CORRECTION;
    	WordExtend = DEFAULT_WORD_EXTEND;
    	LargerFontCHN = DEFAULT_LARGER_FONT_CHN;
    	MainKeyboardHandwriting = DEFAULT_MAIN_KEYBOARD_HANDWRITING;
    	DefaultInput = DEFAULT_DEFAULT_INPUT;
    	KeyboardVoice = DEFAULT_KEYBOARD_VOICE;
    	PressOutstand = DEFAULT_PRESS_OUTSTAND;
    	PressShake = DEFAULT_PRESS_SHAKE;
    	AddSpace = DEFAULT_ADD_SPACE;
    	MixLang = DEFAULT_MIX_LANG;
    	LockSurface = DEFAULT_LOCK_SURFACE;
    	PreciseMode = DEFAULT_PRECISE_MODE;
    	AutoPunctuate = DEFAULT_AUTO_PUNCTUATE;
    	AutoShift = DEFAULT_AUTO_SHIFT;
    	MixLang1 = DEFAULT_MIX_LANG1;
    	MixLang2 = DEFAULT_MIX_LANG2;
    	LoadLanguage = DEFAULT_LOAD_LANGUAGE;
    	PreviousLanguage = DEFAULT_PREVIOUS_LANGUAGE;
    	Sound = DEFAULT_SOUND;
    	Vibrate = DEFAULT_VIBRATE;
    	Sensor = DEFAULT_SENSOR;
    	Chs_GBK = DEFAULT_CHS_GBK;
    	Chs_WholeSentence = DEFAULT_CHS_WHOLE_SENTENCE;
    	Chs_BihuaFilter = DEFAULT_BIHUA_FILTER;
    	Chs_BihuaFilterKeyboard = DEFAULT_BIHUA_FILTER_KEYBOARD;
    	hdkeyboardpredict = DEFAULT_HDKEYBOARD_PREDICTION;
    	spellcheck = DEFAULT_SPELL_CHECK;
    	slidedownsymbols = DEFAULT_SLIDE_DOWN_SYMBOLS;
    	relevantwords = DEFAULT_RELEVANT_WORDS;
    	adaptiveinputlearing = DEFAULT_ADAPTIVE_INPUT_LEARNING;
    	strokecolor = DEFAULT_STROKE_COLOR;
    	strokewidth = DEFAULT_STROKE_WIDTH;
    	recognizeinterval = DEFAULT_RECOGNIZE_INTERVAL;
    	ambiguousinput = DEFAULT_AMBIGUOUS_INPUT;
		showAllLanguage = DEFAULT_SHOW_ALL_LANGUAGE;
    	showDicManage = DEFAULT_DICTIONARY_MANAGEMENT;
    	showShareWithFriends = DEFAULT_SHARE_WITH_FRIENDS;
    	showUpdate = DEFAULT_SHOW_UPDATE;
    	showWizard = DEFAULT_SHOW_WIZARD;
        showSymbolToast = DEFAULT_SHOW_SYMBOL_TOAST;
        splCheckAdptinputlrnCtrl = DEFAULT_SPLCHECK_ADPINPTLRN_CTRL;
	}

	/**
	 * Used for resource lookups after construction, as in restoreAllKeys and the language getters.
	 */
	private Context mContext;

	/**
	 * Overwrites every cached field with its stored value, or with the default when the key is
	 * absent. Call it after construction and whenever storage may have changed under this
	 * instance.
	 */
	public void restoreAllKeys()
	{
		this.keyboardSize = RestoreKey(KEY_RESIZE_KEYBOARD, DEFAULT_KEYBOARD_SIZE);
		this.keyboardLayoutChs = RestoreKey(KEY_CHS_RELAYOUT_KEYBOARD, DEFAULT_CHS_KEYBOARD_LAYOUT);
		this.keyboardLayoutLandChs = RestoreKey(KEY_CHS_RELAYOUT_KEYBOARD_LAND, DEFAULT_CHS_KEYBOARD_LAYOUT_LAND);
		this.keyboardLayoutEng = RestoreKey(KEY_ENG_RELAYOUT_KEYBOARD, DEFAULT_ENG_KEYBOARD_LAYOUT);
		this.keyboardLayoutLandEng = RestoreKey(KEY_ENG_RELAYOUT_KEYBOARD_LAND, DEFAULT_ENG_KEYBOARD_LAYOUT_LAND);
		this.WholeSentancePrediction = RestoreKey(KEY_WHOLE_SENTANCE_PREDICTION, DEFAULT_WHOLE_SENTANCE_PREDICTION);
		this.FullKeyboardMistypedCorrection = RestoreKey(KEY_FULL_KEYBOARD_MISTYPED_CORRECTION, DEFAULT_FULL_KEYBOARD_MISTYPED_CORRECTION);
		this.WordExtend = RestoreKey(KEY_PREDICT_NEXY_WORD, DEFAULT_WORD_EXTEND);
		this.LargerFontCHN = RestoreKey(KEY_LARGER_FONT_CHN, DEFAULT_LARGER_FONT_CHN);
		this.MainKeyboardHandwriting = RestoreKey(KEY_MAIN_KEYBOARD_HANDWRITING, DEFAULT_MAIN_KEYBOARD_HANDWRITING);
		this.DefaultInput = RestoreKey(KEY_DEFAULT_INPUT, DEFAULT_DEFAULT_INPUT);
		this.KeyboardVoice = RestoreKey(KEY_KEYBOARD_VOICE, DEFAULT_KEYBOARD_VOICE);
		this.PressOutstand = RestoreKey(KEY_PRESS_OUTSTAND, DEFAULT_PRESS_OUTSTAND);
		this.PressShake = RestoreKey(KEY_PRESS_SHAKE, DEFAULT_PRESS_SHAKE);
		this.PreciseMode = RestoreKey(KEY_PRECISE_MODE, DEFAULT_PRECISE_MODE);
		this.AutoPunctuate = RestoreKey(KEY_AUTO_PUNCTUATE, DEFAULT_AUTO_PUNCTUATE);
		this.AddSpace = RestoreKey(KEY_ADD_SPACE, DEFAULT_ADD_SPACE);
		this.MixLang = RestoreKey(KEY_MIX_LANG, DEFAULT_MIX_LANG);
		this.LockSurface = RestoreKey(KEY_LOCK_SURFACE, DEFAULT_LOCK_SURFACE);
		this.Sound = RestoreKey(KEY_SOUND, DEFAULT_SOUND);
		this.Vibrate = RestoreKey(KEY_VIBRATE, DEFAULT_VIBRATE);
		this.Sensor = RestoreKey(KEY_SENSOR, DEFAULT_SENSOR);
		this.Chs_GBK = RestoreKey(KEY_CHS_GBK, DEFAULT_CHS_GBK);
		this.Chs_WholeSentence = RestoreKey(KEY_CHS_WHOLE_SENTENCE, DEFAULT_CHS_WHOLE_SENTENCE);
		this.Chs_BihuaFilter = RestoreKey(KEY_BIHUA_FILTER, DEFAULT_BIHUA_FILTER);
		this.Chs_BihuaFilterKeyboard = RestoreKey(KEY_BIHUA_FILTER_KEYBOARD, DEFAULT_BIHUA_FILTER_KEYBOARD);
		this.MixLang1 = RestoreKey(KEY_MIX_LANG1, DEFAULT_MIX_LANG1);
		this.MixLang2 = RestoreKey(KEY_MIX_LANG2, DEFAULT_MIX_LANG2);
		this.hdkeyboardpredict = RestoreKey(KEY_HDKEYBOARD_PREDICTION, DEFAULT_HDKEYBOARD_PREDICTION);
		this.spellcheck = RestoreKey(KEY_SPELL_CHECK, DEFAULT_SPELL_CHECK);
		this.slidedownsymbols = RestoreKey(KEY_SLIDE_DOWN_SYMBOLS, DEFAULT_SLIDE_DOWN_SYMBOLS);
		this.relevantwords = RestoreKey(KEY_RELEVANT_WORDS, DEFAULT_RELEVANT_WORDS);
		this.adaptiveinputlearing = RestoreKey(KEY_ADAPTIVE_INPUT_LEARNING, DEFAULT_ADAPTIVE_INPUT_LEARNING);
		this.strokecolor = RestoreKey(KEY_STROKE_COLOR, DEFAULT_STROKE_COLOR);
		this.strokewidth = RestoreKey(KEY_STROKE_WIDTH, DEFAULT_STROKE_WIDTH);
		this.recognizeinterval = RestoreKey(KEY_RECOGNIZE_INTERVAL, DEFAULT_RECOGNIZE_INTERVAL);
		this.ambiguousinput = RestoreKey(KEY_AMBIGUOUS_INPUT, DEFAULT_AMBIGUOUS_INPUT);
		this.chsVersion = RestoreKey(KEY_CHS_VERSION, DEFAULT_CHS_VERSION);
		this.engVersion = RestoreKey(KEY_ENG_VERSION, DEFAULT_ENG_VERSION);
		this.strokeVersion = RestoreKey(KEY_STROKE_VERSION, DEFAULT_STROKE_VERSION);
		this.wubiVersion = RestoreKey(KEY_WUBI_VERSION, DEFAULT_WUBI_VERSION);
		this.showAllLanguage = RestoreKey(KEY_SHOW_ALL_LANGUAGE, DEFAULT_SHOW_ALL_LANGUAGE);
		this.showDicManage = RestoreKey(KEY_DICTIONARY_MANAGEMENT, DEFAULT_DICTIONARY_MANAGEMENT);
		this.showShareWithFriends = RestoreKey(KEY_SHARE, DEFAULT_SHARE_WITH_FRIENDS);
		this.showUpdate = RestoreKey(KEY_SHOW_UPDATE, DEFAULT_SHOW_UPDATE);
		this.showWizard = RestoreKey(KEY_SHOW_WIZARD, DEFAULT_SHOW_WIZARD);
        this.showSymbolToast = RestoreKey(KEY_SHOW_SYMBOL_TOAST, DEFAULT_SHOW_SYMBOL_TOAST);
        this.showFunctionBar = RestoreKey(KEY_SHOW_FUNCTION_BAR, DEFAULT_SHOW_FUNCTION_BAR);
        this.splCheckAdptinputlrnCtrl = RestoreKey(KEY_SPLCHECK_ADPINPTLRN_CTRL,DEFAULT_SPLCHECK_ADPINPTLRN_CTRL);
        // These two defaults are read again from resources instead of from the static copies; the
        // resource entries are the same ones the constructor used.
        this.LoadLanguage = RestoreKey(KEY_LOAD_LANGUAGE,  mContext.getResources().getString(R.string.DEFAULT_LOAD_LANGUAGE));
        this.PreviousLanguage = RestoreKey(KEY_PREVIOUS_LANGUAGE, mContext.getResources().getString(R.string.DEFAULT_PREVIOUS_LANGUAGE));
	}

    /**
     * Reloads only the fields whose setters skip saving in temp surface mode, which throws away
     * any unsaved temporary layout, precise-mode or language choices and returns them to the
     * stored values.
     */
    public void restoreTempSurface(){
        this.keyboardLayoutChs = RestoreKey(KEY_CHS_RELAYOUT_KEYBOARD, DEFAULT_CHS_KEYBOARD_LAYOUT);
        this.keyboardLayoutLandChs = RestoreKey(KEY_CHS_RELAYOUT_KEYBOARD_LAND, DEFAULT_CHS_KEYBOARD_LAYOUT_LAND);
        this.keyboardLayoutEng = RestoreKey(KEY_ENG_RELAYOUT_KEYBOARD, DEFAULT_ENG_KEYBOARD_LAYOUT);
        this.keyboardLayoutLandEng = RestoreKey(KEY_ENG_RELAYOUT_KEYBOARD_LAND, DEFAULT_ENG_KEYBOARD_LAYOUT_LAND);
        this.PreciseMode = RestoreKey(KEY_PRECISE_MODE, DEFAULT_PRECISE_MODE);
        this.LoadLanguage = RestoreKey(KEY_LOAD_LANGUAGE,  mContext.getResources().getString(R.string.DEFAULT_LOAD_LANGUAGE));
        this.PreviousLanguage = RestoreKey(KEY_PREVIOUS_LANGUAGE, mContext.getResources().getString(R.string.DEFAULT_PREVIOUS_LANGUAGE));
    }

	/**
	 * Backing store for every read and write. initializeTemp compares it to decide whether the
	 * main instance can be reused.
	 */
	private SharedPreferences mPreferences;

	/**
	 * RestoreKey overloads return the stored value, or defaultData when the key is absent.
	 * SharedPreferences throws ClassCastException if the key holds a value of another type.
	 */
	private int RestoreKey(String key, int defaultData)
	{
		return mPreferences.getInt(key, defaultData);
	}

	private boolean RestoreKey(String key, boolean defaultData)
	{
		return mPreferences.getBoolean(key, defaultData);
	}

	private String RestoreKey(String key, String defaultData)
	{
		return mPreferences.getString(key, defaultData);
	}

	/**
	 * SaveKey overloads open a fresh editor for each value, so each setter call is its own write.
	 */
	private void SaveKey(String key, int data)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, data);
		// commit writes to storage synchronously before returning, so a later RestoreKey on the
		// same preferences sees the value. Its boolean result is not examined.
		editor.commit();
	}

	private void SaveKey(String key, boolean data)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, data);
		editor.commit();
	}

	private void SaveKey(String key, String data)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, data);
		editor.commit();
	}

	/**
	 * Persists first, then updates the cache; getKeyboardSize returns only the cache.
	 */
	public void setKeyboardSize(int keyboardSize)
	{
		SaveKey(KEY_RESIZE_KEYBOARD, keyboardSize);
		this.keyboardSize = keyboardSize;
	}

	public int getKeyboardSize()
	{
		return keyboardSize;
	}

	/**
	 * Routes a layout to one of the four slots from the current language and orientation. Pinyin
	 * and Zhuyin use the Chinese slots, and western-category languages use the English slots. With
	 * no language, or one in neither group, nothing changes. Unlike getKeyboardLayout, this does
	 * not check Engine.isInitialized before calling Engine.getInst.
	 */
	public void setKeyboardLayout(int keyboardLayout)
	{
		if(Engine.getInst().getLanguage() != null)
		{
			// The type check comes before the category check, so a language matching both would be
			// treated as Chinese.
			if(Engine.getInst().getLanguage().getType()==Language.TYPE_CHS_PINYIN || Engine.getInst().getLanguage().getType()==Language.TYPE_CHT_ZHUYIN)
			{
				// Any orientation other than landscape, including undefined, counts as portrait.
				if(Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					setChsKeyboardLayoutLand(keyboardLayout);
				}
				else
				{
					setChsKeyboardLayoutPortrait(keyboardLayout);
				}
			}
			else if(Engine.getInst().getLanguage().getCategory()==Language.CATEGORY_WESTERN)
			{
				if(Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					setEngKeyboardLayoutLand(keyboardLayout);
				}
				else
				{
					setEngKeyboardLayoutPortrait(keyboardLayout);
				}
			}
		}
	}

	/**
	 * Four per-slot setters follow. Each writes storage unless the Engine exists and is in temp
	 * surface mode, and updates the field in every case. A temporary layout therefore lives only
	 * in memory until restoreTempSurface or restoreAllKeys replaces it.
	 */
	public void setChsKeyboardLayoutPortrait(int keyboardLayout)
	{
		if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
			SaveKey(KEY_CHS_RELAYOUT_KEYBOARD, keyboardLayout);
		this.keyboardLayoutChs = keyboardLayout;
	}

	public void setChsKeyboardLayoutLand(int keyboardLayout)
	{
		if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
			SaveKey(KEY_CHS_RELAYOUT_KEYBOARD_LAND, keyboardLayout);
		this.keyboardLayoutLandChs = keyboardLayout;
	}
	
	public void setEngKeyboardLayoutPortrait(int keyboardLayout)
	{
		if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
			SaveKey(KEY_ENG_RELAYOUT_KEYBOARD, keyboardLayout);
		this.keyboardLayoutEng = keyboardLayout;
	}

	public void setEngKeyboardLayoutLand(int keyboardLayout)
	{
		if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
			SaveKey(KEY_ENG_RELAYOUT_KEYBOARD_LAND, keyboardLayout);
		this.keyboardLayoutLandEng = keyboardLayout;
	}
	
	/**
	 * Same as getKeyboardLayout(false): returns the in-memory value, which may be temporary.
	 */
	public int getKeyboardLayout()
	{
		return getKeyboardLayout(false);
	}
	
	/**
	 * Mirrors setKeyboardLayout's routing. notTemp true reads the saved value from storage and
	 * ignores any temporary layout; false returns the cached field. It returns 0 when the Engine
	 * is not initialized, no language is loaded, or the language is in neither group, so callers
	 * must treat 0 as a possible result.
	 */
	public int getKeyboardLayout(boolean notTemp)
	{
		if(Engine.isInitialized() && Engine.getInst().getLanguage() != null)
		{
			if(Engine.getInst().getLanguage().getType()==Language.TYPE_CHS_PINYIN || Engine.getInst().getLanguage().getType()==Language.TYPE_CHT_ZHUYIN)
			{
				if(Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					return getChsKeyboardLayoutLand(notTemp);
				}
				else
				{
					return getChsKeyboardLayoutPortrait(notTemp);
				}
			}
			else if(Engine.getInst().getLanguage().getCategory()==Language.CATEGORY_WESTERN)
			{
				if(Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					return getEngKeyboardLayoutLand(notTemp);
				}
				else
				{
					return getEngKeyboardLayoutPortrait(notTemp);
				}
			}
			else
			return 0;
		}
		else
			return 0;
	}
	
	/**
	 * For example, after a temp-mode setChsKeyboardLayoutPortrait(2) with 1 stored, passing true
	 * returns 1 and passing false returns 2.
	 */
	public int getChsKeyboardLayoutPortrait(boolean notTemp)
	{
		return notTemp ? RestoreKey(KEY_CHS_RELAYOUT_KEYBOARD, DEFAULT_CHS_KEYBOARD_LAYOUT) : keyboardLayoutChs ;
	}
	
	public int getChsKeyboardLayoutLand(boolean notTemp)
	{
		return notTemp ? RestoreKey(KEY_CHS_RELAYOUT_KEYBOARD_LAND, DEFAULT_CHS_KEYBOARD_LAYOUT_LAND) : keyboardLayoutLandChs ;
	}

	public int getEngKeyboardLayoutPortrait(boolean notTemp)
	{
		return notTemp ? RestoreKey(KEY_ENG_RELAYOUT_KEYBOARD, DEFAULT_ENG_KEYBOARD_LAYOUT) : keyboardLayoutEng ;
	}
	
	public int getEngKeyboardLayoutLand(boolean notTemp)
	{
		return notTemp ? RestoreKey(KEY_ENG_RELAYOUT_KEYBOARD_LAND, DEFAULT_ENG_KEYBOARD_LAYOUT_LAND) : keyboardLayoutLandEng ;
	}

	/**
	 * The no-argument getters always return the cache, which is the same as passing false.
	 */
	public int getChsKeyboardLayoutPortrait()
	{
		return this.keyboardLayoutChs;
	}

	public int getChsKeyboardLayoutLand()
	{
		return this.keyboardLayoutLandChs;
	}
	
	public int getEngKeyboardLayoutPortrait()
	{
		return this.keyboardLayoutEng;
	}

	public int getEngKeyboardLayoutLand()
	{
		return this.keyboardLayoutLandEng;
	}

	/**
	 * Persists first, then updates the cache; isWholeSentencePrediction reads only the field, so a
	 * change made through another instance is seen here only after restoreAllKeys.
	 */
	public void setWholeSentencePrediction(boolean wholeSentancePrediction)
	{
		SaveKey(KEY_WHOLE_SENTANCE_PREDICTION, wholeSentancePrediction);
		this.WholeSentancePrediction = wholeSentancePrediction;
	}

	public boolean isWholeSentencePrediction()
	{
		return WholeSentancePrediction;
	}

	public void setFullKeyboardMistypedCorrection(boolean fullKeyboardMistypedCorrection)
	{
		SaveKey(KEY_FULL_KEYBOARD_MISTYPED_CORRECTION, fullKeyboardMistypedCorrection);
		this.FullKeyboardMistypedCorrection = fullKeyboardMistypedCorrection;
	}

	public boolean isFullKeyboardMistypedCorrection()
	{
		return FullKeyboardMistypedCorrection;
	}

	/**
	 * Stored under KEY_PREDICT_NEXY_WORD, the same key restoreAllKeys uses for WordExtend.
	 */
	public void setWordExtend(boolean wordExtend)
	{
		SaveKey(KEY_PREDICT_NEXY_WORD, wordExtend);
		this.WordExtend = wordExtend;
	}

	public boolean isWordExtend()
	{
		return WordExtend;
	}

	public void setLargerFontCHN(boolean largerFontCHN)
	{
		SaveKey(KEY_LARGER_FONT_CHN, largerFontCHN);
		this.LargerFontCHN = largerFontCHN;
	}

	public boolean isLargerFontCHN()
	{
		return LargerFontCHN;
	}

	public void setMainKeyboardHandwriting(boolean mainKeyboardHandwriting)
	{
		SaveKey(KEY_MAIN_KEYBOARD_HANDWRITING, mainKeyboardHandwriting);
		this.MainKeyboardHandwriting = mainKeyboardHandwriting;
	}

	public boolean isMainKeyboardHandwriting()
	{
		return MainKeyboardHandwriting;
	}

	/**
	 * Package-private, so only classes in this package can read or change this setting.
	 */
	void setDefaultInput(boolean defaultInput)
	{
		SaveKey(KEY_DEFAULT_INPUT, defaultInput);
		this.DefaultInput = defaultInput;
	}

	boolean isDefaultInput()
	{
		return DefaultInput;
	}

	public void setKeyboardVoice(boolean keyboardVoice)
	{
		SaveKey(KEY_KEYBOARD_VOICE, keyboardVoice);
		this.KeyboardVoice = keyboardVoice;
	}

	public boolean isKeyboardVoice()
	{
		return KeyboardVoice;
	}

	public void setPressOutstand(boolean pressOutstand)
	{
		SaveKey(KEY_PRESS_OUTSTAND, pressOutstand);
		this.PressOutstand = pressOutstand;
	}

	public boolean isPressOutstand()
	{
		return PressOutstand;
	}

	public void setPressShake(boolean pressShake)
	{
		SaveKey(KEY_PRESS_SHAKE, pressShake);
		this.PressShake = pressShake;
	}

	public boolean isPressShake()
	{
		return PressShake;
	}

	public void setAddSpace(boolean addSpace)
	{
		SaveKey(KEY_ADD_SPACE, addSpace);
		this.AddSpace = addSpace;
	}

	public boolean isAddSpace()
	{
		return AddSpace;
	}

	public void setMixLang(boolean mixLang)
	{
		SaveKey(KEY_MIX_LANG, mixLang);
		this.MixLang = mixLang;
	}

	public boolean isMixLang()
	{
		return MixLang;
	}

	public void setLockSurface(boolean lockSurface)
	{
		SaveKey(KEY_LOCK_SURFACE, lockSurface);
		this.LockSurface = lockSurface;
	}

	public boolean isLockSurface()
	{
		return LockSurface;
	}

	/**
	 * Follows the same temp surface rule as the layout setters, and restoreTempSurface also
	 * reloads this value.
	 */
	public void setPreciseMode(boolean preciseMode)
	{
		if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
			SaveKey(KEY_PRECISE_MODE, preciseMode);
		this.PreciseMode = preciseMode;
	}

	public boolean isPreciseMode()
	{
		return PreciseMode;
	}

	public void setAutoPunctuate(boolean autoPunctuate)
	{
		SaveKey(KEY_AUTO_PUNCTUATE, autoPunctuate);
		this.AutoPunctuate = autoPunctuate;
	}

	/**
	 * Reads storage on every call, not the AutoPunctuate field that setAutoPunctuate also updates,
	 * so it reflects any instance's writes to the same preferences.
	 */
	public boolean isAutoPunctuate()
	{
		return RestoreKey(KEY_AUTO_PUNCTUATE, DEFAULT_AUTO_PUNCTUATE);
	}

	/**
	 * Saves the name as given; a null name is passed straight to putString.
	 */
	public void setMixLang1(String langName)
	{
		SaveKey(KEY_MIX_LANG1, langName);
		this.MixLang1 = langName;
	}

	public void setMixLang2(String langName)
	{
		SaveKey(KEY_MIX_LANG2, langName);
		this.MixLang2 = langName;
	}

	public String getMixLang1()
	{
		return this.MixLang1;
	}

	public String getMixLang2()
	{
		return this.MixLang2;
	}

	/**
	 * In temp surface mode only the field changes, so the stored language stays as it was and can
	 * be brought back by restoreTempSurface.
	 */
	public void setLoadLanguage(String langName)
	{
		if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
			SaveKey(KEY_LOAD_LANGUAGE, langName);
		this.LoadLanguage = langName;
	}

    /**
     * Outside temp surface mode this reads storage instead of the field, so it returns what was
     * last saved even if the cache is stale. In temp mode it returns the possibly unsaved field.
     */
    public String getLoadLanguage()
    {
        if( Engine.isInitialized() && Engine.getInst().isTempSurfaceMode() )
            return this.LoadLanguage;
        return RestoreKey(KEY_LOAD_LANGUAGE, mContext.getResources().getString(R.string.DEFAULT_LOAD_LANGUAGE));
    }

    /**
     * Uses the same temp surface rule as setLoadLanguage.
     */
    public void setPreviousLanguage(String langName)
    {
        if( !Engine.isInitialized() || !Engine.getInst().isTempSurfaceMode() )
            SaveKey(KEY_PREVIOUS_LANGUAGE, langName);
        this.PreviousLanguage = langName;
    }

    /**
     * Same source selection as getLoadLanguage: the field in temp surface mode, storage otherwise.
     */
    public String getPreviousLanguage()
    {
        if( Engine.isInitialized() && Engine.getInst().isTempSurfaceMode() )
            return this.PreviousLanguage;
        return RestoreKey(KEY_PREVIOUS_LANGUAGE,  mContext.getResources().getString(R.string.DEFAULT_PREVIOUS_LANGUAGE));
    }

	/**
	 * Settings from here on that have no cached field are written by their setter and read back
	 * from storage by their getter on every call.
	 */
	public void setShowHint(boolean isShown)
	{
		SaveKey(KEY_SHOW_HINT, isShown);
	}

	/**
	 * The default is read from resources on each call instead of from the static
	 * DEFAULT_SHOW_HINT.
	 */
	public boolean isShowHint()
	{
		return RestoreKey(KEY_SHOW_HINT, mContext.getResources().getBoolean(R.bool.DEFAULT_SHOW_HINT));
	}

	/**
	 * Decides whether a language is enabled, using the language name itself as the preference key.
	 * If a hardware keyboard is exposed and the language pack reports no hardware keyboard
	 * support, the answer is false whatever is stored. Otherwise the stored value wins, and when
	 * nothing is stored the default comes from a bool resource, or is true if no such resource
	 * exists.
	 */
	public boolean isUsingLanguage(String langName, Resources res)
	{
        boolean using = false;
        // With a hardware keyboard out, languages lacking hardware keyboard support are off.
        if(res.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO && !AllLanguagePacks.getSupportHardKeyboradFromId(langName))
        {
            using = false;
        }
        else {
            // Resource names cannot contain '/', so a name such as a/b is looked up as resource
            // a_b, while the stored key keeps the original a/b.
            String resName = langName.replace('/', '_');
            // getIdentifier returns 0 when no bool resource has that name in the given package.
            int id = res.getIdentifier(resName, "bool", "com.daltedex.smartinput");
            // Languages without a matching resource count as enabled by default.
            boolean defaultValue = true;
            if (id != 0) {
                defaultValue = res.getBoolean(id);
            }
            using = RestoreKey(langName, defaultValue);
        }

        return using;
	}

	/**
	 * Writes under the raw language name, the key that isUsingLanguage reads. The
	 * hardware-keyboard check in isUsingLanguage can still make it report false.
	 */
	public void setUsingLanguage(String langName, boolean using)
	{
		SaveKey(langName, using);
	}

    /**
     * The symbol page is in-memory only; a new instance starts at page 0.
     */
    public int getSymbolPage() {
        return symbolPage;
    }

    public void setSymbolPage(int symbolPage) {
        this.symbolPage = symbolPage;
    }

	private String LoadLanguageCH;

	public void setAutoShift(boolean autoShift)
	{
		SaveKey(KEY_AUTO_SHIFT, autoShift);
		this.AutoShift = autoShift;
	}

	public boolean isAutoShift()
	{
		return AutoShift;
	}

	/**
	 * Cached feedback settings, seeded by the constructor and reloaded by restoreAllKeys.
	 */
	private boolean Sound;
	private boolean Vibrate;

	public void setSound(boolean sound)
	{
		SaveKey(KEY_SOUND, sound);
		this.Sound = sound;
	}

	public boolean isSound()
	{
		return Sound;
	}

	public void setVibrate(boolean vibrate)
	{
		SaveKey(KEY_VIBRATE, vibrate);
		this.Vibrate = vibrate;
	}

	public boolean isVibrate()
	{
		return Vibrate;
	}

	private boolean Sensor;

	public void setSensor(boolean sensor)
	{
		SaveKey(KEY_SENSOR, sensor);
		this.Sensor = sensor;
	}

	public boolean isSensor()
	{
		return Sensor;
	}

	/**
	 * Assigned by the constructor from the same resource family as DEFAULT_CHS_GBK, but from a
	 * different resource entry.
	 */
	public static boolean DEFAULT_GBK_CHARS;

	private boolean Chs_GBK;
	private boolean Chs_WholeSentence;

	/**
	 * Stored under KEY_CHS_GBK, which the constructor fills from the KEY_GBK_CHARS resource.
	 */
	public void setGBK(boolean GBK)
	{
		SaveKey(KEY_CHS_GBK, GBK);
		this.Chs_GBK = GBK;
	}

	public boolean isGBK()
	{
		return Chs_GBK;
	}

	/**
	 * This setting and the popup setting below are read from storage on every call and have no
	 * cache.
	 */
	public boolean isLockSlipSurface()
	{
		return RestoreKey(KEY_LOCK_SLIP_SURFACE, DEFAULT_LOCK_SLIP_SURFACE);
	}

	public void setLockSlipSurface(boolean isLock)
	{
		SaveKey(KEY_LOCK_SLIP_SURFACE, isLock);
	}

	public boolean isPopup()
	{
		return RestoreKey(KEY_POPUP, DEFAULT_POPUP);
	}

	/**
	 * The parameter name aside, this stores the popup setting under KEY_POPUP.
	 */
	public void setPopup(boolean isLock)
	{
		SaveKey(KEY_POPUP, isLock);
	}
	
   /**
    * The stroke-filter getters read storage directly; the Chs_ fields are filled by the
    * constructor and restoreAllKeys but not read by these accessors.
    */
   private boolean Chs_BihuaFilter;
   public boolean isBihuaFilter() {
       return RestoreKey(KEY_BIHUA_FILTER, DEFAULT_BIHUA_FILTER);
   }
   public void setBihuaFilter(boolean bihuaFilter) {
       SaveKey(KEY_BIHUA_FILTER, bihuaFilter);
   }
   
   private boolean Chs_BihuaFilterKeyboard;
   public boolean isBihuaFilterKeyboard() {
       return RestoreKey(KEY_BIHUA_FILTER_KEYBOARD, DEFAULT_BIHUA_FILTER_KEYBOARD);
   }
   public void setBihuaFilterKeyboard(boolean bihuaFilterKeyboard) {
       SaveKey(KEY_BIHUA_FILTER_KEYBOARD, bihuaFilterKeyboard);
   }
   
   /**
    * Advanced mode has no cached field; both accessors go straight to storage.
    */
   public boolean isAdvancedMode() {
       return RestoreKey(KEY_ADVANCED_MODE, DEFAULT_ADVANCED_MODE);
   }
   public void setAdvancedMode(boolean mode) {
       SaveKey(KEY_ADVANCED_MODE, mode);
   }
   
   /**
    * Cached settings: each setter saves and then updates the field, and each getter returns the
    * field.
    */
   public boolean isHdkeyboardpredict() {
	   return hdkeyboardpredict;
   }

   public void setHdkeyboardpredict(boolean hdkeyboardpredict) {
	   SaveKey(KEY_HDKEYBOARD_PREDICTION, hdkeyboardpredict);
	   this.hdkeyboardpredict = hdkeyboardpredict;
   }

   public boolean isSpellcheck() {
	   return spellcheck;
   }

   public void setSpellcheck(boolean spellcheck) {
	   SaveKey(KEY_SPELL_CHECK, spellcheck);
	   this.spellcheck = spellcheck;
   }

   public boolean isRelevantwords() {
	   return relevantwords;
   }

   public void setRelevantwords(boolean relevantwords) {
	   SaveKey(KEY_RELEVANT_WORDS, relevantwords);
	   this.relevantwords = relevantwords;
   }

   public boolean isAdaptiveinputlearing() {
	   return adaptiveinputlearing;
   }

   public void setAdaptiveinputlearing(boolean adaptiveinputlearing) {
	   SaveKey(KEY_ADAPTIVE_INPUT_LEARNING, adaptiveinputlearing);
	   this.adaptiveinputlearing = adaptiveinputlearing;
   }
   
   /**
    * Stroke colour, recognition interval and stroke width are plain ints, saved as given with no
    * range check here.
    */
   public int getStrokecolor() {
	   return strokecolor;
   }
   
   public void setStrokecolor(int strokecolor) {
	   SaveKey(KEY_STROKE_COLOR, strokecolor);
	   this.strokecolor = strokecolor;
   }
   
   public int getRecognizeinterval() {
	   return recognizeinterval;
   }
   
   public void setRecognizeinterval(int recognizeinterval) {
	   SaveKey(KEY_RECOGNIZE_INTERVAL, recognizeinterval);
	   this.recognizeinterval = recognizeinterval;
   }
   
   public int getStrokewidth() {
	   return strokewidth;
   }
   
   public void setStrokewidth(int strokewidth) {
	   SaveKey(KEY_STROKE_WIDTH, strokewidth);
	   this.strokewidth = strokewidth;
   }
   
   /**
    * Version numbers for the data sets. Each is saved and cached as given; getters return 0 until
    * restoreAllKeys or a setter has run, because the constructor leaves them unset.
    */
   public int getChsVersion() {
	   return chsVersion;
   }

   public void setChsVersion(int chsVersion) {
	   SaveKey(KEY_CHS_VERSION, chsVersion);
	   this.chsVersion = chsVersion;
   }

   public int getEngVersion() {
	   return engVersion;
   }

   public void setEngVersion(int engVersion) {
	   SaveKey(KEY_ENG_VERSION, engVersion);
	   this.engVersion = engVersion;
   }

   public int getStrokeVersion() {
	   return strokeVersion;
   }

   public void setStrokeVersion(int strokeVersion) {
	   SaveKey(KEY_STROKE_VERSION, strokeVersion);
	   this.strokeVersion = strokeVersion;
   }

   public int getWubiVersion() {
	   return wubiVersion;
   }

   public void setWubiVersion(int wubiVersion) {
	   SaveKey(KEY_WUBI_VERSION, wubiVersion);
	   this.wubiVersion = wubiVersion;
   }
   
   /**
    * Returns the whole bit set; the isAmbiguous methods below test single flags.
    */
   public int getAmbiguousinput() {
	   return ambiguousinput;
   }
   
   /**
    * Adds flags without removing any. For example, with 0x100 set, passing 0x200 leaves 0x300,
    * which is then saved.
    */
   public void setAmbiguousinput(int ambiguousinput) {
	   // The field is updated before saving, the reverse of most setters here, so the stored value
	   // is the merged set rather than the argument.
	   this.ambiguousinput = this.ambiguousinput | ambiguousinput;
	   SaveKey(KEY_AMBIGUOUS_INPUT, this.ambiguousinput);
   }
   
   /**
    * Keeps only the bits that are also set in the argument, so the argument is a mask of flags to
    * keep. For example, 0x300 with ~AMBIGUOUS_BIT_CCH (~0x200) gives 0x100.
    */
   public void clearAmbiguousinput(int ambiguousinput) {
	   this.ambiguousinput = this.ambiguousinput & ambiguousinput;
	   SaveKey(KEY_AMBIGUOUS_INPUT, this.ambiguousinput);
   }
   
   /**
    * Each test masks one flag and compares it with the flag. For example, with ambiguousinput
    * 0x300, ZZH (0x100) and CCH (0x200) are true and SSH (0x400) is false.
    */
   public boolean isAmbiguousZZH() {
	   return (ambiguousinput & AMBIGUOUS_BIT_ZZH) == AMBIGUOUS_BIT_ZZH;
   }
   
   public boolean isAmbiguousCCH() {
	   return (ambiguousinput & AMBIGUOUS_BIT_CCH) == AMBIGUOUS_BIT_CCH;
   }
   
   public boolean isAmbiguousSSH() {
	   return (ambiguousinput & AMBIGUOUS_BIT_SSH) == AMBIGUOUS_BIT_SSH;
   }
   
   public boolean isAmbiguousANANG() {
	   return (ambiguousinput & AMBIGUOUS_BIT_ANANG) == AMBIGUOUS_BIT_ANANG;
   }
   
   public boolean isAmbiguousENENG() {
	   return (ambiguousinput & AMBIGUOUS_BIT_ENENG) == AMBIGUOUS_BIT_ENENG;
   }
   
   public boolean isAmbiguousINING() {
	   return (ambiguousinput & AMBIGUOUS_BIT_INING) == AMBIGUOUS_BIT_INING;
   }
   
   public boolean isAmbiguousLN() {
	   return (ambiguousinput & AMBIGUOUS_BIT_LN) == AMBIGUOUS_BIT_LN;
   }
   
   public boolean isAmbiguousFH() {
	   return (ambiguousinput & AMBIGUOUS_BIT_FH) == AMBIGUOUS_BIT_FH;
   }
   
   public boolean isAmbiguousRL() {
	   return (ambiguousinput & AMBIGUOUS_BIT_RL) == AMBIGUOUS_BIT_RL;
   }
   
   public boolean isAmbiguousIANIANG() {
	   return (ambiguousinput & AMBIGUOUS_BIT_IANIANG) == AMBIGUOUS_BIT_IANIANG;
   }
   
   public boolean isAmbiguousUANUANG() {
	   return (ambiguousinput & AMBIGUOUS_BIT_UANUANG) == AMBIGUOUS_BIT_UANUANG;
   }
   
   /**
    * Cached the same way as the spell-check settings, under its own key.
    */
   public boolean isSplCheckAdptinputlrnCtrl() {
	   return splCheckAdptinputlrnCtrl;
   }
   
   public void setSplCheckAdptinputlrnCtrl(boolean splCheckAdptinputlrnCtrl) {
	   SaveKey(KEY_SPLCHECK_ADPINPTLRN_CTRL, splCheckAdptinputlrnCtrl);
	   this.splCheckAdptinputlrnCtrl = splCheckAdptinputlrnCtrl;
   }

	/**
	 * IME status is read from storage on every call, with the static default when the key is
	 * absent.
	 */
	public void setIMEStatus(boolean bIMEOn){
		SaveKey(KEY_IME_STATUS, bIMEOn);
	}

	public boolean getIMEStatus(){
		return RestoreKey(KEY_IME_STATUS, DEFAULT_IME_STATUS);
	}

	/**
	 * Stored under KEY_CHT_MODE; both isChtMode variants read that key.
	 */
	public void setChtMode(boolean chtModeOn){
		SaveKey(KEY_CHT_MODE, chtModeOn);
	}

	public boolean isChtMode(){
		return RestoreKey(KEY_CHT_MODE, DEFAULT_CHT_MODE);
	}

	/**
	 * Takes its default from the supplied Resources instead of the static copy. It still needs
	 * KEY_CHT_MODE, which is set only once an instance has been built.
	 */
	public boolean isChtMode(Resources res){
		// This local shadows the static DEFAULT_CHT_MODE within this method only.
		boolean DEFAULT_CHT_MODE = res.getBoolean(R.bool.DEFAULT_CHT_MODE);
		return RestoreKey(KEY_CHT_MODE, DEFAULT_CHT_MODE);
	}

	/**
	 * Writes under KEY_LANGUAGE_LOCALE, which the constructor fills from resources.
	 */
	public void setLanguageLocale(boolean bCheck){
		SaveKey(KEY_LANGUAGE_LOCALE, bCheck);
	}

	public boolean isLanguageLocale(){
		return RestoreKey(KEY_LANGUAGE_LOCALE, DEFAULT_LANGUAGE_LOCALE);
	}

	/**
	 * Reads a boolean under any caller-supplied key, defaulting to true when it is absent. Nothing
	 * in this class writes those keys.
	 */
	public boolean getShowValue(String key){
		return RestoreKey(key, true);
	}

    /**
     * The wizard, symbol toast and function bar flags go straight to storage; the showWizard and
     * showSymbolToast fields loaded by restoreAllKeys are not read here.
     */
    public void setShowWizard(boolean isshow){
        SaveKey(KEY_SHOW_WIZARD, isshow);
    }

    public boolean isShowWizard(){
        return RestoreKey(KEY_SHOW_WIZARD, DEFAULT_SHOW_WIZARD);
    }

    public void setShowSymbolToast(boolean isShow){
        SaveKey(KEY_SHOW_SYMBOL_TOAST, isShow);
    }

    public boolean isShowSymbolToast(){
        return RestoreKey(KEY_SHOW_SYMBOL_TOAST, DEFAULT_SHOW_SYMBOL_TOAST);
    }

    public void setShowFunctionBar(boolean isShow){
        SaveKey(KEY_SHOW_FUNCTION_BAR, isShow);
    }

    public boolean isShowFunctionBar(){
        return RestoreKey(KEY_SHOW_FUNCTION_BAR, DEFAULT_SHOW_FUNCTION_BAR);
    }

    /**
     * Read from storage on every call, with the static default when the key is absent.
     */
    public boolean isSuperFetch(){
        return RestoreKey(KEY_SUPER_FETCH, DEFAULT_SUPER_FETCH);
    }

    public void setSuperFetch(boolean bCheck){
        SaveKey(KEY_SUPER_FETCH, bCheck);
    }

    /**
     * Returns an empty string, not null, when no username has been saved.
     */
    public String getUsername()
	{
		return RestoreKey(KEY_USERNAME, "");
	}

	public void setUsername(String username)
	{
		SaveKey(KEY_USERNAME, username);
	}

	/**
	 * Stored and returned as a plain string under KEY_PASSWORD; an empty string comes back when
	 * nothing is saved.
	 */
	public String getPassword()
	{
		return RestoreKey(KEY_PASSWORD, "");
	}

	public void setPassword(String password)
	{
		SaveKey(KEY_PASSWORD, password);
	}

	/**
	 * Same empty-string fallback as the other account values, under KEY_TOKEN.
	 */
	public String getToken()
	{
		return RestoreKey(KEY_TOKEN, "");
	}

	public void setToken(String token)
	{
		SaveKey(KEY_TOKEN, token);
	}
}
