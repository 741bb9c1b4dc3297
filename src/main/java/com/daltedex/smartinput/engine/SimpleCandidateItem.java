package com.daltedex.smartinput.engine;

import android.view.View;

/**
 * A candidate that is just a word. Its language is always -1 and its priority 0. Setting either
 * listener makes it clickable; performClick runs the item listener, else the view listener with a
 * null view.
 */
public class SimpleCandidateItem implements ICandidateItem {
    public SimpleCandidateItem(String word) {
        mWord = word;
    }

    /**
     * Every char of the word counts as consumed.
     */
    @Override
    public int getConsumedEvidenceCount() {
        return mWord.length();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getWord() {
        return mWord;
    }

    @Override
    public int getFromLanguage() {
        return -1;
    }

    @Override
    public int getSource() {
        return mSource;
    }

    @Override
    public void setSource(int source) {
        mSource = source;
    }

    @Override
    public boolean isWrapped() {
        return false;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public boolean performClick() {
        if (!isClickable())
            return false;
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
            return true;
        }
        if (mViewOnClickListener != null) {
            mViewOnClickListener.onClick(null);
            return true;
        }
        return false;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        setClickable(true);
        mOnClickListener = listener;
    }

    @Override
    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setViewOnClickListener(View.OnClickListener listener) {
        setClickable(true);
        mViewOnClickListener = listener;
    }

    private String mWord;
    private int mSource = SOURCE_UNKNOWN;
    private boolean mClickable = false;
    private OnClickListener mOnClickListener;
    private View.OnClickListener mViewOnClickListener;
}
