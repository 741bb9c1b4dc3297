/*
 * Step that highlights one view id and shows a message dialog over the input view. Pressing OK
 * dismisses it and reports onAction(null, 0) to the wizard manager, which this step's valid
 * accepts because it accepts only a null view.
 */
package com.daltedex.smartinput.wizard.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.wizard.MaskView;
import com.daltedex.smartinput.wizard.WizardManager;

public class ActionNoticeButton extends ActionBase {
	
	private int mID;
	String msg;	
	private AlertDialog mDialog;
	AlertDialog.Builder mBuilder;
	public ActionNoticeButton(int action, int id) {
		super(action);
		mID = id;		
	}

	public ActionNoticeButton(int action, int id, String prompt) {
		// The base prompt is null here, so getPrompt returns null; the text is kept in msg for the
		// dialog.
		super(action, null);
		msg=prompt;
		mID = id;	
	}

	@Override
	public void doAction() {
		
		mActionFinished = false;
		WizardManager.getInst().setValidInputID(mID);
		MaskView mv = WizardManager.getInst().getMaskView();
		mv.setValidAreaDrawable(WizardManager.getInst().getContext().getResources().getDrawable(R.drawable.wizard_highlight));
		WizardManager.getInst().showMaskView();
			
		// A new dialog is built while the wizard has an activity, or when none was built yet.
		// Otherwise the dialog from an earlier call is shown again.
		if(WizardManager.getInst().getActivity()!= null || mDialog == null){
			mBuilder =  new AlertDialog.Builder(Engine.getInst().getContext());
			mBuilder.setMessage(msg);
			mBuilder.setPositiveButton(WizardManager.getInst().getContext().getResources().getString(R.string.wizard_notice_ok), new DialogInterface.OnClickListener() {              
				public void onClick(DialogInterface dialog, int whichButton) {
					// The dialog is dismissed before the wizard is told the step finished.
					mDialog.dismiss();
					WizardManager.getInst().onAction(null, 0);					
				}
			});
			mDialog = mBuilder.create();
			mDialog.setCanceledOnTouchOutside(false);
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// As in the startup dialog, the panel borrows the input view's window token.
			wl.token = Engine.getInst().getWidgetManager().getInputView()
					.getWindowToken();
			wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			window.setAttributes(wl);
		}
		mDialog.show();
		
	}
	
	public boolean valid(View v, int action) {
		
		// The action code is ignored, so any report with a null view passes.
		if(v == null){
			return true;
		}
		return false;
	}
}
