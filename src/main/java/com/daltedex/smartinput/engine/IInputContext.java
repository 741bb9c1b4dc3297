package com.daltedex.smartinput.engine;

import java.util.List;

/**
 * Holds the input codes, history and filter that a dictionary search reads.
 */
public interface IInputContext {
    /**
     * @return input filter string
     */
    public String getFilter();

    /**
     * @return precise input string for qwerty keyboard
     */
    String getQwertyPreciseString();

    /**
     * return the key code expend result
     */
    String getKeyCodeExpendResult(int keycode);

    public boolean isCapsLockToggled();

    public InputHistory getHistory(int index);
    public int getHistorySize();

    public List<InputCode> getInputCodes();

    /**
     * Declared public here, so implementations must override Object.clone as public.
     */
    public IInputContext clone();

    public List<InputCode> getBihuaCodes();

    public int getCurrentPositon();
}
