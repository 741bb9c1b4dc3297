/*
 * Full-screen expanded candidate picker that temporarily replaces the keyboard pad and button pad
 * with a grid of 15 single-character buttons, paged 15 at a time. initialize swaps the views in
 * and fills page 0 from the given string. The page buttons move between pages and redraw through
 * setupCandidate. A candidate tap commits that character and then sends a delete key, which the
 * code's comments describe as closing the view. EndListen puts the original pads back. The grid is
 * three rows of five, and for right-to-left languages each row is mirrored both when labels are
 * drawn and when a tap is mapped back to a character.
 */
package com.daltedex.smartinput.ui;

import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.ISurface;

/**
 * 全屏扩展候选词界面的类
 * */
public class ExpendWidget implements View.OnClickListener {
	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finds the tapped button by identity; a view that is not one of the 15 does nothing.
			for (int i = 0; i < 15; i++) {
				if (mExpendButton[i] == v) {

					/**
					 * right to left languages need to process the arrangement of displayed candidate items.
					 * */
					int eIndex = 0;
					if (Engine.getInst().getLanguage().isRightToLeftLanguage()) {
						// right to left arg., we need to map the item index
						eIndex = mCurrentPage * 15 + i - (i % 5) + 4 - (i % 5);
					} else {
						eIndex = mCurrentPage * 15 + i;
					}

					// Email and URL surfaces send the same character with the last InputKey flag
					// set to true; every other surface passes false.
					if (Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_EMAIL
							|| Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_URL) {
						Engine.getInst().input(
								new InputKey(expendResult.charAt(eIndex),
										expendResult.charAt(eIndex), false, false, true));
					} else {
						Engine.getInst().input(
								new InputKey(expendResult.charAt(eIndex),
										expendResult.charAt(eIndex), false, false, false));
					}

					// close the expanded view
					Engine.getInst().input(
							new InputKey(Keycode.KEYCODE_DEL, '\0', false, false, false));

					break;
				}
			}
		}
	}

	private Button mExpendButton[];
	private android.widget.Button mPageCountWidget;
	private android.widget.Button mPrePageButton;
	private android.widget.Button mNextPageButton;

	private ViewGroup mKeyPad;
	private ViewGroup mButtonPad;
	private ViewGroup mInputFrame;
	private View oldKeyPad;
	private View oldButtonPad;

	/**
	 * Zero-based index of the last page; onClick keeps mCurrentPage between 0 and this value.
	 */
	private int mAllPage;
	private int mCurrentPage;
	private String showResult;
	private String expendResult;

	public ExpendWidget(WidgetManager wm) {
		mExpendButton = new Button[15];
		mInputFrame = (ViewGroup) wm.getInputView();

		ViewGroup igv[] = wm.getExpendWidgetParts();

		setupWidget(igv[0], igv[1]);
	}

	/**
	 * Call EndListen before calling this again, because adding mKeyPad or mButtonPad while they
	 * still have a parent throws.
	 */
	public void initialize(String s) {
		oldKeyPad = mInputFrame.findViewById(R.id.KeyboardPad);
		ViewGroup oldFrame = (ViewGroup) oldKeyPad.getParent();
		// INVISIBLE keeps the old pad's space, and the new pad reuses its layout params, so it
		// lands in the same place.
		oldKeyPad.setVisibility(View.INVISIBLE);
		oldFrame.addView(mKeyPad, oldKeyPad.getLayoutParams());

		oldButtonPad = mInputFrame.findViewById(R.id.ButtonPad);
		ViewGroup oldButtonPadP = (ViewGroup) oldButtonPad.getParent();
		oldButtonPad.setVisibility(View.INVISIBLE);
		oldButtonPadP.addView(mButtonPad, oldButtonPad.getLayoutParams());

		showResult = s;
		expendResult = s;

		// The last page index comes out as 1 for 30 characters (two full pages), 2 for 31
		// characters, and 0 for an empty string.
		if (s.length() > 0 && s.length() % 15 == 0)
			mAllPage = s.length() / 15 - 1;
		else
			mAllPage = s.length() / 15;

		mCurrentPage = 0;

		setupCandidate();
	}

	private void setupNullCandidate() {
		for (int i = 0; i < 15; i++) {
			mExpendButton[i].setVisibility(View.INVISIBLE);
		}
	}

	private void setupCandidate() {
		if (showResult.length() == 0)
			setupNullCandidate();
		else {

			int showItem = 0;
			int begin, end;

			begin = showItem;
			end = begin + 15;
			// Clamps the end to the characters left on this page; with 20 characters on page 1,
			// end becomes 5.
			if (end > showResult.length() - mCurrentPage * 15) {
				end = showResult.length() - mCurrentPage * 15;
			}

			// When Engine.processShift(false, true) returns true, each label is upper-cased after
			// it is set.
			if (Engine.getInst().processShift(false, true)) {

				for (int i = begin; i < end; i++) {
					int showIndex = 0;
					if (Engine.getInst().getLanguage().isRightToLeftLanguage()) {
						// for right to left languages, we need to process the index
						showIndex = i - begin - ((i - begin) % 5) + 4 - ((i - begin) % 5);
					} else {
						showIndex = i - begin;
					}

					mExpendButton[showIndex].setMainText(String.valueOf(showResult
							.charAt(mCurrentPage * 15 + i)));
					mExpendButton[showIndex].toUpperCase();

					mExpendButton[showIndex].setAltText(null);
					mExpendButton[showIndex].setVisibility(View.VISIBLE);
				}
			} else {

				for (int i = begin; i < end; i++) {
					int showIndex = 0;
					if (Engine.getInst().getLanguage().isRightToLeftLanguage()) {
						// for right to left languages, we need to process the index
						showIndex = i - begin - ((i - begin) % 5) + 4 - ((i - begin) % 5);
					} else {
						showIndex = i - begin;
					}

					mExpendButton[showIndex].setMainText(String.valueOf(showResult
							.charAt(mCurrentPage * 15 + i)));

					mExpendButton[showIndex].setAltText(null);
					mExpendButton[showIndex].setVisibility(View.VISIBLE);
				}
			}

			// Hides the unused buttons after a short last page, starting at end % 15; a full page
			// gives 0, so nothing is hidden.
			for (int i = end % 15; i > 0 && i < 15; i++) {
				int hideIndex = 0;
				if (Engine.getInst().getLanguage().isRightToLeftLanguage()) {
					// need to translate the index also for language supporting right to left
					hideIndex = i - (i % 5) + 4 - (i % 5);
				} else {
					hideIndex = i;
				}

				mExpendButton[hideIndex].setVisibility(View.INVISIBLE);
			}

			// The page count is shown one-based, for example "2/3" on the second of three pages.
			mPageCountWidget.setText(String.format("%d/%d", mCurrentPage + 1, mAllPage + 1));
		}
	}

	private void setupWidget(ViewGroup igv, ViewGroup igc) {
		mKeyPad = igv;
		mButtonPad = igc;

		mExpendButton[0] = (Button) mKeyPad.findViewById(R.id.Expend1);
		mExpendButton[1] = (Button) mKeyPad.findViewById(R.id.Expend2);
		mExpendButton[2] = (Button) mKeyPad.findViewById(R.id.Expend3);
		mExpendButton[3] = (Button) mKeyPad.findViewById(R.id.Expend4);
		mExpendButton[4] = (Button) mKeyPad.findViewById(R.id.Expend5);
		mExpendButton[5] = (Button) mKeyPad.findViewById(R.id.Expend6);
		mExpendButton[6] = (Button) mKeyPad.findViewById(R.id.Expend7);
		mExpendButton[7] = (Button) mKeyPad.findViewById(R.id.Expend8);
		mExpendButton[8] = (Button) mKeyPad.findViewById(R.id.Expend9);
		mExpendButton[9] = (Button) mKeyPad.findViewById(R.id.Expend10);
		mExpendButton[10] = (Button) mKeyPad.findViewById(R.id.Expend11);
		mExpendButton[11] = (Button) mKeyPad.findViewById(R.id.Expend12);
		mExpendButton[12] = (Button) mKeyPad.findViewById(R.id.Expend13);
		mExpendButton[13] = (Button) mKeyPad.findViewById(R.id.Expend14);
		mExpendButton[14] = (Button) mKeyPad.findViewById(R.id.Expend15);

		for (int i = 0; i < 15; i++) {
			mExpendButton[i].setOnClickListener(new ButtonListener());
		}

		View backToButton = mButtonPad.findViewById(R.id.Back);
		backToButton.setSoundEffectsEnabled(false);
		backToButton.setOnTouchListener(Engine.getInst().getHandlerFactory()
				.createKeyFeedbackHandler());
		backToButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Sends the same delete key that a candidate tap sends after committing its
				// character.
				Engine.getInst().input(
						new InputKey(Keycode.KEYCODE_DEL, '\0', false, false, false));
			}

		});

		mPageCountWidget = (android.widget.Button) mButtonPad.findViewById(R.id.PageCount);
		mPageCountWidget.setSoundEffectsEnabled(false);

		mPrePageButton = (android.widget.Button) mButtonPad.findViewById(R.id.PreviousPage);
		mPrePageButton.setSoundEffectsEnabled(false);
		mPrePageButton.setOnTouchListener(Engine.getInst().getHandlerFactory()
				.createKeyFeedbackHandler());
		mPrePageButton.setOnClickListener(this);

		mNextPageButton = (android.widget.Button) mButtonPad.findViewById(R.id.NextPage);
		mNextPageButton.setSoundEffectsEnabled(false);
		mNextPageButton.setOnTouchListener(Engine.getInst().getHandlerFactory()
				.createKeyFeedbackHandler());
		mNextPageButton.setOnClickListener(this);
	}

	/**
	 * Restores the original pads only if initialize attached the replacements; a second call finds
	 * no parent and does nothing.
	 */
	public void EndListen() {
		if (mKeyPad.getParent() != null) {
			oldKeyPad.setVisibility(View.VISIBLE);

			((ViewGroup) mKeyPad.getParent()).removeView(mKeyPad);
		}

		if (mButtonPad.getParent() != null) {
			oldButtonPad.setVisibility(View.VISIBLE);

			((ViewGroup) mButtonPad.getParent()).removeView(mButtonPad);
		}
	}

	@Override
	public void onClick(View v) {
		// Previous and next clamp the page to 0 and mAllPage, so a press at either end only
		// redraws the same page.
		if (v == mPrePageButton) {
			mCurrentPage--;
			if (mCurrentPage < 0) {
				mCurrentPage = 0;
			}
		} else if (v == mNextPageButton) {
			mCurrentPage++;
			if (mCurrentPage > mAllPage) {
				mCurrentPage = mAllPage;
			}
		}

		setupCandidate();
	}
}
