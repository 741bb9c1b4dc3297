/*
 * A lightweight, pooled display element that is not an Android View: it keeps its own bounds, an
 * optional background Drawable, and one line of text drawn through its own Paint. It also holds an
 * int state set in the style of Android drawable states, which every setX flag method changes
 * through setState. Instances come from createInstance, which takes them from a static cache and
 * resets them. Callers set bounds, background and text, then call onDraw, isHit and performClick
 * from the owning layout.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.utilities.IObjectCacheProvider;
import com.daltedex.smartinput.utilities.IObjectConstructor;
import com.daltedex.smartinput.utilities.ThresholdObjectCacheProvider;

import java.util.Arrays;

public class SubView implements IPressed {
	/**
	 * Built on the first createInstance call and shared by every caller in the process;
	 * MAX_SubView_COUNT is the threshold passed to it.
	 */
	static IObjectCacheProvider<SubView> sSubViewCache;
	static int MAX_SubView_COUNT = 20;

	public interface OnClickListener {
		void onClick(SubView view);
	}

	static class SubViewConstructor implements IObjectConstructor<SubView> {
		@Override
		public SubView createInstance(Object param) {
			SubView v = new SubView((Context) param);
			return v;
		}
	}

	/**
	 * The Context is passed both to initialize and to retrieveObjectInstance. The instance is
	 * reset, so a recycled SubView comes back with an empty state set, white text, no background,
	 * no parent and no listener.
	 */
	static SubView createInstance(Context context) {
		if (sSubViewCache == null) {
			sSubViewCache = new ThresholdObjectCacheProvider<SubView>(
					MAX_SubView_COUNT);
			sSubViewCache.initialize(new SubViewConstructor(), context);
		}

		SubView ret = sSubViewCache.retrieveObjectInstance(context);
		ret.reset();

		return ret;
	}

	/**
	 * Requires createInstance to have run at least once, because the cache field is only assigned
	 * there and is null before that.
	 */
	static void clearCache() {
		sSubViewCache.reset();
	}

	Object mTag;

	Drawable mBackground;

	protected ViewParent mParent;

	Rect mbounds;

	Rect textBounds;
	Rect contentBounds;

	Paint mPaint;

	private float mMinTextSize;

	OnClickListener mOnClickListener;

	String text;

	int[] mStateSet;

	ColorStateList mColor;

	int mDefaultColor;

	int mDarkLineColor;

	int mLightLineColor;

	int mLineWidth;

	ViewGroup.LayoutParams mLayoutParams;

	OnClickListener mClickListener;

	boolean mVisible;

	Context mContext;

	public SubView(Context context) {
		mContext = context;
		reset();
	}

	/**
	 * Restores defaults on every reuse. The state set becomes empty, so isEnabled is false, and
	 * isHit and performClick refuse until setEnabled(true) is called.
	 */
	public void reset() {
		mStateSet = new int[] {};
		mDefaultColor = 0xffffffff;
		mLightLineColor = mContext.getResources().getColor(
				R.color.filter_line_light_color);
		mDarkLineColor = mContext.getResources().getColor(
				R.color.filter_line_dark_color);
		mLineWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.t9_filter_line_width);

		if (mBackground != null) {
			mBackground = null;
		}

		// The Paint is kept across resets rather than recreated, so its text size, and therefore
		// the mMinTextSize read just below, is whatever size the previous user left on it.
		if (mPaint == null) {
			mPaint = new Paint();
		}

		mPaint.setColor(mDefaultColor);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mMinTextSize = mPaint.getTextSize();

		if (mbounds == null) {
			mbounds = new Rect(0, 0, 0, 0);
		} else {
			mbounds.setEmpty();
		}

		// These two rectangles are not cleared here because onDraw recomputes both before reading
		// them.
		if (textBounds == null) {
			textBounds = new Rect(0, 0, 0, 0);
		}
		if (contentBounds == null) {
			contentBounds = new Rect(0, 0, 0, 0);
		}

		mClickListener = null;
		mOnClickListener = null;
		text = null;
		mVisible = true;

		mParent = null;

		mTag = null;
	}

	/**
	 * Nothing is drawn when invisible. The background is drawn first, at whatever bounds
	 * onBoundsChanged last gave it, and the text goes over it.
	 */
	void onDraw(Canvas canvas) {
		if (!mVisible) {
			return;
		}
		if (mBackground != null) {
			mBackground.draw(canvas);
		}

		if (text != null) {
			// The content area is the bounds inset by 1 pixel on the left and 3 on the right, at
			// full height.
			contentBounds.set(mbounds.left + 1, mbounds.top, mbounds.right - 3,
					mbounds.bottom);

			Rect r = contentBounds;

			textBounds.setEmpty();
			mPaint.getTextBounds(text, 0, text.length(), textBounds);

			// Shrink the text to fit the content width, but not below the minimum size
			if (textBounds.width() < r.width()) {
				// Centers the text vertically: ascent is negative and descent positive, so with
				// ascent -30 and descent 8 the baseline sits 11 pixels below the content's center.
				canvas.drawText(text, r.centerX(), r.centerY()
						- (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
			} else {
				float size = mPaint.getTextSize();
				// Scales by the overflow ratio: size 40, content width 96 and text width 120 give
				// 32. Both branches restore the original size after drawing, so the next draw
				// measures at that size.
				float newSize = size * r.width() / textBounds.width();
				if (newSize > mMinTextSize) {
					mPaint.setTextSize(newSize);
					canvas.drawText(text, r.centerX(), r.centerY()
							- (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
					mPaint.setTextSize(size);
				} else {
					// At or below the minimum, the text is drawn at mMinTextSize even though it
					// still overflows the content width.
					mPaint.setTextSize(mMinTextSize);
					canvas.drawText(text, r.centerX(), r.centerY()
							- (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
					mPaint.setTextSize(size);
				}
			}
		}
	}

	/**
	 * Also pushes the bounds to the background, so setBackground must come before setBounds for
	 * the background to be sized; setBackground alone does not set its bounds.
	 */
	public void setBounds(Rect bounds) {
		mbounds.set(bounds);
		onBoundsChanged(bounds);
	}

	public Rect getBounds() {
		return mbounds;
	}

	protected void onBoundsChanged(Rect bounds) {
		if (mBackground != null) {
			mBackground.setBounds(bounds);
		}
	}

	/**
	 * Hover is the pressed state, reported only while visible and enabled; setHover likewise
	 * changes pressed only under those conditions.
	 */
	public boolean getHover() {
		return isVisible() && isEnabled() && (isPressed());
	}

	public boolean isHit(int x, int y) {
		return isVisible() && isEnabled() && mbounds.contains(x, y);
	}

	/**
	 * True only when the whole rectangle lies inside the bounds, not when it merely overlaps.
	 */
	public boolean isHit(Rect r) {
		return isVisible() && isEnabled() && mbounds.contains(r);
	}

	public void setHover(boolean hover) {
		if (isVisible() && isEnabled()) {
			setPressed(hover);
		}
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return mLayoutParams;
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (params == null) {
			throw new NullPointerException("params == null");
		}
		mLayoutParams = params;
		requestLayout();
	}

	public boolean isStateful() {
		return (mBackground != null && mBackground.isStateful())
				|| (mColor != null && mColor.isStateful());
	}

	/**
	 * Only the background reacts to state changes. The result is whatever its setState reports,
	 * and false when there is no background.
	 */
	protected boolean onStateChange(int[] stateSet) {
		boolean changed = false;

		if (mBackground != null) {
			changed |= mBackground.setState(stateSet);
			if (changed) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares by content, so an equal array is a no-op, and the given array is stored itself. The
	 * return value comes from onStateChange, so it can be false even though a new state set was
	 * stored.
	 */
	public boolean setState(final int[] stateSet) {
		boolean changed = false;
		if (!Arrays.equals(mStateSet, stateSet)) {
			changed = true;
			mStateSet = stateSet;
			changed = onStateChange(stateSet);
		}
		return changed;
	}

	public int[] getState() {
		return mStateSet;
	}

	public boolean isEnabled() {
		return findState(android.R.attr.state_enabled);
	}

	public void setEnabled(boolean state) {
		setEnabled(state, android.R.attr.state_enabled);
	}

	public boolean isFocused() {
		return findState(android.R.attr.state_focused);
	}

	public void setFocused(boolean state) {
		setEnabled(state, android.R.attr.state_focused);
	}

	public boolean isPressed() {
		return findState(android.R.attr.state_pressed);
	}

	public void setPressed(boolean state) {
		setEnabled(state, android.R.attr.state_pressed);
	}

	public boolean isSelected() {
		return findState(android.R.attr.state_selected);
	}

	public void setSelected(boolean state) {
		setEnabled(state, android.R.attr.state_selected);
	}

	public boolean isWindowFocused() {
		return findState(android.R.attr.state_window_focused);
	}

	public void setWindowFocused(boolean state) {
		setEnabled(state, android.R.attr.state_window_focused);
	}

	public boolean isFirst() {
		return findState(android.R.attr.state_first);
	}

	public void setFirst(boolean state) {
		setEnabled(state, android.R.attr.state_first);
	}

	public boolean isLast() {
		return findState(android.R.attr.state_last);
	}

	public void setLast(boolean state) {
		setEnabled(state, android.R.attr.state_last);
	}

	/**
	 * Linear scan of the current state set; an empty set yields false for every attribute.
	 */
	public boolean findState(int state) {
		final int[] states = mStateSet;
		boolean find = false;
		for (int i : states) {
			if (i == state) {
				find = true;
				break;
			}
		}
		return find;
	}

	/**
	 * Used by every setX state method despite its name. It combines the current set with a
	 * one-element array holding the attribute, through StateSet.Union when turning it on or
	 * StateSet.Minus when turning it off, and passes the result to setState.
	 */
	protected void setEnabled(boolean state, int state_number) {
		if (state) {
			final int[] abc = StateSet.Union(mStateSet, new int[] { state_number });
			setState(abc);
		} else {
			final int[] abc = StateSet.Minus(mStateSet, new int[] { state_number });
			setState(abc);
		}
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setBackgroundResource(int id) {
		setBackground(mContext.getResources().getDrawable(id));
	}

	public void setBackground(Drawable drawable) {
		mBackground = drawable;
	}

	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	/**
	 * Forwards only when there is a parent that has not already requested layout.
	 */
	public void requestLayout() {
		if (mParent != null && !mParent.isLayoutRequested()) {
			mParent.requestLayout();
		}
	}

	public final ViewParent getParent() {
		return mParent;
	}

	/**
	 * A null argument always detaches. A non-null parent while one is already set throws,
	 * including the same parent again.
	 */
	public void assignParent(ViewParent parent) {
		if (mParent == null) {
			mParent = parent;
		} else if (parent == null) {
			mParent = null;
		} else {
			throw new RuntimeException("view " + this
					+ " being added, but" + " it already has a parent");
		}
	}

	/**
	 * The larger of the background's current bounds width and the measured text width truncated to
	 * int; 0 when neither exists.
	 */
	public int getContextWidth() {
		final int bkgWidth;
		if (mBackground == null) {
			bkgWidth = 0;
		} else {
			bkgWidth = mBackground.getBounds().width();
		}
		final int txtWidth;
		if (text == null) {
			txtWidth = 0;
		} else {
			txtWidth = (int) mPaint.measureText(text);
		}

		return Math.max(bkgWidth, txtWidth);
	}

	public int getContextHeight() {
		final int bkgHeight;
		if (mBackground == null) {
			bkgHeight = 0;
		} else {
			bkgHeight = mBackground.getBounds().height();
		}
		final int txtHeight;
		if (text == null) {
			txtHeight = 0;
		} else {
			// Text height is taken as the text size itself, not as measured glyph bounds.
			txtHeight = (int) mPaint.getTextSize();
		}

		return Math.max(bkgHeight, txtHeight);
	}

	public Paint getPaint() {
		return mPaint;
	}

	public boolean performClick() {
		// Uses mOnClickListener, set by setOnClickListener, and only when visible and enabled; the
		// return value tells whether the listener ran.
		if (mOnClickListener != null && mVisible && isEnabled()) {
			mOnClickListener.onClick(this);
			return true;
		} else {
			return false;
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
	
	public void setTextColor(int color) {
		mPaint.setColor(color);
	}
	
	public int getTextColor() {
		return mPaint.getColor();
	}

	public void setTextSize(float textSize) {
		mPaint.setTextSize(textSize);
	}

	public float getTextSize() {
		return mPaint.getTextSize();
	}

	public void setMinTextSize(float textSize) {
		mMinTextSize = textSize;
	}

	public float getMinTextSize() {
		return mMinTextSize;
	}

}
