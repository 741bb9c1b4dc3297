/*
 * Defines the contract for a candidate entry: its word, how much input it consumes, priority,
 * language and source. It also carries an optional click listener that performClick invokes while
 * the item is clickable.
 */
package com.daltedex.smartinput.engine;

public interface ICandidateItem {
    /**
     * Values for getSource and setSource; completion items start with SOURCE_COMPLETION.
     */
    int SOURCE_UNKNOWN = 0;
    int SOURCE_DICIONARY = 1;
    int SOURCE_HANDWRITE = 2;
    int SOURCE_VOICE = 3;
    int SOURCE_SOFTKEYBORARD = 4;
    int SOURCE_HARDKEYBORARD = 5;
    int SOURCE_COMPLETION = 6;
    
    public int getConsumedEvidenceCount();
    public int getPriority();
    public String getWord();
    public int getFromLanguage();
    public int getSource();
    public void setSource(int source);
    public boolean isWrapped();

    public interface OnClickListener {
        void onClick(ICandidateItem item);
    }
    public void setClickable(boolean clickable);
    public boolean isClickable();
    public boolean performClick();
    public void setOnClickListener(OnClickListener listener);
    public OnClickListener getOnClickListener();
}
