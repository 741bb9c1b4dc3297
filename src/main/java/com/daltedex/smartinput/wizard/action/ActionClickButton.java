/*
 * Wizard step that waits for a click on one view id. doAction clears the finished flag, registers
 * the id as the only valid input, or the application id for action code 9, and shows the
 * highlighted mask.
 */
package com.daltedex.smartinput.wizard.action;

import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.wizard.MaskView;
import com.daltedex.smartinput.wizard.WizardManager;

public class ActionClickButton extends ActionBase {
	
	private int mID;
	
	public ActionClickButton(int action, int id) {
		super(action);
		mID = id;
	}

	public ActionClickButton(int action, int id, String prompt) {
		super(action, prompt);
		mID = id;
	}

	@Override
	public void doAction() {

		mActionFinished = false;
		if (mAction == 9) {
			WizardManager.getInst().setValidInputID(R.id.application);
		} else {
			WizardManager.getInst().setValidInputID(mID);
		}
		MaskView mv = WizardManager.getInst().getMaskView();
		mv.setValidAreaDrawable(WizardManager.getInst().getContext().getResources().getDrawable(R.drawable.wizard_highlight));
		WizardManager.getInst().showMaskView();
	}
	
	public boolean valid(View v, int action) {
		
		// For action code 9 any custom Button is accepted, with no id check and no finished check.
		if (action == 9 && 
				action == mAction && v instanceof Button) {
			return true;
		}

		// In every other case the view id must match; the base class then adds the finished check.
		if (action != mAction || v == null || v.getId() != mID) {
			return false;
		}
		return super.valid(v, action);
	}
}
