/*
 * Holds one candidate's word, priority, consumed evidence count, language, dictionary handle and
 * source, with fields filled by the native createFromNative into a target instance that the caller
 * supplies. setOnClickListener also makes the item clickable, and performClick calls the listener
 * only when the item is clickable and a listener is set, returning whether the call happened.
 */
package com.daltedex.smartinput.langpack.jni;

import com.daltedex.smartinput.engine.ICandidateItem;

public class CandidateItem implements ICandidateItem {

	protected int dicHandle;
	protected String word;
	protected int priority;
	protected int evidenceCount;
	protected int languageType;
	/**
	 * Stays 1 until setSource replaces it.
	 */
	protected int mSource = 1;
	protected boolean mClickable = false;

	protected OnClickListener mOnClickListener;

	static {
		jniInitClass();
	}

	@Override
	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public int getConsumedEvidenceCount() {
		return evidenceCount;
	}

	public void setDictionaryHandle(int handle) {
		this.dicHandle = handle;
	}
	
	public int getDictionaryHandle() {
		return this.dicHandle;
	}
	
	@Override
	public int getFromLanguage() {
		return languageType;
	}

	@Override
	public int getSource() {
		return mSource;
	}

	@Override
	public boolean isWrapped() {
		return false;
	}

	@Override
	public void setSource(int s) {
		this.mSource = s;
	}

	@Override
	public void setClickable(boolean b) {
		this.mClickable = b;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public boolean performClick() {
		if(isClickable() && mOnClickListener != null) {
			mOnClickListener.onClick(this);
			return true;
		}
		return false;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		if(!isClickable()) {
			setClickable(true);
		}
		this.mOnClickListener = l;
	}
	
	@Override
	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

    /**
     * Takes an existing instance as target, so pooled objects can be filled without allocating a
     * new one per candidate.
     */
    public static native CandidateItem createFromNative(int address, CandidateItem target);
	public static native void jniInitClass();
}
