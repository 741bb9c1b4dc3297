/*
 * Adapts an editor-supplied CompletionInfo into a candidate item. The word is stored beside the
 * platform object, and the source starts as SOURCE_COMPLETION. Clicks reach a listener only while
 * clickability is on.
 */
package com.daltedex.smartinput.engine;

import android.view.inputmethod.CompletionInfo;

class CompletionCandidateItem implements ICandidateItem {
    public CompletionCandidateItem(String word, CompletionInfo completionInfo) {
        this.word = word;
        this.completionInfo = completionInfo;
        this.mSource = SOURCE_COMPLETION;
    }

    @Override
    public int getConsumedEvidenceCount() {
        // The whole word counts as consumed input, so "hello" reports 5; the word must be non-null
        // here.
        return word.length();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getWord() {
        return word;
    }
    
    public CompletionInfo getCompletionInfo() {
        return completionInfo;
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

    protected boolean mClickable = false;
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
        if (isClickable() && mOnClickListener != null) {
            mOnClickListener.onClick(this);
            return true;
        }
        return false;
    }

    protected OnClickListener mOnClickListener;
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Setting a listener also turns clickability on, so performClick works without a separate
        // setClickable call; with a null listener the item stays clickable but performClick
        // returns false.
        if (!isClickable())
           setClickable(true);
        mOnClickListener = listener;
    }

    @Override
    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    protected String word;
    protected CompletionInfo completionInfo;
    protected int mSource;
}
