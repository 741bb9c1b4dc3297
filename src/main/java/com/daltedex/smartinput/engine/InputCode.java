/*
 * Holds one input key code and its shift flag, both public and mutable.
 */
package com.daltedex.smartinput.engine;

public class InputCode{
    public InputCode(){}
    public InputCode(int code, boolean shift){
        this.code = code;
        this.shift = shift;
    }
    public int code;
    public boolean shift;
}
