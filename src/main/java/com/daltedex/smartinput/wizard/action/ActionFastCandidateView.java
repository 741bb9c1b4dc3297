/*
 * Wizard step that waits for a tap on a candidate button. doAction looks up the candidate's bounds
 * by its text and highlights them; if no candidate is found, no mask is shown. valid ignores the
 * view and accepts any listed action code while the step is unfinished.
 */
package com.daltedex.smartinput.wizard.action;

import android.graphics.Rect;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.wizard.MaskView;
import com.daltedex.smartinput.wizard.UIMoniter;
import com.daltedex.smartinput.wizard.WizardManager;

public class ActionFastCandidateView extends ActionBase {

	protected String mMainText;
	protected String mTextToInput;
	int[] mActionList;
	
	public ActionFastCandidateView(int action, String text) {
		this(action, text, "", "");
	}
	
	public ActionFastCandidateView(int action, String text, String prompt) {
		this(new int[] { action }, text, prompt);
	}
	
	/**
	 * The delegated constructor stores a one-element list, so it is replaced here by the full
	 * list. For example, {5, 7} sets mAction to 5 and lets valid accept 5 or 7. An empty array
	 * throws on actionList[0].
	 */
	public ActionFastCandidateView(int[] actionList, String text, String prompt) {
		this(actionList[0], text, prompt, "");
		mActionList = actionList;
	}
	
	public ActionFastCandidateView(int action, String text, String prompt, String texttoInput) {
		super(action, prompt);
		mMainText = text;
		mTextToInput = texttoInput;
		mActionList = new int[] { action };
	}
	
	@Override
	public void doAction() {
		
		mActionFinished = false;	
		Rect r = UIMoniter.getInst().findCandidateButton(mMainText);
		if (r != null) {
			// The mask gets its own copy of the bounds rather than the monitor's instance.
			Rect rect = new Rect(r);
			WizardManager.getInst().setValidArea(rect);
			MaskView mask = WizardManager.getInst().getMaskView();
			mask.setValidAreaDrawable(WizardManager.getInst().getMaskView().getContext().getResources().getDrawable(R.drawable.wizard_highlight));
			WizardManager.getInst().showMaskView();	
		}
	}
	
	public boolean valid(View v, int action) {
		
		// Once onAction has finished the step, no action is accepted until doAction runs again.
		if (!mActionFinished) {
			boolean same = false;
			for (int i = 0; i < mActionList.length; i++) {
				if (mActionList[i] == action) {
					same = true;
					break;
				}
			}
			return same;
		}
		return false;
	}
}
