/*
 * Models a button that is painted onto a host's canvas instead of being an Android View: it owns a
 * bounds rectangle, optional background and foreground drawables, a label and the paint used for
 * it. Callers change the rectangle returned by getBounds, then call preparedrawdata so both
 * drawables take those bounds, before onDraw paints background, foreground and then the centred
 * text. Pressed and enabled changes go through onStateChanged, which rebuilds the state array and
 * pushes it into every stateful drawable and the colour list. Clicks and hit tests only succeed
 * while the button is both visible and enabled.
 */
package com.daltedex.smartinput.ui.control;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CandButton implements View.OnClickListener, IPressed
//详见IPressed的文档
{
    protected String text;
    private Drawable mbackground;
    private Drawable mforeground;
    protected Rect mbound;
    /**
     * Opaque white; used as the initial paint colour and as the fallback when mColor has no entry
     * for the current state.
     */
    protected int mDefaultColor = 0xFFFFFFFF;
    protected ColorStateList mColor;
    protected android.graphics.Paint mPaint;
    protected View.OnClickListener mClickListener;
    /**
     * Visibility is kept apart from mState: hiding stops drawing, hit testing and click
     * forwarding, but never changes the drawable state.
     */
    private boolean mVisiable;    //不可见则不可点击
    private boolean mEnable;
    private boolean mPressed;
    protected int[] mState;

    public CandButton()
    {
        mPaint = new Paint();
        mPaint.setColor(mDefaultColor);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mbound = new Rect();
        mClickListener = null;
        mVisiable = true;
        mEnable = true;
        mPressed = false;
        // Starts enabled and not pressed, matching the three flags above, so the first
        // setPressed(true) only has to add the pressed set.
        mState = new int[1];
        mState[0] = android.R.attr.state_enabled;
    }


    public void onDraw(Canvas canvas)
    {
        if (mVisiable)
        {
            if (getBackground() != null)
            {
                getBackground().draw(canvas);
            }
            if (getForeground() != null)
            {
                getForeground().draw(canvas);
            }
            if (text != null)
            {
                // Ascent is negative and descent positive, so subtracting half their sum moves the
                // baseline down to centre the glyphs vertically; e.g. ascent -20 and descent 5
                // give -15/2 = -7.5, so the baseline sits at centerY + 7.5.
                canvas.drawText(text, mbound.centerX(), mbound.centerY() - ((mPaint.ascent() + mPaint.descent()) / 2), mPaint);
            }
        }
    }

    /**
     * Must run after mbound changes and before onDraw, because the drawables keep their own bounds
     * and would otherwise paint at the old position.
     */
    protected void preparedrawdata()
    {
        if (getBackground() != null)
        {
            getBackground().setBounds(mbound);
        }
        if (getForeground() != null)
        {
            getForeground().setBounds(mbound);
        }
    }

    protected void setState(int[] state)
    {
        // Stores the caller's array reference; getState hands back this same array.
        mState = state;
        if (getBackground() != null && getBackground().isStateful())
        {
            getBackground().setState(mState);
        }
        if (getForeground() != null && getForeground().isStateful())
        {
            getForeground().setState(mState);
        }
        if (mColor != null && mColor.isStateful())
        {
            // If no entry in the colour list matches the state, getColorForState returns
            // mDefaultColor, so the text falls back to white.
            mPaint.setColor(this.mColor.getColorForState(mState, mDefaultColor));
        }
    }

    public int[] getState()
    {
        return mState;
    }

    public boolean isStateful()
    {
        return (getBackground() != null && getBackground().isStateful())
                || (getForeground() != null && getForeground().isStateful())
                || (mColor != null && mColor.isStateful());
    }

    @Override
    public void onClick(View v)
    {
        // Hidden or disabled buttons swallow the click even if a listener is set.
        if (mClickListener != null && mVisiable && mEnable)
        {
            mClickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener l)
    {
        mClickListener = l;
    }

    @Override
    public Rect getBounds()
    {
        return mbound;
    }

    public void setBackground(Drawable background)
    {
        this.mbackground = background;
    }

    public Drawable getBackground()
    {
        return mbackground;
    }

    public void setForeground(Drawable mforeground)
    {
        this.mforeground = mforeground;
    }

    public Drawable getForeground()
    {
        return mforeground;
    }


    @Override
    public boolean getHover()
    {
        return isPressed();
    }


    @Override
    public boolean isHit(int x, int y)
    {
        return mVisiable && mEnable && mbound.contains(x, y);
    }


    @Override
    public void setHover(boolean hover)
    {
        setPressed(hover);
    }


    public boolean isVisible()
    {
        return mVisiable;
    }

    public void setVisible(boolean visible)
    {
        mVisiable = visible;
    }

    public boolean isEnable()
    {
        return mEnable;
    }

    public void setEnable(boolean enable)
    {
        if (mEnable != enable)
        {
            mEnable = enable;
            // Only called when the flag really changes, so the enabled set is not added or removed
            // twice in a row.
            onStateChanged(StateSet.ENABLED_STATE_SET, enable);
        }
    }

    public boolean isPressed()
    {
        return mPressed;
    }

    public void setPressed(boolean pressed)
    {
        if (mPressed != pressed)
        {
            mPressed = pressed;
            onStateChanged(StateSet.PRESSED_STATE_SET, pressed);
        }
    }

    /**
     * Adds stateSet to the current state when added is true and removes it otherwise, via
     * StateSet, then applies the result with setState.
     */
    public void onStateChanged(int[] stateSet, boolean added)
    {
        if (added)
        {
            setState(StateSet.Union(getState(), stateSet));
        }
        else
        {
            setState(StateSet.Minus(getState(), stateSet));
        }
    }
}
