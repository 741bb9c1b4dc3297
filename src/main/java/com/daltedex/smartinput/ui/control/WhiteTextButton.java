/*
 * Draws the text of a keyboard button whose host view is a Button, in one of two layouts: a main
 * label above a smaller alternate label, or a single larger main label. The constructor reads the
 * main text, alternate text and case mode from XML attributes, and Initialize picks pixel text
 * sizes and colours. The setters and the toLowerCase/toUpperCase methods adjust the stored strings
 * by the case mode and invalidate the host, and draw later lays the strings out inside the host's
 * padded area. Text widths come from a cache of widths per unit of text size, kept in a Hashtable.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.Language;

import java.util.Hashtable;

public class WhiteTextButton implements IDrawStyle {
	
	/**
	 * Case modes held in mChangeCase: only CharCase_change lets toLowerCase/toUpperCase recase the
	 * text, while CharCase_upper and CharCase_lower fix the case when text is set.
	 */
	public static final int CharCase_change = 0;
	public static final int CharCase_unchange = 1;
	public static final int CharCase_lower = 2;
	public static final int CharCase_upper = 3;

	
	
	private String mMainText;
	private String mAltText;

	/**
	 * Optional pair of labels; when both are non-null, draw shows them side by side instead of
	 * mMainText.
	 */
	private String mLeftText, mRightText;


	private Button mHostView;
	private Paint mPaint = new Paint();

	/**
	 * Pixel sizes read from dimension resources: default is the paint's starting size, mainchar is
	 * the upper label in two-line layout, mainchar2 is the lone label, and altchar is the lower
	 * label.
	 */
	private int textbutton_default_size, textbutton_mainchar_size, textbutton_mainchar_size2, textbutton_altchar_size;
	private int mMainColor, mAltColor;

	private int mChangeCase;
	
	/**
	 * Maps a string to its measured width divided by the text size it was measured at.
	 */
	private Hashtable<String, Float> mHashtable = new Hashtable<String, Float>();
	
	public WhiteTextButton(Button host, Context context, AttributeSet attrs) {
		// mHostView must be set before Initialize, which reads resources through the host's
		// context.
		mHostView = host;
		Initialize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
		//init main text
		if (a.hasValue(2) == true) {
			mMainText = a.getString(2);
		}
		//init alt text
		if (a.hasValue(3) == true) {
			mAltText = a.getString(3);
		}
		//init case change
		if (a.hasValue(4) == true) {
			// When the attribute is absent, mChangeCase stays at its field default 0, which is
			// CharCase_change.
			int cas = a.getInteger(4, CharCase_change);
			mChangeCase = cas;
		}
		a.recycle();
	}

	private void Initialize() {
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
	
		Resources res = mHostView.getContext().getResources();
		textbutton_default_size = res.getDimensionPixelSize(R.dimen.textbutton_default_size);
		textbutton_mainchar_size = res.getDimensionPixelSize(R.dimen.textbutton_mainchar_size);
		textbutton_altchar_size = res.getDimensionPixelSize(R.dimen.textbutton_altchar_size);
		textbutton_mainchar_size2 = res.getDimensionPixelSize(R.dimen.textbutton_mainchar_size2);
		if(Engine.getInst().getLanguage() != null)
		{	
			// language type 260 uses the cht text sizes
			if (Engine.getInst().getLanguage().getType() == Language.TYPE_CHT_ZHUYIN){
				textbutton_default_size = res.getDimensionPixelSize(R.dimen.textbutton_cht_default_size);
				textbutton_mainchar_size = res.getDimensionPixelSize(R.dimen.textbutton_cht_mainchar_size);
				textbutton_altchar_size = res.getDimensionPixelSize(R.dimen.textbutton_cht_altchar_size);
				textbutton_mainchar_size2 = res.getDimensionPixelSize(R.dimen.textbutton_cht_mainchar_size2);
			}
		}
		// The size set here is replaced by draw, which sets its own size before every drawText.
		mPaint.setTextSize(textbutton_default_size);
		mMainColor = mHostView.getContext().getResources().getColor(R.color.white_button_main);
		mAltColor = mHostView.getContext().getResources().getColor(R.color.white_button_alt);
	}
	
	protected Paint getTextPaint() {
		return mPaint;
	}
	
	protected String getBidiText(String logiText) {
		return logiText;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// w and h are the content area inside the padding; every x position below is offset by
		// getPaddingLeft.
		int w = mHostView.getWidth();
		w -= mHostView.getPaddingLeft();
		w -= mHostView.getPaddingRight();
		int h = mHostView.getHeight();
		h -= mHostView.getPaddingTop();
		h -= mHostView.getPaddingBottom();
		if (mMainText != null && mAltText != null) {
			{
				Rect rect = new Rect();
				mPaint.setColor(mMainColor);
				mHostView.getBackground().getState();
				mPaint.setTextSize(textbutton_mainchar_size);
				if (mHostView.getMainTextBold()) {
					mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				}
				float width1 = 0 , width2 = 0;
				String text1, text2;
				
				// With left and right texts, each is centred at one and two thirds of the content
				// width; for example, w = 90 places their centres at 30 and 60 past the left
				// padding.
				if (mLeftText != null && mRightText != null) {
					width1 = measureText(mLeftText);
					text1 = getBidiText(mLeftText);
					canvas.drawText(text1, mHostView.getPaddingLeft() + w / 3 - width1 / 2,
							 mHostView.getPaddingTop() + h * 2 / 5 + 4, mPaint);
					
					width2 = measureText(mRightText);
					text2 = getBidiText(mRightText);
					canvas.drawText(text2, mHostView.getPaddingLeft() + w * 2 / 3 - width2 / 2,
							mHostView.getPaddingTop() + h * 2 / 5 + 4, mPaint);
				} else {					
					width1 = measureText(mMainText);
					text1 = getBidiText(mMainText);
					canvas.drawText(text1, mHostView.getPaddingLeft() + w / 2 - width1 / 2,
							mHostView.getPaddingTop() + h * 2 / 5 + 2, mPaint);
				}
				mPaint.setColor(mAltColor);
				mPaint.setTextSize(textbutton_altchar_size);
				if (mHostView.getMainTextBold()) {
					mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				}
				mPaint.getTextBounds(mAltText, 0, mAltText.length(), rect);
				float width = measureText(mAltText);
				String text = getBidiText(mAltText);
				// The alternate label is centred horizontally with its baseline two thirds down
				// the content area, lowered by half its bound height so the glyphs sit around that
				// line.
				canvas.drawText(text, mHostView.getPaddingLeft() + w / 2 - width / 2,
						mHostView.getPaddingTop() + h * 2 / 3 + rect.height() / 2 + 2, mPaint);
			}
		}
		else if (mMainText != null && mAltText == null)
		{	
			float width = 0;
			String text = mMainText;
			if (mLeftText != null && mRightText != null) {
				// The left and right texts, joined by three spaces, are drawn in place of the
				// main text.
				text = mLeftText + "   " + mRightText;
			} else {
				text = getBidiText(mMainText);
			}
			{
				mPaint.setColor(mMainColor);
				mPaint.setTextSize(textbutton_mainchar_size2);
				if (mHostView.getMainTextBold()) {
					mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				}
				width = measureText(text);
				// Unlike the two-line layout, the baseline here comes from the full view height
				// rather than the padded content height.
				canvas.drawText(text, mHostView.getPaddingLeft() + w / 2 - width / 2, mHostView.getHeight() / 2 + 5,	mPaint);
				
			}
		}
	}

	public String getMainText() {
		return mMainText;
	}

	@Override
	public void setMainText(String text) {
		if(text == null)
			{
				mMainText = null;
				mHostView.invalidate();
			}
		else
			{
				// The fixed case modes are applied once here, so a stored main text already
				// carries the required case when drawn.
				Engine engine = Engine.getInst();
				if (mChangeCase == CharCase_upper) {
					mMainText = Keycode.toUpperCase(text, engine.getLanguage());
				} else if (mChangeCase == CharCase_lower) {
					mMainText = Keycode.toLowerCase(text, engine.getLanguage());
				} else {
					mMainText = text;
				}
				mHostView.invalidate();
			}
	}

	public String getAltText() {
		return mAltText;
	}

	@Override
	public void setAltText(String text) {
		mAltText = text;
		mHostView.invalidate();
	}

	@Override
	public void toLowerCase() {
		// Runs only in CharCase_change mode; with no current language the strings stay as they
		// are, but the host is still invalidated.
		if (mChangeCase == CharCase_change && mMainText != null) {
			Language lng = Engine.getInst().getLanguage();
			if (lng != null) {
				mMainText = Keycode.toLowerCase(mMainText, lng.getType());
				if (mLeftText != null) 
					mLeftText = Keycode.toLowerCase(mLeftText, lng.getType());
				if (mRightText != null)
					mRightText = Keycode.toLowerCase(mRightText, lng.getType());
			}
			mHostView.invalidate();
		}
	}
	@Override
	public void toUpperCase() {
		if (mChangeCase == CharCase_change && mMainText != null) {
			Language lng = Engine.getInst().getLanguage();
			if (lng != null) {
				mMainText = Keycode.toUpperCase(mMainText, lng.getType());
				if (mLeftText != null)
					mLeftText = Keycode.toUpperCase(mLeftText, lng.getType());
				if (mRightText != null)
					mRightText = Keycode.toUpperCase(mRightText, lng.getType());
			}
			mHostView.invalidate();
		}
	}
	
	@Override
	public void setLeftText(String text) {
		if (text == null) {
			mLeftText = null;
			mHostView.invalidate();
		} else {
			Language lng = Engine.getInst().getLanguage();
			// Only CharCase_upper recases the side text here; in CharCase_lower mode the text is
			// stored as given.
			if (lng != null && mChangeCase == CharCase_upper) {
				mLeftText = Keycode.toUpperCase(text, lng.getType());
			} else {
				mLeftText = text;
			}
			mHostView.invalidate();
		}
	}
	@Override
	public void setRightText(String text) {
		if (text == null) {
			mRightText = null;
			mHostView.invalidate();
		} else {
			Language lng = Engine.getInst().getLanguage();
			if (lng != null && mChangeCase == CharCase_upper) {
				mRightText = Keycode.toUpperCase(text, lng.getType());
			} else {
				mRightText = text;
			}
			mHostView.invalidate();
		}
	}
	public String getLeftText() {
		return mLeftText;
	}
	public String getRightText() {
		return mRightText;
	}
	
	/**
	 * Because the cache holds width per unit size, one entry serves every text size; for example,
	 * 30 px measured at size 20 stores 1.5, and a later call at size 40 returns 60.
	 */
	private float measureText(String str) {
		float width;
		if (mHashtable.containsKey(str)) {
			width = mHashtable.get(str) * mPaint.getTextSize();
		} else {
			width = mPaint.measureText(str);
			mHashtable.put(str, width / mPaint.getTextSize());
		}
		return width;
	}
}
