/*
 * Builds and shows a popup that offers the user the next step after a wizard scenario: repeat it,
 * go to the next one, start a new one, or exit. The layout is inflated only on the first call to
 * show, through initView, and each button calls one WizardManager method and then closes the
 * dialog. On every show, whether the current scenario is the last one decides which buttons are
 * visible and which notice text is set. The popup is then placed at the parent's center, or at its
 * bottom when the dialog is taller than the parent.
 */
package com.daltedex.smartinput.wizard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.smartinput.R;

public class ChoiceDialog {

	protected Context mContext;

	protected View mView;

	protected PopupWindow mPopup;

	private TextView mChoiceNotice;

	private Button mNext;

	private Button mRepeat;

	private Button mStartNew;

	private Button mExit;

	/**
	 * Only the context is stored here; no views exist until show calls initView.
	 */
	public ChoiceDialog(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Each button is optional: if its id is missing, or the view is not a Button, the field stays
	 * null, and show checks for null before changing that button's visibility.
	 */
	protected void initView() {
		mView = (View) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.wizard_choice_dlg, null);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		mChoiceNotice = (TextView) mView.findViewById(R.id.WizardChoiceNotice);
		// Capping the notice at the screen width makes long text wrap instead of running off
		// screen.
		mChoiceNotice.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels);
		mChoiceNotice.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.wizard_text_size));

		int btnMinWidth = mContext.getResources().getDimensionPixelSize(R.dimen.wizard_button_width);
		// Buttons take their text size from the same dimension as the notice, so all the text in
		// the dialog matches.
		float btnTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.wizard_text_size);

		View v = mView.findViewById(R.id.WizardRepeat);
		if (v != null && v instanceof Button) {
			mRepeat = (Button) v;
			mRepeat.setMinimumWidth(btnMinWidth);
			mRepeat.setTextSize(btnTextSize);
			mRepeat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WizardManager.getInst().playRepeat();
					ChoiceDialog.this.dismiss();
				}
			});
		}

		v = mView.findViewById(R.id.WizardNext);
		if (v != null && v instanceof Button) {
			mNext = (Button) v;
			mNext.setMinimumWidth(btnMinWidth);
			mNext.setTextSize(btnTextSize);
			mNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WizardManager.getInst().playNext();
					ChoiceDialog.this.dismiss();
				}
			});
		}

		v = mView.findViewById(R.id.WizardNew);
		if (v != null && v instanceof Button) {
			mStartNew = (Button) v;
			mStartNew.setMinimumWidth(btnMinWidth);
			mStartNew.setTextSize(btnTextSize);
			mStartNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WizardManager.getInst().playNew();
					ChoiceDialog.this.dismiss();
				}
			});
		}

		v = mView.findViewById(R.id.WizardExit);
		if (v != null && v instanceof Button) {
			mExit = (Button) v;
			mExit.setMinimumWidth(btnMinWidth);
			mExit.setTextSize(btnTextSize);
			mExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WizardManager.getInst().exit();
					ChoiceDialog.this.dismiss();
				}
			});
			// 暂时不要显示“退出”
			mExit.setVisibility(View.GONE);
		}

		// The popup has no background drawable and wraps its content, and it is touchable so the
		// buttons receive clicks.
		mPopup = new PopupWindow(mContext);
		mPopup.setBackgroundDrawable(null);
		mPopup.setTouchable(true);
		mPopup.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopup.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopup.setContentView(mView);
	}

	/**
	 * A parent that is null or has no window token makes this return silently, because a popup
	 * cannot be anchored to a view that is not attached to a window.
	 */
	public void show(View parent) {
		if (parent == null)
			return;

		if (parent.getWindowToken() == null)
			return;

		if (mPopup == null) {
			initView();
		}

		// When isLast is true, Next is hidden, New and Exit are shown and the end notice is used.
		// Otherwise Next is shown, New and Exit are hidden and the text comes from getNoticeText.
		// Repeat is never changed here.
		boolean isLast = WizardManager.getInst().getScenarioManager().isLast();
		if (mNext != null) {
			mNext.setVisibility(isLast ? View.GONE : View.VISIBLE);
		}
		if (mStartNew != null) {
			mStartNew.setVisibility(isLast ? View.VISIBLE : View.GONE);
		}
		if (mExit != null) {
			mExit.setVisibility(isLast ? View.VISIBLE : View.GONE);
		}
		if (mChoiceNotice != null) {
			mChoiceNotice.setText(isLast ? mContext.getResources().getString(R.string.wizard_end_notice) : getNoticeText());
		}

		// Dismissing first means that a repeated show places the popup again with its new content.
		mPopup.dismiss();

		// Measuring with 0 (unspecified) gives natural sizes. For example, a 300px dialog over a
		// 250px parent is anchored at bottom-center, and a 200px dialog is centered.
		parent.measure(0, 0);
		mView.measure(0, 0);
		if (mView.getMeasuredHeight() > parent.getMeasuredHeight()) {
			mPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		} else {
			mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		if (mPopup != null) {
			mPopup.dismiss();
		}
	}

	/**
	 * The resource name is built from the scenario ID: ID 2 looks up the string
	 * "wizard_scenario_finish_2" by its fully qualified name. An ID with no matching string gives
	 * identifier 0, and getString then throws Resources.NotFoundException.
	 */
	protected String getNoticeText() {
		int scenarioID = WizardManager.getInst().getScenarioManager().getCurrentScenarioID();
		int id = mContext.getResources().getIdentifier(
				"com.daltedex.smartinput:wizard_scenario_finish_" + scenarioID, "string",
				null);
		return mContext.getString(id);
	}
}
