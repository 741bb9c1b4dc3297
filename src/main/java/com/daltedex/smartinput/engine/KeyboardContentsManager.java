/*
 * Turns per-key expansion strings into the character sets used by each keyboard type. Only the
 * QWERTY path changes them: it widens each key's set with its grid neighbours so that near-miss
 * presses still match. getQwertyMap validates the input and delegates to initialize, which maps
 * layout cells to expansion strings and then appends neighbours chosen by the correction type's
 * bits. composeTPlus merges two halves, leading characters first.
 */
package com.daltedex.smartinput.engine;

public class KeyboardContentsManager {

	/**
	 * Correction types work as bit flags: bit 1 adds left and right neighbours, bit 2 adds the
	 * keys above and below, so CROSS (3) combines both.
	 */
	public final static int ERROR_CORRECTION_TYPE_NONE = 0;
	public final static int ERROR_CORRECTION_TYPE_HORIZONTAL = 1;
	public final static int ERROR_CORRECTION_TYPE_VERTICAL = 2;
	public final static int ERROR_CORRECTION_TYPE_CROSS = 3;

	/**
	 * Returns the given array unchanged; corrType has no effect here.
	 */
	public static String[] getT9Map(int corrType, String[] T9KeyboardExpendResult) {
		return T9KeyboardExpendResult;
	}

	public static String[] getQwertyMap(int corrType, String[] QWERTYKeyboardExpendResult, int[][] fullKeyboardLayout) {
		String[] QwertyMap = null;
		// An empty expansion array yields null, and so does a corrType outside 0 to 3, because no
		// case matches and the result stays null.
		if (QWERTYKeyboardExpendResult.length == 0) {
			QwertyMap = null;
		} else {
			switch (corrType) {
			case ERROR_CORRECTION_TYPE_NONE:
			case ERROR_CORRECTION_TYPE_HORIZONTAL:
			case ERROR_CORRECTION_TYPE_VERTICAL:
			case ERROR_CORRECTION_TYPE_CROSS: {
				QwertyMap = initialize(corrType, QWERTYKeyboardExpendResult, fullKeyboardLayout);
			}
				break;
			}
		}
		return QwertyMap;
	}

	/**
	 * Layout cells hold indexes into the expansion array, with a negative value for no key. Rows
	 * are expected to be as long as row 0, since the flat arrays are sized and indexed by that
	 * width.
	 */
	private static String[] initialize(int corrType, String[] QWERTYKeyboardExpendResult, int[][] QWERTY_LAYOUT) {

		String[] Qwerty_Correction = new String[QWERTY_LAYOUT.length * QWERTY_LAYOUT[0].length];

		// Temporary per-position expansion used to look up neighbouring keys
		String[] QWERTY_Normal_Expandng = new String[QWERTY_LAYOUT.length * QWERTY_LAYOUT[0].length];
		StringBuilder temp_string_builder = new StringBuilder();

		for (int i = 0; i < QWERTY_LAYOUT.length; i++) {
			for (int j = 0; j < QWERTY_LAYOUT[i].length; j++) {
				// Negative cells stay null, so the second pass treats them as gaps rather than
				// neighbours.
				if (QWERTY_LAYOUT[i][j] >= 0) {
					QWERTY_Normal_Expandng[i * QWERTY_LAYOUT[i].length + j] = QWERTYKeyboardExpendResult[QWERTY_LAYOUT[i][j]];
				}
			}
		}

		// Results are packed: the index advances only for real keys, so output order is row-major
		// over keys, and entries past the key count stay null.
		int Qwerty_Correction_Index = 0;
		for (int i = 0; i < QWERTY_LAYOUT.length; i++) {
			for (int j = 0; j < QWERTY_LAYOUT[i].length; j++) {
				if (QWERTY_Normal_Expandng[i * QWERTY_LAYOUT[i].length + j] != null) {
					temp_string_builder.setLength(0);
					temp_string_builder.append(QWERTYKeyboardExpendResult[QWERTY_LAYOUT[i][j]]);
					// Example with CROSS on layout {{0,1},{2,-1}} and expansions a, b, c: cell
					// (0,0) gives a, then right b, then below c, so abc; cell (0,1) gives ba; cell
					// (1,0) gives c plus above a, so ca.
					if ((corrType & ERROR_CORRECTION_TYPE_HORIZONTAL) != 0) {
						if (j > 0 && (QWERTY_Normal_Expandng[i * QWERTY_LAYOUT[i].length + j - 1] != null)) {
							temp_string_builder.append(QWERTY_Normal_Expandng[i * QWERTY_LAYOUT[i].length + j - 1]);
						}
						if (j + 1 < QWERTY_LAYOUT[i].length && (QWERTY_Normal_Expandng[i * QWERTY_LAYOUT[i].length + j + 1] != null)) {
							temp_string_builder.append(QWERTY_Normal_Expandng[i * QWERTY_LAYOUT[i].length + j + 1]);
						}
					}
					if ((corrType & ERROR_CORRECTION_TYPE_VERTICAL) != 0) {
						if (i > 0 && (QWERTY_Normal_Expandng[(i - 1) * QWERTY_LAYOUT[i].length + j] != null)) {
							temp_string_builder.append(QWERTY_Normal_Expandng[(i - 1) * QWERTY_LAYOUT[i].length + j]);
						}
						if (i + 1 < QWERTY_LAYOUT.length && (QWERTY_Normal_Expandng[(i + 1) * QWERTY_LAYOUT[i].length + j] != null)) {
							temp_string_builder.append(QWERTY_Normal_Expandng[(i + 1) * QWERTY_LAYOUT[i].length + j]);
						}
					}
					Qwerty_Correction[Qwerty_Correction_Index++] = temp_string_builder.toString();
				}
			}
		}
		return Qwerty_Correction;
	}

	/**
	 * The T-plus and hard-keyboard maps are passed through unchanged, and corrType is ignored.
	 */
	public static String[] getTPlusMap(int corrType, String[] TPLUSKeyboardExpendResult) {
		return TPLUSKeyboardExpendResult;
	}

	public static String[] getHardMap(int corrType, String[] HardKeyboardExpendResult) {
		return HardKeyboardExpendResult;
	}

	/**
	 * Puts the first characters of both halves first, then the rest of each half in order; for
	 * example, abc and xy give axbcy. An empty half throws StringIndexOutOfBoundsException.
	 */
	public static String composeTPlus(String lefthalf, String righthalf) {
		StringBuilder temp = new StringBuilder();
		temp.append(lefthalf.charAt(0));
		temp.append(righthalf.charAt(0));
		for (int i = 1; i < lefthalf.length(); i++) {
			temp.append(lefthalf.charAt(i));
		}
		for (int i = 1; i < righthalf.length(); i++) {
			temp.append(righthalf.charAt(i));
		}
		return temp.toString();
	}

}
