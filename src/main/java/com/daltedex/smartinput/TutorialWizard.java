/*
 * Hosts the tutorial wizard screen and ties it to the WizardManager singleton's lifecycle.
 * onCreate sizes three text views from dimension resources. onResume hands this activity to the
 * manager and starts it, while onPause and onDestroy stop it, so the wizard runs only while the
 * screen is in the foreground. The back key opens a confirmation dialog instead of leaving
 * directly.
 */
package com.daltedex.smartinput;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartinput.wizard.WizardManager;

public class TutorialWizard extends Activity {
	private AlertDialog mExitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_wizard);

		View titleView = this.findViewById(R.id.WizardTitle);
		// Each view is resized only if present and a TextView; the title uses getDimension while
		// the others use getDimensionPixelSize, and both values go to setTextSize unchanged.
		if (titleView != null && titleView instanceof TextView) {
			((TextView) titleView).setTextSize(this.getResources().getDimension(R.dimen.wizard_title_text_size));
		}
		titleView = this.findViewById(R.id.WizardSubTitle);
		if (titleView != null && titleView instanceof TextView) {
			((TextView) titleView).setTextSize(this.getResources().getDimensionPixelSize(R.dimen.wizard_text_size));
		}
		titleView = this.findViewById(R.id.WizardEditText);
		if (titleView != null && titleView instanceof TextView) {
			((TextView) titleView).setTextSize(this.getResources().getDimensionPixelSize(R.dimen.wizard_text_size));
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed so it isn't left attached to a destroyed activity.
		if (mExitDlg != null) {
			mExitDlg.dismiss();
		}
		super.onDestroy();
		WizardManager.getInst().stop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		WizardManager.getInst().stop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		WizardManager.getInst().setActivity(this);
		WizardManager.getInst().start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bExit = false;

		// Back is consumed here and leaves only through the dialog's confirm button; every other
		// key keeps default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDlg();
			bExit = true;
		}
		else {
			bExit = super.onKeyDown(keyCode, event);
		}

		return bExit;
	}

	public void showExitDlg() {
		// Built once and reused on later back presses; confirming finishes the activity, and
		// declining only closes the dialog.
		if(mExitDlg == null) {
			mExitDlg = new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.wizard_back_text))
			.setPositiveButton(getResources().getString(R.string.wizard_back_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}
				)
			.setNegativeButton(getResources().getString(R.string.wizard_back_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		}

		mExitDlg.show();
	}
}
