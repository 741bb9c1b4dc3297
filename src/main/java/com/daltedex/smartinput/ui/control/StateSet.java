/*
 * Supplies drawable state arrays for views, plus two set operations on them. Union merges the
 * single-state arrays into every mix of enabled, focused, selected, window-focused and pressed,
 * and VIEW_STATE_SETS gathers those mixes. Minus takes states out of a set. Union expects each
 * input to be ascending and free of duplicates, while Minus accepts any order.
 */
package com.daltedex.smartinput.ui.control;

public class StateSet {
	public static final int[] EMPTY_STATE_SET = new int[] {};
	public static final int[] ENABLED_STATE_SET = new int[] { android.R.attr.state_enabled,};
	public static final int[] FOCUSED_STATE_SET = new int[] { android.R.attr.state_focused, };
	public static final int[] SELECTED_STATE_SET = new int[] { android.R.attr.state_selected, };
	public static final int[] PRESSED_STATE_SET = new int[] { android.R.attr.state_pressed, };
	public static final int[] WINDOW_FOCUSED_STATE_SET = new int[] { android.R.attr.state_window_focused, };
	public static int[] FULL_STATE_SET = new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused, android.R.attr.state_enabled,
		android.R.attr.state_selected, android.R.attr.state_active, android.R.attr.state_single, android.R.attr.state_first, android.R.attr.state_middle, android.R.attr.state_last, android.R.attr.state_pressed };
	/**
	 * Each composite must follow the sets it merges, since static fields initialize in text order.
	 */
	public static final int[] ENABLED_FOCUSED_STATE_SET = StateSet.Union(ENABLED_STATE_SET, FOCUSED_STATE_SET);
	public static final int[] ENABLED_SELECTED_STATE_SET = StateSet.Union(ENABLED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] ENABLED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(ENABLED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] FOCUSED_SELECTED_STATE_SET = StateSet.Union(FOCUSED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] FOCUSED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(FOCUSED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(SELECTED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] ENABLED_FOCUSED_SELECTED_STATE_SET = StateSet.Union(ENABLED_FOCUSED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(ENABLED_FOCUSED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(ENABLED_SELECTED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(FOCUSED_SELECTED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(ENABLED_FOCUSED_SELECTED_STATE_SET,
			WINDOW_FOCUSED_STATE_SET);
	public static final int[] PRESSED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	
	public static final int[] PRESSED_SELECTED_STATE_SET = StateSet.Union(PRESSED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] PRESSED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_SELECTED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	
	public static final int[] PRESSED_FOCUSED_STATE_SET = StateSet.Union(PRESSED_STATE_SET, FOCUSED_STATE_SET);
	public static final int[] PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_FOCUSED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = StateSet.Union(PRESSED_FOCUSED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] PRESSED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_FOCUSED_SELECTED_STATE_SET,
			WINDOW_FOCUSED_STATE_SET);
	
	public static final int[] PRESSED_ENABLED_STATE_SET = StateSet.Union(PRESSED_STATE_SET, ENABLED_STATE_SET);
	public static final int[] PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_ENABLED_STATE_SET, WINDOW_FOCUSED_STATE_SET);
	public static final int[] PRESSED_ENABLED_SELECTED_STATE_SET = StateSet.Union(PRESSED_ENABLED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] PRESSED_ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_ENABLED_SELECTED_STATE_SET,
			WINDOW_FOCUSED_STATE_SET);
	public static final int[] PRESSED_ENABLED_FOCUSED_STATE_SET = StateSet.Union(PRESSED_ENABLED_STATE_SET, FOCUSED_STATE_SET);
	public static final int[] PRESSED_ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_ENABLED_FOCUSED_STATE_SET,
			WINDOW_FOCUSED_STATE_SET);
	public static final int[] PRESSED_ENABLED_FOCUSED_SELECTED_STATE_SET = StateSet.Union(PRESSED_ENABLED_FOCUSED_STATE_SET, SELECTED_STATE_SET);
	public static final int[] PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = StateSet.Union(PRESSED_ENABLED_FOCUSED_SELECTED_STATE_SET,
			WINDOW_FOCUSED_STATE_SET);
	/**
	 * The index is a bit mask: window focused 1, selected 2, focused 4, enabled 8, pressed 16.
	 * Enabled plus pressed is 8+16 = 24, which holds PRESSED_ENABLED_STATE_SET, so the 32 entries
	 * must stay in this order.
	 */
	public static final int[][] VIEW_STATE_SETS = { EMPTY_STATE_SET, WINDOW_FOCUSED_STATE_SET, SELECTED_STATE_SET, SELECTED_WINDOW_FOCUSED_STATE_SET,
		FOCUSED_STATE_SET, FOCUSED_WINDOW_FOCUSED_STATE_SET, FOCUSED_SELECTED_STATE_SET, FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET,
		ENABLED_STATE_SET, ENABLED_WINDOW_FOCUSED_STATE_SET, ENABLED_SELECTED_STATE_SET, ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET,
		ENABLED_FOCUSED_STATE_SET, ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET, ENABLED_FOCUSED_SELECTED_STATE_SET,
		ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET, PRESSED_STATE_SET, PRESSED_WINDOW_FOCUSED_STATE_SET, PRESSED_SELECTED_STATE_SET,
		PRESSED_SELECTED_WINDOW_FOCUSED_STATE_SET, PRESSED_FOCUSED_STATE_SET, PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET, PRESSED_FOCUSED_SELECTED_STATE_SET,
		PRESSED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET,
		PRESSED_ENABLED_SELECTED_STATE_SET, PRESSED_ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET, PRESSED_ENABLED_FOCUSED_STATE_SET,
		PRESSED_ENABLED_FOCUSED_WINDOW_FOCUSED_STATE_SET, PRESSED_ENABLED_FOCUSED_SELECTED_STATE_SET, PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET };
	public static final int[] LAST_STATE_SET = new int[] { android.R.attr.state_last, };
	public static final int[] FIRST_STATE_SET = new int[] { android.R.attr.state_first, };
	public static final int[] MIDDLE_STATE_SET = new int[] { android.R.attr.state_middle, };
	public static final int[] SINGLE_STATE_SET = new int[] { android.R.attr.state_single, };
	/**
	 * These pairs are literals, not Union results, so their element order is exactly as written.
	 */
	public static final int[] PRESSED_LAST_STATE_SET = new int[] { android.R.attr.state_last, android.R.attr.state_pressed, };
	public static final int[] PRESSED_FIRST_STATE_SET = new int[] { android.R.attr.state_first, android.R.attr.state_pressed, };
	public static final int[] PRESSED_MIDDLE_STATE_SET = new int[] { android.R.attr.state_middle, android.R.attr.state_pressed, };
	public static final int[] PRESSED_SINGLE_STATE_SET = new int[] { android.R.attr.state_single, android.R.attr.state_pressed, };
	
	// merges two ascending state sets into one ascending set without duplicates
	public static int[] Union(int[] stateSet1, int[] stateSet2) {
		int stateSet1Length = stateSet1.length;
		int stateSet2Length = stateSet2.length;
		// The array is sized for the case of no shared states. Duplicates leave slack, which
		// trimStateSet cuts off by keeping the first k entries.
		int[] newStateSet = new int[stateSet1Length + stateSet2Length];
		int k = 0;
		int p = 0;
		for (int i = 0; i < stateSet1Length; ++i) {
			// Ascending order is checked only when assertions are enabled; otherwise unsorted
			// input is merged without complaint.
			assert i <= 0 || stateSet1[i - 1] < stateSet1[i];
			
			// Before each stateSet1 entry, every smaller stateSet2 entry is copied. For {1,3} and
			// {2,3,5}, 1 is written, then 2, then 3, and the equal 3 in stateSet2 is skipped by
			// advancing p. The tail loop adds 5, giving {1,2,3,5} with k at 4.
			while (p < stateSet2Length && stateSet1[i] > stateSet2[p]) {
				assert p <= 0 || stateSet2[p - 1] < stateSet2[p];
				
				newStateSet[k++] = stateSet2[p++];
				
				if (p >= stateSet2Length) {
					break;
				}
			}
			
			newStateSet[k++] = stateSet1[i];
			
			// Only one matching stateSet2 entry is skipped, which suffices because each input
			// holds no duplicates.
			if (p < stateSet2Length && stateSet1[i] == stateSet2[p]) {
				++p;
			}
		}
		
		// Anything stateSet2 holds above stateSet1's largest state is appended here, and an empty
		// stateSet1 copies stateSet2 whole.
		while (p < stateSet2Length) {
			assert p <= 0 || stateSet2[p - 1] < stateSet2[p];
			
			newStateSet[k++] = stateSet2[p++];
		}
		
		return android.util.StateSet.trimStateSet(newStateSet, k);
	}
	
	// removes the states of stateSet2 from stateSet1 and compacts the rest
	public static int[] Minus(int[] stateSet1, int[] stateSet2) {
		int stateSet1Length = stateSet1.length;
		int stateSet2Length = stateSet2.length;
		
		// The working copy is the size of stateSet1, so the result is never longer than stateSet1
		// and keeps its order.
		int[] removeStateSet = new int[stateSet1Length];
		
		for (int i = 0; i < stateSet1Length; ++i) {
			removeStateSet[i] = stateSet1[i];
			
			for (int s : stateSet2) {
				if (stateSet1[i] == s) {
					// Zero marks a removal, so a 0 already present in stateSet1 is dropped as
					// well.
					removeStateSet[i] = 0;
					break;
				}
			}
		}
		
		// In compaction, k counts kept states and p counts the zeros passed so far, so entry k+p
		// moves down to k. For {4,7,9} minus {7} the copy is {4,0,9}. 4 stays, p becomes 1 at the
		// zero, 9 moves to index 1, and the result is {4,9}.
		int k = 0;
		int p = 0;
		// The loop ends when k+p reaches the array end, after each entry has been kept or passed.
		while ((k + p) < removeStateSet.length) {
			while ((k + p) < removeStateSet.length && removeStateSet[k + p] == 0) {
				++p;
			}
			
			// This check is needed when the trailing entries are all zeros, so that no
			// out-of-range entry is copied.
			if ((k + p) >= removeStateSet.length) {
				break;
			}
			
			if (p > 0) {
				removeStateSet[k] = removeStateSet[k + p];
			}
			
			++k;
		}
		
		// Only the first k compacted states are kept, and removing everything yields length 0.
		return android.util.StateSet.trimStateSet(removeStateSet, k);
	}
}
