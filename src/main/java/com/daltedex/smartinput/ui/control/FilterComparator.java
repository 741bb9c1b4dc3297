package com.daltedex.smartinput.ui.control;

import java.util.Comparator;

/**
 * Orders filter tags alphabetically, ignoring case, so a spelling comes before its longer
 * spellings ("s", "sh", "shi").
 */
public class FilterComparator implements Comparator<String> {
    private static final FilterComparator sInstance = new FilterComparator();

    public static Comparator<? super String> getInstance() {
        return sInstance;
    }

    @Override
    public int compare(String a, String b) {
        int c = a.compareToIgnoreCase(b);
        return c != 0 ? c : a.compareTo(b);
    }
}
