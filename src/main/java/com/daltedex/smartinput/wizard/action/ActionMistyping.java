/*
 * Typing step that accepts a key whose text occurs inside the expected text. It records what was
 * typed so that isTypingCorrect can compare it with correctText.
 */
package com.daltedex.smartinput.wizard.action;

import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.wizard.MaskView;
import com.daltedex.smartinput.wizard.WizardManager;

public class ActionMistyping extends ActionTyping {

	protected String mTypingText;
	protected String mCorrectText;

	public ActionMistyping(int action, String text, String correctText) {		
		this(action, text, "", correctText);
	}

	public ActionMistyping(int action, String text, String prompt, String correctText) {
		super(action, text, prompt);
		mCorrectText = correctText;
	}

	@Override
	public void doAction() {

		mActionFinished = false;
		WizardManager wm = WizardManager.getInst();
		// Only the single main text is registered, not the text list.
		wm.setMultiValidInput(mMainText);
		MaskView mv = wm.getMaskView();
		mv.setValidAreaDrawable(wm.getMaskView().getContext().getResources().getDrawable(R.drawable.wizard_highlight));
		wm.showMaskView();
	}

	public boolean valid(View v, int action) {
		
		if (action != mAction) {
			return false;
		}
		
		if ( v instanceof Button) {
			
			Button b = (Button)v;
			mTypingText = b.getMainText();
			// Case-insensitive containment: for main text "Hello", the key "l" gives index 2 and
			// is accepted, and mTypingText becomes "l". mTypingText is updated for any Button with
			// the right action, even when this check fails.
			if (mMainText.toLowerCase().indexOf(mTypingText.toLowerCase()) >= 0) {
				return true;
			}
		}
		// On no match, ActionTyping's check runs.
		return super.valid(v, action);
	}
	
	public boolean isTypingCorrect() {
		return mCorrectText.equalsIgnoreCase(mTypingText);
	}
}
