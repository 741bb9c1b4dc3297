/*
 * Wraps one precomputed word as a candidate list with a single item, which Dictionary.search
 * returns when Western input only partly matches. The iterator is created once in the constructor,
 * so after one next() hasNext reports false. Because reset and remove do nothing, the list cannot
 * be replayed.
 */
package com.daltedex.smartinput.langpack.jni;

import com.daltedex.smartinput.engine.ICandidate;
import com.daltedex.smartinput.engine.ICandidateItem;

import java.util.ArrayList;
import java.util.Iterator;

public class SingleCandidate implements ICandidate {
  
  private ArrayList<SingleCandidateItem> mSingle = new ArrayList<SingleCandidate.SingleCandidateItem>();
  private Iterator<SingleCandidateItem> mIter;
  
  /**
   * candidateLength is the number of input codes the word consumes.
   */
  public SingleCandidate(String baseWord,int candidateLength) {
    mSingle.add(new SingleCandidateItem(baseWord,candidateLength));
    mIter = mSingle.iterator();
  }

  @Override
  public void reset() {
    
  }

  @Override
  public boolean hasNext() {
    return mIter.hasNext();
  }

  @Override
  public ICandidateItem next() {
    return mIter.next();
  }

  @Override
  public void remove() {
    
  }
  
  /**
   * Item with a fixed word and evidence count, priority 0, language -1 and source 0 by default;
   * giving it a click listener also makes it clickable.
   */
  class SingleCandidateItem implements ICandidateItem {
    
    protected String word;
    protected int evidenceCount;    
    
    public SingleCandidateItem(String word, int e) {
      this.word = word;
      this.evidenceCount = e;
    }
    
    @Override
    public int getConsumedEvidenceCount() {
      return evidenceCount;
    }

    @Override
    public int getPriority() {
      return 0;
    }

    @Override
    public String getWord() {
      return word;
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
    public boolean isWrapped() {
        return false;
    }

    @Override
    public void setSource(int s) {
        mSource = s;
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
        // Calls the listener only when the item is clickable and a listener is set, and returns
        // whether it ran.
        if (isClickable() && (mOnClickListener != null)) {
            mOnClickListener.onClick(this);
            return true;
        }
        else
            return false;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // implicitly set as clickable
        if (!isClickable())
            setClickable(true);
        mOnClickListener = l;
    }

    @Override
    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    protected int mSource = 0;
    protected boolean mClickable = false;
    protected OnClickListener mOnClickListener;

  }
}
