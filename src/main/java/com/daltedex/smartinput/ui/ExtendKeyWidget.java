/*
 * Arranges buttons, added one at a time, in a relative-layout frame as a grid of five per row,
 * each a fifth of the display width, and shows or hides the whole frame. initialize empties both
 * the list and the frame, so id numbering restarts.
 */
package com.daltedex.smartinput.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.smartinput.ui.control.Button;

import java.util.ArrayList;

/**
 * ExtendKey
 * */
public class ExtendKeyWidget {
	private Activity mContext;
	private ArrayList<Button> mButtons;
	private static final int BUTTON_ID_BEGIN = 1000;
	private RelativeLayout mFrame;

	public ExtendKeyWidget(Activity context, RelativeLayout extendKeyFrame) {
		mContext = context;
		mButtons = new ArrayList<Button>();
		mFrame = extendKeyFrame;

		mFrame.setVisibility(View.INVISIBLE);
	}

	public void initialize() {
		mButtons.clear();
		mFrame.removeAllViews();
	}

	public void addButton(Button button) {
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// Ids run from 1000 in insertion order, so the layout rules can name an earlier button by
		// its id.
		button.setId(mButtons.size() + BUTTON_ID_BEGIN);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / 5,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The first button of a row aligns left and sits below the button five places earlier; the
		// others sit right of, and top-aligned with, the previous button. For example, index 5
		// goes below id 1000 and index 6 goes right of id 1005.
		if (mButtons.size() % 5 == 0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (mButtons.size() == 0) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				lp.addRule(RelativeLayout.BELOW, mButtons.size() + BUTTON_ID_BEGIN - 5);
			}
		} else {
			lp.addRule(RelativeLayout.RIGHT_OF, mButtons.size() + BUTTON_ID_BEGIN - 1);
			lp.addRule(RelativeLayout.ALIGN_TOP, mButtons.size() + BUTTON_ID_BEGIN - 1);
		}
		button.setLayoutParams(lp);
		mFrame.addView(button);
		mFrame.updateViewLayout(button, button.getLayoutParams());
		mButtons.add(button);
	}

	public void show() {
		mFrame.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mFrame.setVisibility(View.INVISIBLE);
	}
}
