/*
 * Collects the strings shown for the current input, each tagged with bit flags; the ITEM_FLAG
 * values are distinct bits, so they can be combined with |.
 */
package com.daltedex.smartinput.engine;

import java.util.ArrayList;
import java.util.List;

public class Evidence {
    public class EvidenceItem {
        public String displayString;
        public int flag;
    };

    public static final int ITEM_FLAG_SELECTED_FILTER = 0x0001;
    public static final int ITEM_FLAG_CONFIRMED_WORD = 0x0002;
    
    public List<EvidenceItem> getItems() {
        // The live list is returned, so callers see later additions and the effect of clear().
        return mItems;
    }

    public void addItem(String displayString, int flag) {
        EvidenceItem ei = new EvidenceItem();
        ei.displayString = displayString;
        ei.flag = flag;
        mItems.add(ei);
    }

    public void clear() {
        mItems.clear();
    }

    private ArrayList<EvidenceItem> mItems = new ArrayList<EvidenceItem>();
}
