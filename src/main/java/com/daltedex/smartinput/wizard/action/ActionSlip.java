/*
 * Swipe step. It makes the whole application area valid input and shows an arrow drawable that
 * depends on the action code.
 */
package com.daltedex.smartinput.wizard.action;

import android.graphics.drawable.Drawable;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.wizard.MaskView;
import com.daltedex.smartinput.wizard.WizardManager;

public class ActionSlip extends ActionBase {

	public ActionSlip(int action) {
		super(action);
	}

	public ActionSlip(int action, String prompt) {
		super(action, prompt);
	}

	@Override
	public void doAction() {
		
		mActionFinished = false;
		WizardManager.getInst().setValidInputID(R.id.application);
		MaskView mv = WizardManager.getInst().getMaskView();
		Drawable drawable = null;
		// 10: right slip, 11: left slip
		if (mAction == 10) {
			drawable = mv.getContext().getResources().getDrawable(R.drawable.wizard_right_arrow);
		} else if (mAction == 11) {
			drawable = mv.getContext().getResources().getDrawable(R.drawable.wizard_left_arrow);
		}
		// For any other code the drawable stays null.
		mv.setValidAreaDrawable(drawable);
		WizardManager.getInst().showMaskView();
	}
}
