/*
 * Typing step that accepts any of several key texts. doAction registers the whole list as valid
 * input and highlights it; getPrompt appends the quoted text to type.
 */
package com.daltedex.smartinput.wizard.action;

import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.wizard.MaskView;
import com.daltedex.smartinput.wizard.WizardManager;

public class ActionTyping extends ActionBase {

	protected String[] mTextList;
	protected String mMainText;
	protected String mTextToInput;
	
	public ActionTyping(int action, String text) {
		this(action, text, "", "");
	}

	public ActionTyping(int action, String text, String prompt) {
		this(action, text, prompt, "");
	}
	
	public ActionTyping(int action, String text, String prompt, String textToInput) {
		this(action, new String[] { text }, prompt, textToInput);
		// Only this constructor sets mMainText, which ActionMistyping relies on; the list
		// constructor leaves it null.
		mMainText = text;
	}
	
	public ActionTyping(int action, String[] textList, String prompt, String textToInput) {
		super(action, prompt);
		mTextList = textList;
		mTextToInput = textToInput;
	}

	@Override
	public void doAction() {

		mActionFinished = false;
		WizardManager wm = WizardManager.getInst();
		wm.setMultiValidInput(mTextList);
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
			String text = b.getMainText();
			for (int i = 0; i < mTextList.length; i++) {
				// Matching ignores case, so "A" matches "a".
				if (mTextList[i].equalsIgnoreCase(text)) {
					return true;
				}
			}
		}
		
		// The base constructor was given no view, so this accepts any view once the action matches
		// and the step is unfinished; the list match only decides the result after the step has
		// finished.
		return  super.valid(v, action);
	}
	
	public String getPrompt() {
		// For example, prompt "Type " with text hi returns Type "hi"; an empty text returns the
		// prompt alone.
		if (mTextToInput.length() < 1) {
			return mPrompt;
		} else {
			return mPrompt + "\"" + mTextToInput + "\"";
		}
	}
}
