/*
 * Tracks the editor's cursor, selection and composing range, classifying each update as cursor,
 * inline-display or select mode. reset seeds the state, and updateMode applies each new selection
 * and composing range. updateExpectedCursorPos and onDel predict where the cursor should land
 * after a commit or a delete.
 */
package com.daltedex.smartinput.engine;

public class EditorMode {
    public static final int MODE_UNINITIALIZED = 0;
    public static final int MODE_INLINE_DISPLAY = 1;
    public static final int MODE_CURSOR = 2;
    public static final int MODE_SELECT = 3;

    int mode = MODE_UNINITIALIZED;
    int expectedMode = MODE_UNINITIALIZED;
    int cursorPos = 0;
    int expectedCursorPos = -1;
    int selStart = -1;
    int selEnd = -1;
    int candStart = -1;
    int candEnd = -1;

    public int getCurrentMode() {
        return mode;
    }

    /**
     * A non-empty selection with a non-negative start wins; otherwise a non-empty composing range
     * gives inline display; otherwise cursor. E.g. selection 3..7 gives MODE_SELECT, while 5..5
     * with composing 2..5 gives MODE_INLINE_DISPLAY.
     */
    public static int evaluateMode(int oldSelStart, int oldSelEnd,
                                   int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
        if (newSelStart != newSelEnd && newSelStart >= 0)
            return MODE_SELECT;
        else if (candidatesStart != candidatesEnd)
            return MODE_INLINE_DISPLAY;
        else
            return MODE_CURSOR;
    }

    public int getCursorPos() {
        return cursorPos;
    }

    public void updateMode(int oldSelStart, int oldSelEnd,
                           int newSelStart, int newSelEnd,
                           int candidatesStart, int candidatesEnd) {
        mode = evaluateMode(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        switch (mode) {
        case MODE_INLINE_DISPLAY:
            candStart = candidatesStart;
            candEnd = candidatesEnd;

            // The else branch is reached only with differing selection ends and a negative start,
            // since a valid non-empty selection would already be select mode.
            if (newSelStart == newSelEnd) {
                cursorPos = newSelStart;
                selStart = -1;
                selEnd = -1;
            }
            else {
                cursorPos = -1;
                selStart = newSelStart;
                selEnd = newSelEnd;
            }
            break;
        case MODE_CURSOR:
            cursorPos = newSelStart;
            selStart = newSelStart;
            selEnd = newSelEnd;

            break;
        case MODE_SELECT:
            selStart = newSelStart;
            selEnd = newSelEnd;
            break;
        default:
            break;
        }
    }

    public void setExpectedMode(int mode) {
        this.expectedMode = mode;
    }

    public int getExpectedMode() {
        return expectedMode;
    }

    /**
     * The expected position is the mode's base plus the committed length: inline display with
     * candStart 4 and a 3-character string gives 7; in an uninitialized mode the base stays 0.
     */
    public void updateExpectedCursorPos(int compStrLen) {
        int base = 0;
        switch (getCurrentMode()) {
            case EditorMode.MODE_CURSOR:
                base = cursorPos;
                expectedCursorPos = selEnd + compStrLen;
                break;
            case EditorMode.MODE_INLINE_DISPLAY:
                base = candStart;
                break;
            case EditorMode.MODE_SELECT:
                base = selStart;
                break;
        }

        expectedCursorPos = base + compStrLen;
    }

    public int getExpectedCursorPos() {
        return expectedCursorPos;
    }

    public int getCandStart() {
        return candStart;
    }

    public int getSelectLength() {
        // abs makes the length independent of selection direction; with no selection both ends are
        // -1 and the result is 0.
        return Math.abs(selStart - selEnd);
    }

    public void reset(int initialStart, int initialEnd) {
        if (initialStart != initialEnd) {
            mode = MODE_SELECT;
        }
        else
            mode = MODE_CURSOR;
        expectedMode = MODE_UNINITIALIZED;
        // cursorPos takes the end of the initial range, so a selection 2..6 starts it at 6.
        this.cursorPos = initialEnd;
        expectedCursorPos = -1;
        selStart = initialStart;
        selEnd = initialEnd;
        candStart = -1;
        candEnd = -1;
    }

    /**
     * Only cursor mode reacts: a cursor at 5 moves to 4 and becomes the expected position; at 0
     * nothing changes.
     */
    public void onDel() {
        switch (getCurrentMode()) {
            case EditorMode.MODE_CURSOR:
                if (cursorPos > 0) {
                    cursorPos--;
                    expectedCursorPos = cursorPos;
                }
                break;
        }
    }
}
