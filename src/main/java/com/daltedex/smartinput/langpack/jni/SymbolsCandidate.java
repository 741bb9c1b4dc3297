/*
 * Supplies a fixed list of punctuation candidates for symbol-key input, iterated once through an
 * iterator built in the constructor. The one-argument constructor picks seven symbols for pinyin
 * and six otherwise, checking first that a language is set. The two-argument form appends four
 * suffixes to a given word. Every item consumes the same count of input codes and starts with
 * source 4, which Dictionary.isCandidateFromDictionary does not accept as dictionary output.
 */
package com.daltedex.smartinput.langpack.jni;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidate;
import com.daltedex.smartinput.engine.ICandidateItem;

import java.util.ArrayList;
import java.util.Iterator;
import com.daltedex.smartinput.engine.Language;

/**
 * When only input symbols just return a SymbolCandidate
 */
public class SymbolsCandidate implements ICandidate {    
  
  /**
   * Insertion order is the order in which candidates are offered.
   */
  private ArrayList<SymbolCandidateItem> mSymbols = new ArrayList<SymbolsCandidate.SymbolCandidateItem>();
  private Iterator<SymbolCandidateItem> mIter;
  
  /**
   * candidateLength is the number of input codes each symbol replaces, which is 1 or 2 when
   * Dictionary.search builds the list for a lone symbol key.
   */
  public SymbolsCandidate(int candidateLength) {
    if(Engine.getInst().getLanguage() != null
        && Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN){
      mSymbols.add(new SymbolCandidateItem("…",candidateLength));
      mSymbols.add(new SymbolCandidateItem("-",candidateLength));
      mSymbols.add(new SymbolCandidateItem("@",candidateLength));
      mSymbols.add(new SymbolCandidateItem("~",candidateLength));      
      mSymbols.add(new SymbolCandidateItem("^",candidateLength));
      mSymbols.add(new SymbolCandidateItem("、",candidateLength));
      mSymbols.add(new SymbolCandidateItem(".",candidateLength));
    } else {
      mSymbols.add(new SymbolCandidateItem("'",candidateLength));
      mSymbols.add(new SymbolCandidateItem("-",candidateLength));
      mSymbols.add(new SymbolCandidateItem("@",candidateLength));
      mSymbols.add(new SymbolCandidateItem(".",candidateLength));
      mSymbols.add(new SymbolCandidateItem("(",candidateLength));
      mSymbols.add(new SymbolCandidateItem(")",candidateLength));        
    }

    mIter = mSymbols.iterator();
  }
  
  /**
   * Used after a partly matched Western word that ends in the symbol key; for example, baseWord
   * "he" gives he', he-, he@ and he. in that order.
   */
  public SymbolsCandidate(String baseWord,int candidateLength) {
    mSymbols.add(new SymbolCandidateItem(baseWord+"'",candidateLength));
    mSymbols.add(new SymbolCandidateItem(baseWord+"-",candidateLength));
    mSymbols.add(new SymbolCandidateItem(baseWord+"@",candidateLength));
    mSymbols.add(new SymbolCandidateItem(baseWord+".",candidateLength));    
    mIter = mSymbols.iterator();
  }

  /**
   * Leaves the iterator where it is, so symbols already returned are not offered again.
   */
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
   * Same shape as the other candidate items, but its source starts at 4.
   */
  class SymbolCandidateItem implements ICandidateItem {
    
    protected String word;
    protected int evidenceCount;    
    
    public SymbolCandidateItem(String word, int e) {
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

    protected int mSource = 4;
    protected boolean mClickable = false;
    protected OnClickListener mOnClickListener;

  }
}
