/*
 * Draws key labels onto a host Button. With an alternate label present, the main label, or a
 * left/right pair in its place, goes in the upper part and the alternate label near the bottom;
 * without one, a single main label is drawn at a second size. Sizes and colors are read from
 * resources at construction, with a separate size set when the engine's language is Zhuyin and its
 * current surface is a keyboard. Setters convert case according to mChangeCase, using the engine's
 * current language, and invalidate the host so that draw runs again.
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

import java.util.Hashtable;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.ISurface;

public class TextButton implements IDrawStyle {

    /**
     * Values of mChangeCase. With CharCase_change, only toLowerCase and toUpperCase convert the
     * text; CharCase_upper and CharCase_lower fix the case in the setters; CharCase_unchange
     * leaves text as given.
     */
    public static final int CharCase_change = 0;
    public static final int CharCase_unchange = 1;
    public static final int CharCase_lower = 2;
    public static final int CharCase_upper = 3;

    private Button mHostView;
    private Paint mPaint = new Paint();
    private String mLeftText;
    private String mMainText;
    private String mRightText;
    private String mAltText;
    private int mChangeCase;
    private int textbutton_mainchar_size;
    private int textbutton_altchar_size;
    private int textbutton_default_size;
    private int textbutton_mainchar_size2;
    private int mMainColor;
    private int mAltColor;
    /**
     * Maps each measured string to its width divided by the text size at measurement time; entries
     * are never removed.
     */
    private Hashtable<String, Float> mHashtable = new Hashtable<String, Float>();

    /**
     * Initialize runs first because it reads the host's context and sets the paint defaults.
     * Attribute 2 fills the main text, 3 the alternate text and 4 the case mode, which stays
     * CharCase_change when absent. The main text read here is stored as is, without the case
     * conversion setMainText applies.
     */
    public TextButton(Button hostView, Context context, AttributeSet attrs) {
        mHostView = hostView;
        Initialize();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
        if (a.hasValue(2)) {
            mMainText = a.getString(2);
        }

        if (a.hasValue(3)) {
            mAltText = a.getString(3);
        }

        if (a.hasValue(4)) {
            mChangeCase = a.getInteger(4, TextButton.CharCase_change);
        }
        a.recycle();
    }

    private void Initialize() {
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);

        Resources res = mHostView.getContext().getResources();
        textbutton_default_size = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_default_size);
        textbutton_mainchar_size = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_mainchar_size);
        textbutton_altchar_size = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_altchar_size);
        textbutton_mainchar_size2 = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_mainchar_size2);

        // The alternate sizes apply only when both checks pass; a null language or surface keeps
        // the default sizes.
        if (Engine.getInst().getLanguage() != null && Engine.getInst().getLanguage().getType() == Language.TYPE_CHT_ZHUYIN) {
            if (Engine.getInst().getCurrentSurface() != null && Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_KEYBOARD) {
                textbutton_default_size = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_cht_default_size);
                textbutton_mainchar_size = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_cht_mainchar_size);
                textbutton_altchar_size = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_cht_altchar_size);
                textbutton_mainchar_size2 = res.getDimensionPixelSize(com.daltedex.smartinput.R.dimen.textbutton_cht_mainchar_size2);
            }
        }
        mPaint.setTextSize(textbutton_default_size);

        mMainColor = mHostView.getContext().getResources().getColor(com.daltedex.smartinput.R.color.button_main);
        mAltColor = mHostView.getContext().getResources().getColor(com.daltedex.smartinput.R.color.button_alt);
    }

    protected Paint getTextPaint() {
        return mPaint;
    }

    /**
     * Returns its argument unchanged here. draw passes every label through it except the joined
     * left/right pair.
     */
    protected String getBidiText(String text) {
        return text;
    }

    /**
     * Positions come from the host's size minus its padding. Nothing is drawn when the main text
     * is null, even if alternate text is set.
     */
    public void draw(Canvas canvas) {
        int contentWidth = mHostView.getWidth();
        contentWidth -= mHostView.getPaddingLeft();
        contentWidth -= mHostView.getPaddingRight();

        int contentHeight = mHostView.getHeight();
        contentHeight -= mHostView.getPaddingTop();
        contentHeight -= mHostView.getPaddingBottom();
        if (mMainText != null && mAltText != null) {
            Rect rect = new Rect();
            mPaint.setColor(mMainColor);
            mHostView.getBackground().getState();
            mPaint.setTextSize(textbutton_mainchar_size);
            if (mHostView.getMainTextBold()) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Left and right texts sit at one third and two thirds of the content width, each
            // centered on its point. Padding 5, content width 90 and a text 20 wide put the left
            // text at x = 5 + 30 - 10 = 25. Their baseline is 4 pixels below two fifths of the
            // content height; the single main text's is 2 pixels below.
            if (mLeftText != null && mRightText != null) {
                float textWidth = measureText(mLeftText);
                String realText = getBidiText(mLeftText);
                canvas.drawText(realText, mHostView.getPaddingLeft() + contentWidth / 3 - textWidth / 2, mHostView.getPaddingTop() + contentHeight * 2 / 5 + 4, mPaint);
                textWidth = measureText(mRightText);
                realText = getBidiText(mRightText);
                canvas.drawText(realText, mHostView.getPaddingLeft() + contentWidth * 2 / 3 - textWidth / 2, mHostView.getPaddingTop() + contentHeight * 2 / 5 + 4, mPaint);
            } else {
                float textWidth = measureText(mMainText);
                String realText = getBidiText(mMainText);
                canvas.drawText(realText, mHostView.getPaddingLeft() + contentWidth / 2 - textWidth / 2, mHostView.getPaddingTop() + contentHeight * 2 / 5 + 2, mPaint);
            }

            mPaint.setColor(mAltColor);
            mPaint.setTextSize(textbutton_altchar_size);
            if (mHostView.getMainTextBold()) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }

            mPaint.getTextBounds(mAltText, 0, mAltText.length(), rect);
            float textWidth = measureText(mAltText);
            String realText = getBidiText(mAltText);
            // The alternate baseline sits yDif above the bottom padding, with integer divisions. A
            // content height of 80 gives yDif 10; if the descent is 12, which exceeds 10, yDif
            // becomes 5 + 6 = 11.
            float yDif = contentHeight / 8;
            if(mPaint.descent() > (contentHeight / 8)){
                yDif = contentHeight / 16 + mPaint.descent() / 2;
            }
            canvas.drawText(realText, mHostView.getPaddingLeft() + contentWidth / 2 - textWidth / 2, mHostView.getHeight() - mHostView.getPaddingBottom() - yDif, mPaint);

        } else if (mMainText != null && mAltText == null) {
            String realText;
            if (mLeftText != null && mRightText != null) {
                // The left and right texts, joined by three spaces, are drawn in place of the main
                // text, without getBidiText.
                realText = mLeftText + "   " + mRightText;
            } else {
                realText = getBidiText(mMainText);
            }

            mPaint.setColor(mMainColor);
            mPaint.setTextSize(textbutton_mainchar_size2);
            if (mHostView.getMainTextBold()) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            float textWidth = measureText(realText);
            // The baseline is 5 pixels below half the full host height, ignoring padding.
            canvas.drawText(realText, mHostView.getPaddingLeft() + contentWidth / 2 - textWidth / 2, mHostView.getHeight() / 2 + 5, mPaint);
        }
    }

    public String getMainText() {
        return mMainText;
    }

    /**
     * Null clears the text. Otherwise CharCase_upper or CharCase_lower converts it with the
     * engine's current language, and any other mode stores it unchanged; the host is invalidated
     * in both cases.
     */
    public void setMainText(String t) {
        if (t == null) {
            mMainText = null;
            mHostView.invalidate();
        } else {
            if (mChangeCase == TextButton.CharCase_upper) {
                mMainText = Keycode.toUpperCase(t, Engine.getInst().getLanguage());
            } else if (mChangeCase == TextButton.CharCase_lower) {
                mMainText = Keycode.toLowerCase(t, Engine.getInst().getLanguage());
            } else {
                mMainText = t;
            }
            mHostView.invalidate();
        }
    }

    public String getAltText() {
        return mAltText;
    }

    public void setAltText(String text) {
        mAltText = text;
        mHostView.invalidate();
    }

    /**
     * Acts only in CharCase_change mode and only when there is main text. The left and right texts
     * are converted along with it when set, and toUpperCase follows the same rules.
     */
    public void toLowerCase() {
        if (mChangeCase == TextButton.CharCase_change && mMainText != null) {
            mMainText = Keycode.toLowerCase(mMainText, Engine.getInst().getLanguage());
            if (mLeftText != null)
                mLeftText = Keycode.toLowerCase(mLeftText, Engine.getInst().getLanguage());
            if (mRightText != null)
                mRightText = Keycode.toLowerCase(mRightText, Engine.getInst().getLanguage());
            mHostView.invalidate();
        }
    }

    public void toUpperCase() {
        if (mChangeCase == TextButton.CharCase_change && mMainText != null) {
            mMainText = Keycode.toUpperCase(mMainText, Engine.getInst().getLanguage());
            if (mLeftText != null)
                mLeftText = Keycode.toUpperCase(mLeftText, Engine.getInst().getLanguage());
            if (mRightText != null)
                mRightText = Keycode.toUpperCase(mRightText, Engine.getInst().getLanguage());
            mHostView.invalidate();
        }
    }

    /**
     * Only CharCase_upper converts the left text here; under CharCase_lower it is stored as given,
     * unlike in setMainText. setRightText follows the same rule.
     */
    public void setLeftText(String text) {
        if (text == null) {
            mLeftText = null;
            mHostView.invalidate();
        } else {
            if (mChangeCase == TextButton.CharCase_upper) {
                mLeftText = Keycode.toUpperCase(text, Engine.getInst().getLanguage());
            } else {
                mLeftText = text;
            }
            mHostView.invalidate();
        }
    }

    public void setRightText(String text) {
        if (text == null) {
            mRightText = null;
            mHostView.invalidate();
        } else {
            if (mChangeCase == TextButton.CharCase_upper) {
                mRightText = Keycode.toUpperCase(text, Engine.getInst().getLanguage());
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

    // Caches text width relative to text size so it can be reused at any size
    private float measureText(String text) {
        float ret = 0;
        // Relies on width scaling linearly with text size: a string 60 pixels wide at size 40
        // stores 1.5, and a later call at size 30 returns 45 without measuring. The key is the
        // string alone, so the ratio stored for the first typeface used is also applied after a
        // switch to bold.
        if (mHashtable.containsKey(text)) {
            ret = mHashtable.get(text) * mPaint.getTextSize();
        } else {
            ret = mPaint.measureText(text);
            mHashtable.put(text, ret / mPaint.getTextSize());
        }
        return ret;
    }
}
