/*
 * Shows a guide-text label in a popup, with an optional arrow, placed relative to a target
 * rectangle inside the root view. init replaces the base content with an inflated prompt layout,
 * and the popup itself is made untouchable. show(Rect) either pins the text to the bottom when the
 * rectangle covers the whole root view, or centers it above the rectangle, clamped to the screen,
 * with the arrow pointing at the rectangle's center.
 */
package com.daltedex.smartinput.wizard;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartinput.R;

public class GuideTextWidget extends PopupWidget {

	View mArrow;
	ViewGroup mGroupArrow;
	ViewGroup mGroupPrompt;
	TextView mGuideText;
	/**
	 * Set through enableArrow and read only by show(Rect).
	 */
	boolean mEnableArrow = true;

	/**
	 * Half the arrow's width; subtracting it in show(Rect) lines up the arrow's middle with the
	 * target's center.
	 */
	int mArrowOffsetX;

	public GuideTextWidget(Context ctx) {
		super(ctx);
		init();
	}

	/**
	 * No point is reported as touchable. Together with setTouchable(false) in init, this means the
	 * guide text takes no touches.
	 */
	@Override
	protected boolean isTouchable(int x, int y) {
		return false; // 忽略所有Touch
	}

	/**
	 * This runs after the base constructor, so mPopup already exists. The content is set directly
	 * on the popup, so the base touch listener is not attached to the inflated layout.
	 */
	protected void init() {
		mView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.wizard_prompt, null);
		ViewGroup.LayoutParams lp;

		int padding = 0;
		mView.setPadding(padding, padding, padding, padding);

		mArrow = mView.findViewById(R.id.WizardPromptArrow);
		lp = mArrow.getLayoutParams();
		lp.width = mContext.getResources().getDimensionPixelSize(R.dimen.wizard_prompt_arrow_width);
		lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.wizard_prompt_arrow_height);
		mArrow.setLayoutParams(lp);

		mGroupPrompt = (ViewGroup) mView.findViewById(R.id.GroupPromptContent);
		mGroupPrompt.setPadding(0, 0, 0, 0);

		mGroupArrow = (ViewGroup) mView.findViewById(R.id.GroupLineArrow);

		mGuideText = (TextView) mView.findViewById(R.id.WizardPromptText);
		mGuideText.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.wizard_text_size));

		// For example, an arrow 40px wide gives an offset of 20.
		mArrowOffsetX = mContext.getResources().getDimensionPixelSize(R.dimen.wizard_prompt_arrow_width) / 2;

		mPopup.setContentView(mView);
		mPopup.setTouchable(false);
	}

	public void setText(String text) {
		mGuideText.setText(text);
	}

	public void enableArrow(boolean enable) {
		mEnableArrow = enable;
	}

	/**
	 * The measured size covers only the text view, so the arrow row is left out.
	 */
	@Override
	public void measure() {
		mGuideText.measure(0, 0);
	}

	@Override
	public int getWidth() {
		return mGuideText.getMeasuredWidth();
	}

	@Override
	public int getHeight() {
		return mGuideText.getMeasuredHeight();
	}

	/**
	 * Width and height of -1 in update keep the popup's current size while it moves.
	 */
	@Override
	public void show(int gravity, int x, int y) {
		// 暂时不需要箭头
		mGroupArrow.setVisibility(View.GONE);
		mGuideText.measure(0, 0);
		mPopup.setHeight(mGuideText.getMeasuredHeight());
		if (mPopup.isShowing()) {
			mPopup.update(x, y, -1, -1, true);
		} else {
			mPopup.showAtLocation(mRootView, gravity, x, y);
		}
	}

	/**
	 * Records whether the previous show(Rect) used the full-view branch, so that repeated
	 * full-view calls do not dismiss and re-add a popup that is already showing.
	 */
	boolean mLastShowFillView = false;
	@Override
	public void show(Rect rect) {
		if (rect == null || mPopup == null || mRootView == null)
			return;
		else if (mRootView.getWindowToken() == null)
			return;

		int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;

		mShowArea = rect;

		// A rectangle the same size as the root view means the whole view is the target. With
		// Gravity.BOTTOM, the y offset counts up from the bottom edge, so the text is lifted by
		// the root view's height.
		if (mRootView.getWidth() == rect.width() && mRootView.getHeight() == rect.height()) {
			mGuideText.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels);
			mGuideText.measure(0, 0);

			mGroupArrow.setVisibility(View.GONE);
			mPopup.setHeight(mGuideText.getMeasuredHeight());
			if (!mLastShowFillView || !mPopup.isShowing()) {
				mPopup.dismiss();
				mPopup.showAtLocation(mRootView, Gravity.BOTTOM, 0, mRootView.getHeight());
			}

			mLastShowFillView = true;
			return;
		} else {
			mLastShowFillView = false;
			// For example, a 1080px-wide screen limits the text to 972px.
			mGuideText.setMaxWidth(maxWidth * 9 / 10);
			mGuideText.measure(0, 0);

			int[] location = new int[2];
			mRootView.getLocationInWindow(location);

			// Converts the rectangle from root-view coordinates to window coordinates before
			// placing the popup.
			int x = rect.left + location[0];
			int y = rect.top + location[1];

			// 使得“引导文字”居中
			x += (rect.width() - mGuideText.getMeasuredWidth()) / 2;
			// Moving y up by the text height puts the bottom of the text at the rectangle's top
			// edge.
			y -= mGuideText.getMeasuredHeight();

			// For example, with maxWidth 1080, text 400px wide and x 800, the sum 1200 is at least
			// 1080, so x becomes 680.
			if (mGuideText.getMeasuredWidth() + x >= maxWidth) {
				x = maxWidth - mGuideText.getMeasuredWidth();
			} else if(x < 0) {
				x = 0;
			}

			int height = mGuideText.getMeasuredHeight();
			if (mEnableArrow) {
				// The left padding moves the arrow under the rectangle's center: centerX 500, x
				// 300 and offset 20 give a padding of 180.
				int arrowX = rect.centerX() - x - mArrowOffsetX;
				mGroupArrow.setPadding(arrowX, 0, 0, 0);

				// The arrow row adds its height less 2 pixels, and y is worked out again so that
				// the taller popup still ends at the rectangle's top.
				height += mContext.getResources().getDimensionPixelSize(R.dimen.wizard_prompt_arrow_height) - 2;
				y = rect.top + location[1] - height;

				mGroupArrow.setVisibility(View.VISIBLE);

				mView.bringChildToFront(mGroupArrow);
			} else {
				mGroupArrow.setVisibility(View.GONE);
			}

			mPopup.setHeight(height);
			// Dismissing and then showing applies the new height and position together.
			mPopup.dismiss();
			mPopup.showAtLocation(mRootView, Gravity.NO_GRAVITY, x, y);
		}
	}

}
