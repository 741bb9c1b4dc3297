/*
 * Builds the wizard's tutorial scenarios from string resources and drives their playback. init()
 * fills mScenarioList in the order given by scenarioMap, and each scenario gets its prompt actions
 * and a list of CMD_ init commands. playScenario and playNextScenario select and start one
 * scenario. onAction sends each user event on a View to the current scenario's current action;
 * when that action completes, it either posts playNext() or, after the scenario's last action,
 * stops the scenario and calls WizardManager.onFinish(). mFinished is set only when the last
 * action of the last scenario completes.
 */
package com.daltedex.smartinput.wizard;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.wizard.action.ActionClickButton;
import com.daltedex.smartinput.wizard.action.ActionFastCandidateView;
import com.daltedex.smartinput.wizard.action.ActionMistyping;
import com.daltedex.smartinput.wizard.action.ActionNoticeButton;
import com.daltedex.smartinput.wizard.action.ActionSlip;
import com.daltedex.smartinput.wizard.action.ActionTyping;
import com.daltedex.smartinput.wizard.action.IStateAction;

import java.util.ArrayList;
import java.util.HashMap;

class ScenarioManager {

	/**
	 * Command codes that Scenario.play() passes one at a time, in array order, to
	 * WizardManager.doTouchPalCommand before a scenario starts.
	 */
	public static final int CMD_CHANG_LANGUAGE_ENG = 0;
	public static final int CMD_CHANG_LANGUAGE_CHS_PINYIN = 1;
	public static final int CMD_SWICH_ON_PREDICTION = 2;
	public static final int CMD_SWICH_ON_AUTO_CORRECTION = 3;
	public static final int CMD_SWICH_ON_CHANGE_SURFACE = 4;
	public static final int CMD_SWICH_ON_SLIDE_DOWN = 5;
	public static final int CMD_SWICH_OFF_SLIDE_DOWN = 6;
	public static final int CMD_SWICH_ON_MIX_LANGUAGE = 7;
	public static final int CMD_CHANGE_SURFACE_QWERTY = 8;
	public static final int CMD_CHANGE_SURFACE_TPLUS = 9;
    public static final int CMD_CHANGE_SURFACE_T9 = 10;
    public static final int CMD_SWICH_ON_PRECISE = 11;
    public static final int CMD_SWICH_OFF_AUTO_CORRECTION = 12;
    public static final int CMD_SWICH_ON_RELEVANT_WORDS = 13;
    public static final int CMD_SWICH_ON_BIHUA_FILTER = 14;
    
	public static final int DEFAULT_START_INDEX = 0;

	/**
	 * Indexed by position in the wizard as given by scenarioMap, not by scenario id; mIndex and
	 * playScenario use the same positions.
	 */
	protected Scenario[] mScenarioList;

    protected HashMap<Integer, Integer> scenarioMap;
    
    /**
     * Scenario ids, stored in each Scenario and returned by getCurrentScenarioID(); they are keys
     * of scenarioMap, not array positions.
     */
    public static final int SCENARIO_SWITCH_LAYOUT = 0;
    public static final int SCENARIO_MISTYPING = 1;
    public static final int SCENARIO_LONGPRESS = 2;
    public static final int SCENARIO_WHOLE_SENTENCE_PREDICTION = 3;
    public static final int SCENARIO_MIXED_LANGUAGE_IUPUT = 4;
    public static final int SCENARIO_ASSOCIATE_WORD = 5;
    public static final int SCENARIO_CHANGE_LANGUAGE = 6;
    public static final int SCENARIO_BIHUA_FILTER = 7;

    // maps scenario id to its position in the wizard; unmapped scenarios are disabled
    protected void initEnabledScenario() {
        scenarioMap = new HashMap<Integer, Integer>();
        // seq grows with each put, so the order of these puts is the play order. For example,
        // MIXED_LANGUAGE_IUPUT gets position 2 and the title prefix "3. ". ASSOCIATE_WORD is never
        // put, so map.get returns null for it.
        int seq = 0;
        scenarioMap.put(SCENARIO_SWITCH_LAYOUT, seq++);
        scenarioMap.put(SCENARIO_MISTYPING, seq++);
        scenarioMap.put(SCENARIO_MIXED_LANGUAGE_IUPUT, seq++);
        scenarioMap.put(SCENARIO_BIHUA_FILTER, seq++);
        scenarioMap.put(SCENARIO_WHOLE_SENTENCE_PREDICTION, seq++);
        scenarioMap.put(SCENARIO_LONGPRESS, seq++);
        scenarioMap.put(SCENARIO_CHANGE_LANGUAGE, seq++);
    }
    
	private Handler mHandler = new Handler();
	
	/**
	 * Position of the current scenario in mScenarioList; it can end up at the list length after
	 * playNextScenario() runs past the last scenario.
	 */
	private int mIndex = DEFAULT_START_INDEX;
	private boolean mRunning = false;
	/**
	 * Cleared when any scenario starts; set in onAction only when the final action of the final
	 * scenario completes.
	 */
	private boolean mFinished = false;

	private Context mContext;

	public ScenarioManager(Context ctx) {
		mContext = ctx;
		
		init();
	}
	
	public boolean isRunning() {
		return mRunning;
	}

	public boolean playScenario(int index) {

		// An out-of-range index is rejected before mIndex, mFinished or mRunning change.
		if(!(index >= 0 && index < mScenarioList.length))
			return false;
		
		mIndex = index;
		mFinished = false;
		// play() returns false only for an empty action list. True means the start has been
		// scheduled, not that the first action has run yet.
		mRunning = mScenarioList[index].play();
		if(mRunning)
		    WizardManager.getInst().updateTitle();

		return mRunning;
	}

	public boolean playNextScenario() {
		// The pre-increment updates mIndex even when playScenario rejects the new value. Past the
		// end, mIndex equals the list length, so getCurruntScenario() returns null and stop()
		// returns false.
		return playScenario(++mIndex);
	}

	public boolean stop() {
		// With no valid current scenario, mRunning is left unchanged and false is returned.
		if (mIndex >= 0 && mIndex < mScenarioList.length) {
			mRunning = false;
			return mScenarioList[mIndex].stop();
		}

		return false;
	}

	public boolean isLast() {
		return mIndex >= 0 && mIndex == mScenarioList.length - 1;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public int getCurrentScenarioIndex() {
		return mIndex;
	}

	public int getCurrentScenarioID() {
	    Scenario sce = getCurruntScenario();
	    // Gives -1 when mIndex is outside the list, the same value a Scenario uses for stopped.
	    return sce == null ? Scenario.SCENARIO_STOPPED : sce.getID();
    }
	
	public Scenario getCurruntScenario() {
		return mIndex >= 0 && mIndex < mScenarioList.length ? mScenarioList[mIndex]
				: null;
	}

	public int getSize() {
		return mScenarioList.length;
	}

	/**
	 * Only answers whether the event would match the current step; it changes no state. It returns
	 * false when there is no scenario or the scenario is not active.
	 */
	public boolean isActionValid(View v, int action) {
		boolean ret = false;
		Scenario sce = getCurruntScenario();
		if (sce != null) {
			IStateAction iAction = sce.getCurrentAction();
			if (iAction != null) {
				ret = iAction.valid(v, action);
			}
		}

		return ret;
	}

	public void onAction(View v, int action) {
		IStateAction isa = getCurruntScenario().getCurrentAction();

		if (isa != null && isa.valid(v, action)) {
			// A matching event that the action does not yet complete leaves the scenario on the
			// same step.
			if (!isa.onAction(v, action))
				return;

			// After a scenario's last action, mFinished is set only if this is also the last
			// scenario. Either way the scenario stops and WizardManager is told; this method does
			// not start the next scenario itself.
			if (getCurruntScenario().isLast()) {
			    if(isLast())
				    mFinished = true;

				getCurruntScenario().stop();
				WizardManager.getInst().onFinish();
				return;
			}

			// playNext is posted rather than called, so it runs after this event is handled. The
			// check inside skips it if the wizard went inactive or stop() cleared mRunning in the
			// meantime.
			mHandler.post(new Runnable(){
                
                @Override
                public void run() {
                    if(!WizardManager.getInst().isActive() || !isRunning())
                        return;
                    getCurruntScenario().playNext();
                }
			    
			});
		}
	}

	public void dump() {
		Log.i("wizard", " ScenarioManager. running=" + mRunning + " finished/size=[" 
					+ mIndex + '/' + mScenarioList.length + ']');
	}
	
    protected boolean seqValid(Integer seq) {
        // Rejects null, which map.get returns for an unmapped id, and any position that would fall
        // outside an array sized to the map.
        return seq != null && seq >= 0 && seq < scenarioMap.size();
    }

    protected String makeTitleSeq(int seq, String title) {
        // Turns the 0-based position into a 1-based label; position 0 with title "Switch" gives
        // "1. Switch".
        return (new StringBuilder(String.valueOf(seq + 1))).append(". ")
                .append(title).toString();
    }
    
	protected void init() {

	    initEnabledScenario();
	    
	    // Seven ids are mapped to positions 0 to 6, so each slot is filled by exactly one of the
	    // blocks below; the ASSOCIATE_WORD block is skipped because its seq is null.
	    Scenario[] scenarioList = new Scenario[scenarioMap.size()];
        
        Integer seq = scenarioMap.get(SCENARIO_SWITCH_LAYOUT);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_SWITCH_LAYOUT, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_switch_layout)));
            String prompt = mContext.getString(R.string.wizard_prompt_switch_layout);
            // All four slip steps share one prompt, so the user repeats the gesture before the
            // scenario ends.
            scenario.addAction(new ActionSlip(10, prompt));
            scenario.addAction(new ActionSlip(10, prompt));
            scenario.addAction(new ActionSlip(11, prompt));
            scenario.addAction(new ActionSlip(11, prompt));
            
            scenario.addInitCmd(new int[] { CMD_CHANG_LANGUAGE_ENG, CMD_CHANGE_SURFACE_QWERTY, CMD_SWICH_ON_CHANGE_SURFACE});
            scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_MISTYPING);
        if(seqValid(seq)) {
    	    Scenario scenario = new Scenario(SCENARIO_MISTYPING, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_mistyping)), mContext.getString(R.string.wizard_scenario_title_mistyping_sub) );
    		// One mistyping step per mapped letter of the sample, then a space press that commits
    		// the word.
    		scenario.addActionList(makeMistypeWordActionList(mContext.getString(R.string.wizard_scenario_sample_mistype)));
    		scenario.addAction(new ActionClickButton(0, R.id.Space, mContext.getString(R.string.wizard_prompt_input_word))); // space
    		scenario.addInitCmd(new int[] { CMD_CHANG_LANGUAGE_CHS_PINYIN, CMD_CHANGE_SURFACE_QWERTY, CMD_SWICH_ON_PREDICTION, CMD_SWICH_ON_AUTO_CORRECTION});
    		scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_LONGPRESS);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_LONGPRESS, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_longpress)) );
            scenario.addAction(new ActionClickButton(2, R.id.Symbol, mContext.getString(R.string.wizard_prompt_longpress_symbol))); 
            scenario.addAction(new ActionClickButton(0, R.id.Back, mContext.getString(R.string.wizard_prompt_longpress_symbol_back))); 
            
            String promptSlideUp = mContext.getString(R.string.wizard_prompt_slide_up);
            String promptSlideDownNumber = mContext.getString(R.string.wizard_prompt_slide_down_number);
            String promptSlideDownSymbol = mContext.getString(R.string.wizard_prompt_slide_down_symbol);
            // up
            scenario.addAction(new ActionTyping(5, "e", promptSlideUp, "E"));
            // down
            scenario
                    .addAction(new ActionTyping(6, "e", promptSlideDownNumber, "3"));
            // up
            scenario.addAction(new ActionTyping(5, "h", promptSlideUp, "H"));
            // down
            scenario.addAction(new ActionTyping(6, "h", promptSlideDownSymbol, "!"));
    
            scenario.addInitCmd(new int[] { CMD_SWICH_ON_PRECISE, CMD_CHANG_LANGUAGE_ENG, CMD_CHANGE_SURFACE_QWERTY, CMD_SWICH_ON_SLIDE_DOWN});
            scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_WHOLE_SENTENCE_PREDICTION);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_WHOLE_SENTENCE_PREDICTION, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_whole_sentence_prediction)));

            // Passing true makes the first key press use the whole-sentence opening prompt rather
            // than the filter one.
            scenario.addActionList(makeT9ActionList(mContext.getString(R.string.wizard_scenario_sample_whole_sentence_prediction),
                    true));
            scenario.addAction(new ActionClickButton(0, R.id.Space, mContext.getString(R.string.wizard_prompt_input_word)));
    
            scenario.addInitCmd(new int[] { CMD_CHANG_LANGUAGE_CHS_PINYIN, CMD_CHANGE_SURFACE_T9, CMD_SWICH_ON_PREDICTION});
            scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_MIXED_LANGUAGE_IUPUT);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_MIXED_LANGUAGE_IUPUT, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_mixed_language_iuput)));
            scenario.addActionList(makeTypeWordActionList(mContext.getString(R.string.wizard_scenario_sample_mixlang), mContext
                    .getString(R.string.wizard_prompt_whole_sentence), mContext.getString(R.string.wizard_prompt_mixed_language_0)));
            scenario.addAction(new ActionClickButton(0, R.id.Space, mContext.getString(R.string.wizard_prompt_input_word)));
            scenario.addInitCmd(new int[] { CMD_CHANG_LANGUAGE_CHS_PINYIN, CMD_CHANGE_SURFACE_QWERTY, CMD_SWICH_ON_PREDICTION, CMD_SWICH_OFF_AUTO_CORRECTION, CMD_SWICH_ON_MIX_LANGUAGE});
            scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_ASSOCIATE_WORD);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_ASSOCIATE_WORD, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_associate_word)));
            String word = mContext.getString(R.string.wizard_scenario_sample_associate_word);
            scenario.addActionList(makeTypeWordActionList(mContext.getString(R.string.wizard_scenario_sample_associate_word_to_input), mContext
                    .getString(R.string.wizard_prompt_whole_sentence), mContext.getString(R.string.wizard_prompt_associate_word_0)));
            scenario.addAction(new ActionFastCandidateView(6, word, mContext
                    .getString(R.string.wizard_prompt_associate_slide_down)));

            scenario.addAction(new ActionTyping(0, new String[]{"ran", "running", "runs"}, mContext.getString(R.string.wizard_prompt_associate_input), ""));
            scenario.addAction(new ActionClickButton(0, R.id.Space, mContext.getString(R.string.wizard_prompt_associate_next)));

            // The same sample is typed a second time with a different opening prompt, followed by
            // a candidate step that lists three values where the first pass used one.
            scenario.addActionList(makeTypeWordActionList(mContext.getString(R.string.wizard_scenario_sample_associate_word_to_input), mContext
                    .getString(R.string.wizard_prompt_whole_sentence), mContext.getString(R.string.wizard_prompt_associate_next_title)));
            scenario.addAction(new ActionFastCandidateView(new int[] { 5, 3,
                    4 }, word, mContext.getString(R.string.wizard_prompt_associate_slide_up)));

            scenario.addInitCmd(new int[] { CMD_CHANG_LANGUAGE_ENG, CMD_CHANGE_SURFACE_QWERTY, CMD_SWICH_ON_PREDICTION, CMD_SWICH_ON_RELEVANT_WORDS });
            scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_CHANGE_LANGUAGE);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_CHANGE_LANGUAGE, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_change_language)));
            scenario.addAction(new ActionNoticeButton(0, R.id.LanguageOption, mContext.getString(R.string.wizard_prompt_change_language)));
            scenario.addInitCmd(new int[] { CMD_CHANG_LANGUAGE_CHS_PINYIN});
            scenarioList[seq] = scenario;
        }

        seq = scenarioMap.get(SCENARIO_BIHUA_FILTER);
        if(seqValid(seq)) {
            Scenario scenario = new Scenario(SCENARIO_BIHUA_FILTER, makeTitleSeq(seq, mContext.getString(R.string.wizard_scenario_title_bihua_filter)));
            scenario.addActionList(makeTypeWordActionList(mContext.getString(R.string.wizard_scenario_sample_bihua_filter), mContext
                    .getString(R.string.wizard_prompt_whole_sentence), mContext.getString(R.string.wizard_prompt_bihua_filter_0)));
            String prompt = mContext.getString(R.string.wizard_prompt_bihua_filter);
            // Both filter steps follow the per-character typing steps, so they start only after
            // the whole sample has been entered.
            scenario.addAction(new ActionClickButton(9, R.id.application, prompt));
            scenario.addAction(new ActionFastCandidateView(0, "", mContext.getString(R.string.wizard_prompt_bihua_filter_end)));
            scenario.addInitCmd(new int[] {CMD_CHANG_LANGUAGE_CHS_PINYIN, CMD_CHANGE_SURFACE_QWERTY, CMD_SWICH_ON_BIHUA_FILTER, CMD_SWICH_ON_PREDICTION });
            scenarioList[seq] = scenario;
        }

	    mScenarioList = scenarioList;
	}
    
	protected ArrayList<IStateAction> makeTypeWordActionList(String text, String formatText, String firstPrompt) {
	    
	    // Returns null for null or empty text. Otherwise it builds one ActionTyping per character;
	    // firstPrompt replaces the first prompt only when it is non-empty. With text "ab" and an
	    // empty firstPrompt, the two prompts are formatText formatted with 'a' and with 'b'.
	    if(text == null || text.length() < 1)
	        return null;
	    
		ArrayList<IStateAction> list = new ArrayList<IStateAction>();
		for (int i = 0; i < text.length(); i++) {
			String prompt = (i == 0 && firstPrompt != null && firstPrompt.length() > 0) ? firstPrompt
					: String.format(formatText, text.charAt(i));
			list.add(new ActionTyping(0, text.substring(i, i + 1),
							prompt));
		}
		return list;
	}

	/**
	 * Built on first use and kept for later calls; several letters share one key, so "a", "b" and
	 * "c" all map to KeyboardKey03.
	 */
	HashMap<Character, Integer> t9IdMap;

	protected ArrayList<IStateAction> makeT9ActionList(String text, boolean sentence) {
	    if(text == null || text.length() < 1)
	        return null;
	    
		if (t9IdMap == null) {
			t9IdMap = new HashMap<Character, Integer>();
			t9IdMap.put('a', R.id.KeyboardKey03);
			t9IdMap.put('b', R.id.KeyboardKey03);
			t9IdMap.put('c', R.id.KeyboardKey03);
			t9IdMap.put('d', R.id.KeyboardKey04);
			t9IdMap.put('e', R.id.KeyboardKey04);
			t9IdMap.put('f', R.id.KeyboardKey04);
			t9IdMap.put('g', R.id.KeyboardKey07);
			t9IdMap.put('h', R.id.KeyboardKey07);
			t9IdMap.put('i', R.id.KeyboardKey07);
			t9IdMap.put('j', R.id.KeyboardKey08);
			t9IdMap.put('k', R.id.KeyboardKey08);
			t9IdMap.put('l', R.id.KeyboardKey08);
			t9IdMap.put('m', R.id.KeyboardKey09);
			t9IdMap.put('n', R.id.KeyboardKey09);
			t9IdMap.put('o', R.id.KeyboardKey09);
			t9IdMap.put('p', R.id.KeyboardKey12);
			t9IdMap.put('q', R.id.KeyboardKey12);
			t9IdMap.put('r', R.id.KeyboardKey12);
			t9IdMap.put('s', R.id.KeyboardKey12);
			t9IdMap.put('t', R.id.KeyboardKey13);
			t9IdMap.put('u', R.id.KeyboardKey13);
			t9IdMap.put('v', R.id.KeyboardKey13);
			t9IdMap.put('w', R.id.KeyboardKey14);
			t9IdMap.put('x', R.id.KeyboardKey14);
			t9IdMap.put('y', R.id.KeyboardKey14);
			t9IdMap.put('z', R.id.KeyboardKey14);
		}

		String formatText = mContext.getString(R.string.wizard_prompt_whole_sentence);
		ArrayList<IStateAction> list = new ArrayList<IStateAction>();
		for (int i = 0; i < text.length(); i++) {
			// Characters with no key, such as upper-case letters, digits or spaces, are dropped,
			// so the list can be shorter than the text. The opening prompt is tied to i == 0, so
			// if the first character is unmapped no step gets it. For "a b", only two presses of
			// KeyboardKey03 result.
			if (t9IdMap.containsKey(text.charAt(i))) {
				String prompt = (i == 0) ? sentence ? mContext.getString(R.string.wizard_prompt_whole_sentence_0) : mContext.getString(R.string.wizard_prompt_bihua_filter_0)
						: String.format(formatText, text.charAt(i));
				list.add(new ActionClickButton(0,
						t9IdMap.get(text.charAt(i)), prompt));
			}
		}
		return list;
	}

	HashMap<Character, String> mistypeMap;

	protected ArrayList<IStateAction> makeMistypeWordActionList(String text) {
	    
	    if(text == null || text.length() < 1)
	        return null;
	    
		// neighbouring keys on a QWERTY row for each letter
		if (mistypeMap == null) {
			mistypeMap = new HashMap<Character, String>();
			mistypeMap.put('a', "as");
			mistypeMap.put('b', "vbn");
			mistypeMap.put('c', "xcv");
			mistypeMap.put('d', "sdf");
			mistypeMap.put('e', "wer");
			mistypeMap.put('f', "dfg");
			mistypeMap.put('g', "fgh");
			mistypeMap.put('h', "ghj");
			mistypeMap.put('i', "uio");
			mistypeMap.put('j', "hjk");
			mistypeMap.put('k', "jkl");
			mistypeMap.put('l', "kl");
			mistypeMap.put('m', "nm");
			mistypeMap.put('n', "bnm");
			mistypeMap.put('o', "iop");
			mistypeMap.put('p', "op");
			mistypeMap.put('q', "qw");
			mistypeMap.put('r', "ert");
			mistypeMap.put('s', "asd");
			mistypeMap.put('t', "rty");
			mistypeMap.put('u', "yui");
			mistypeMap.put('v', "cvb");
			mistypeMap.put('w', "qwe");
			mistypeMap.put('x', "zxc");
			mistypeMap.put('y', "tyu");
			mistypeMap.put('z', "zx");
		}

		// Every letter's step gets its neighbour string together with the letter itself, so "e"
		// passes "wer" and "e".
		String formatText = mContext.getString(R.string.wizard_prompt_mistype_word);
		ArrayList<IStateAction> list = new ArrayList<IStateAction>();
		for (int i = 0; i < text.length(); i++) {
			String prompt = (i == 0) ? mContext.getString(R.string.wizard_prompt_mistype_0)
					: String.format(formatText, text.charAt(i));
			// Letters without an entry are skipped, but the prompt is chosen from i, so an
			// unmapped first character means no step gets the opening mistype prompt.
			if (mistypeMap.containsKey(text.charAt(i)))
				list.add(new ActionMistyping(0, mistypeMap.get(text
						.charAt(i)), prompt, text.substring(i, i + 1)));
		}
		return list;
	}

}
