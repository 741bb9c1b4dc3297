/*
 * Wraps another candidate item and forwards every call to it, with three exceptions. getWord
 * converts the text one character at a time through Dictionary.chs2cht whenever SettingsManager
 * reports that mode is on. isWrapped always returns true. The click path keeps its own listener
 * and passes the wrapper itself, not the inner item, to that listener.
 */
package com.daltedex.smartinput.engine;

import com.daltedex.smartinput.langpack.jni.Dictionary;

public class ChsChtConvertWrapper implements ICandidateItem {
    private ICandidateItem innerItem;
    private OnClickListener mOnClickListener;

    /**
     * The inner listener is copied only if the item is clickable at wrap time; a listener later
     * set directly on the inner item is not seen by the wrapper.
     */
    public ChsChtConvertWrapper(ICandidateItem item) {
        innerItem = item;
        if (item.isClickable())
            mOnClickListener = item.getOnClickListener();
    }

    @Override
    public int getConsumedEvidenceCount() {
        return innerItem.getConsumedEvidenceCount();
    }

    @Override
    public int getPriority() {
        return innerItem.getPriority();
    }

    @Override
    public String getWord() {
        if (innerItem.getWord() == null)
            return null;
        if (SettingsManager.getInstance().isChtMode()) {
            // The buffer is a single static StringBuilder shared by every wrapper, so it is
            // emptied before each conversion.
            sb.setLength(0);
            String str = innerItem.getWord();
            for (int i = 0; i < str.length(); i++) {
                sb.append(Dictionary.chs2cht(str.charAt(i)));
            }
            return sb.toString();
        }
        else
            return innerItem.getWord();
    }

    public ICandidateItem getInnerItem() {
        return innerItem;
    }

    @Override
    public int getFromLanguage() {
        return innerItem.getFromLanguage();
    }

    @Override
    public int getSource() {
        return innerItem.getSource();
    }

    @Override
    public void setSource(int source) {
        innerItem.setSource(source);
    }

    @Override
    public boolean isWrapped() {
        return true;
    }

    @Override
    public void setClickable(boolean clickable) {
        innerItem.setClickable(clickable);
    }

    @Override
    public boolean isClickable() {
        return innerItem.isClickable();
    }

    @Override
    public boolean performClick() {
        if (isClickable() && mOnClickListener != null) {
            mOnClickListener.onClick(this);
            return true;
        }
        return false;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        innerItem.setOnClickListener(listener);
        mOnClickListener = listener;
    }

    @Override
    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    static StringBuilder sb = new StringBuilder();
}
