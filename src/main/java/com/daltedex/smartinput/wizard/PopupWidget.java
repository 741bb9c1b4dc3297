/*
 * Base for the wizard popups: it wraps a PopupWindow and its content group, anchored to a root
 * view that must be set before showing. show(Rect) takes a rectangle in root-view coordinates and
 * converts it to window coordinates. The default listener sends touches at points that isTouchable
 * allows into the root view, offset by the last show area. The constructor builds the popup
 * through initView, so a subclass override of it runs before the subclass's field initializers.
 */
package com.daltedex.smartinput.wizard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupWidget {

	protected Context mContext;

	/**
	 * Anchor for the popup and target for the forwarded touches, set through setRootView.
	 */
	protected View mRootView;
	protected PopupWindow mPopup;
	protected ViewGroup mView;
	/**
	 * The last rectangle passed to show(Rect); its origin is added to the coordinates of forwarded
	 * touches.
	 */
	protected Rect mShowArea;

	/**
	 * Outside touches, a root view with no window and points that isTouchable rejects are all
	 * consumed. Other points are shifted: (15,20) in an area at (200,300) becomes (215,320). true
	 * is returned every time.
	 */
	protected View.OnTouchListener mDefaultOnTouchListenser = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				return true; // 消耗掉
			}
			if (mRootView == null || mRootView.getWindowToken() == null) {
				return true;
			}

			if (!isTouchable((int) event.getX(), (int) event.getY())) {
				return true;
			}

			int offsetX = 0;
			int offsetY = 0;
			if (mShowArea != null) {
				offsetX = mShowArea.left;
				offsetY = mShowArea.top;
			}

			MotionEvent newEvent = MotionEvent.obtain(
					event.getDownTime(),
					event.getEventTime(),
					event.getAction(),
					offsetX + event.getX(),
					offsetY + event.getY(),
					event.getMetaState());

			mRootView.dispatchTouchEvent(newEvent);

			return true;
		}
	};

	/**
	 * Read only in setContentView, so a listener set through setOnTouchListener takes effect at
	 * the next setContentView call.
	 */
	protected View.OnTouchListener mOnTouchListenser = mDefaultOnTouchListenser;

	/**
	 * initView is called from here, before any subclass fields are initialized.
	 */
	public PopupWidget(Context ctx) {
		mContext = ctx;
		initView();
	}

	public void setRootView(View view) {
		mRootView = view;
	}

	public void setContentView(ViewGroup view) {
		mView = view;
		mView.setOnTouchListener(mOnTouchListenser);
		mPopup.setContentView(mView);
	}

	protected void initView() {
		mView = new LinearLayout(mContext);
		// ColorDrawable(0) makes the default content fully transparent.
		mView.setBackgroundDrawable(new ColorDrawable(0));
		mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		mPopup = new PopupWindow(mContext);
		mPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(null);
		mPopup.setTouchable(true);

		setContentView(mView);
	}

	public void measure() {
		mView.measure(0, 0);
	}

	public int getWidth() {
		return mView.getMeasuredWidth();
	}

	public int getHeight() {
		return mView.getMeasuredHeight();
	}

	/**
	 * Passing null restores the default forwarding listener.
	 */
	public void setOnTouchListener(View.OnTouchListener listener) {
		if (listener == null) {
			mOnTouchListenser = mDefaultOnTouchListenser;
		} else {
			mOnTouchListenser = listener;
		}
	}

	public void setBackgroud(Drawable drawable) {
		mPopup.setBackgroundDrawable(drawable);
	}

	/**
	 * By default no point is touchable, so the default listener consumes all touches.
	 */
	protected boolean isTouchable(int x, int y) {
		return false;
	}

	/**
	 * Builds a rectangle at (x,y) using the popup's configured width and height.
	 */
	public void show(int x, int y) {
		show(new Rect(x, y, x + mPopup.getWidth(), y + mPopup.getHeight()));
	}

	public void show(Rect rect) {
		if (rect == null || mPopup == null || mRootView == null)
			return;

		if (mRootView.getWindowToken() == null)
			return;

		mShowArea = rect;

		int[] location = new int[2];
		mRootView.getLocationInWindow(location);

		int x = rect.left + location[0];
		int y = rect.top + location[1];

		// When the popup is already showing it is moved and resized; otherwise it is shown at the
		// computed window position.
		if (mPopup.isShowing()) {
			mPopup.update(x, y, rect.width(), rect.height(), true);
		} else {
			mPopup.showAtLocation(mRootView, Gravity.NO_GRAVITY, x, y);
		}
	}

	/**
	 * Unlike show(Rect), this does no null or window-token checks. An update size of -1 keeps the
	 * current size.
	 */
	public void show(int gravity, int x, int y) {
		if (mPopup.isShowing()) {
			mPopup.update(x, y, -1, -1, true);
		} else {
			mPopup.showAtLocation(mRootView, gravity, x, y);
		}
	}

	public void show() {

	}

	public void dismiss() {
		mPopup.dismiss();
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}
}
