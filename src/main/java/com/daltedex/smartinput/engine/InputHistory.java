/*
 * Holds a word and a caps-lock flag as public fields.
 */
package com.daltedex.smartinput.engine;

public class InputHistory {
    public String word;
    public boolean capsLock;
}
