/*
 * Shows a startup dialog that offers to open the tutorial wizard or skip it, drawn over the input
 * view's window. The constructor runs init, which inflates the layout, wires both buttons and the
 * back key, and attaches the dialog to the input view's window token; show then displays it. Start
 * dismisses the dialog, hides the input method window, clears the show-wizard setting and launches
 * TutorialWizard in a new task. Exit shows a long toast and then dismisses. startWizard casts the
 * constructor's context to the input method service class, so that context must be that service.
 */
package com.daltedex.smartinput.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.TutorialWizard;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

public class WizardStartupDlg {
	
	protected Context mContext;
	protected ViewGroup mView;
	private Button mStart;
	private Button mExit;
	private TextView mStartUpNotice;
	private TextView mStartUpNoticeSub;
	private GuideTextWidget mPopupExitNotice;
	private PopupWindow mPopupValidArea;
	AlertDialog.Builder mBuilder;
	AlertDialog mDialog;

	private long mExitNoticeStartTime;
	private long mExitNoticeTimeout;
	private long mExitNoticeInterval;
	private Handler mHandler = new Handler();

	public WizardStartupDlg(Context ctx) {
		mContext = ctx;
		init();		
	}

	protected void init() {

		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout parameters declared on the layout's root, so
		// they are set explicitly on the next line.
		mView = (ViewGroup) li.inflate(R.layout.wizard_startup_dlg, null);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		int btnMinWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.wizard_button_width);
		// The pixel size is passed to setTextSize(float), which reads it as scaled pixels.
		float textSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.wizard_text_size);

		// Notice
		View notice = mView.findViewById(R.id.WizardStartUpNotice);
		// A missing or wrongly typed view is skipped and its field stays null.
		if (notice != null && notice instanceof TextView) {

			mStartUpNotice = (TextView) notice;
			mStartUpNotice.setTextSize(textSize);
			mStartUpNotice.setText(mContext
					.getString(R.string.wizard_startup_notice));
		}
		// Notice sub
		View noticeSub = mView.findViewById(R.id.WizardStartUpNoticeSub);
		if (noticeSub != null && noticeSub instanceof TextView) {
			
			mStartUpNoticeSub = (TextView) noticeSub;
			mStartUpNoticeSub.setTextSize(textSize);
			mStartUpNoticeSub.setText(mContext.getString(R.string.wizard_startup_notice_sub));
		}

		// Start
		View start = mView.findViewById(R.id.WizardStartup_Start);
		if (start != null && start instanceof Button) {
			mStart = (Button) start;
			mStart.setMinimumWidth(btnMinWidth);
			mStart.setTextSize(textSize);
			mStart.setText(mContext.getString(R.string.wizard_startup_start));
			
			mStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					startWizard();
				}
			});
		}

		// Exit
		View exit = mView.findViewById(R.id.WizardStartup_Exit);
		if (exit != null && exit instanceof Button) {

			mExit = (Button) exit;
			mExit.setMinimumWidth(btnMinWidth);
			mExit.setTextSize(textSize);
			mExit.setText(mContext.getString(R.string.wizard_startup_exit));
			
			mExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showExitNotice();
					// The toast is shown first; dismiss also clears the show-wizard setting when
					// the dialog was visible.
					dismiss();
				}
			});
		}

		// The dialog is built on the engine's context, while its strings and dimensions come from
		// mContext.
		mBuilder =  new AlertDialog.Builder(Engine.getInst().getContext());
		mBuilder.setView(mView);
		
		mDialog = mBuilder.create();

		mDialog.setCanceledOnTouchOutside(false);
		// Attach the dialog to the input view's window
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// A panel window needs a parent token, so the input view must already be attached to a
		// window when init runs; otherwise getWindowToken returns null.
		wl.token = Engine.getInst().getWidgetManager().getInputView()
				.getWindowToken();
		wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		window.setAttributes(wl);

		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    	    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	    		dismiss();
	    	    	}
	    	    }
				// Every key event is consumed, and only a back key press dismisses, so other keys
				// never reach the input view while the dialog is up.
				return true;
			}
		});
		
		mExitNoticeTimeout = mContext.getResources().getInteger(R.integer.DEFAULT_WIZARD_STARTUP_NOTICE_TIMEOUT);
		mExitNoticeInterval = mContext.getResources().getInteger(R.integer.DEFAULT_WIZARD_STARTUP_NOTICE_INTERVAL);
	}

	protected void startWizard() {

		dismiss();
		((TouchPalIME)mContext).hideWindow();
		// dismiss clears this setting only when the dialog was showing, so it is set here again
		// for the case where it was not.
		SettingsManager.getInstance().setShowWizard(false);
		Intent i = new Intent();
		i.setClass(mContext, TutorialWizard.class);
		// Starting an activity from a non-activity context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	public void show() {
		mDialog.show();
	}

	protected void showExitNotice() {
		Toast.makeText(Engine.getInst().getContext(),
				mContext.getString(R.string.wizard_startup_exit_notice),
				Toast.LENGTH_LONG).show();
	}

	public void dismiss() {
		// The isShowing guard makes repeated calls harmless and ties the setting change to a
		// visible dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			SettingsManager.getInstance().setShowWizard(false);
		}
	}
	
	public void dismissExitNotice() {
		if (mPopupExitNotice != null && mPopupExitNotice.isShowing()) {
			mPopupExitNotice.dismiss();
		}
		// A NullPointerException from this popup's dismiss is logged, not rethrown.
		if (mPopupValidArea != null && mPopupValidArea.isShowing()) {
			try {
				mPopupValidArea.dismiss();
			} catch (NullPointerException ex) {
				Log.e("TouchPal", "Unhandled Null pointer when dismiss exit notice", ex);
			}
		}
	}
}
