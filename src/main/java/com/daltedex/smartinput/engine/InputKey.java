/*
 * Holds one key event: a key code, its main character, and flags for shift, multi-tap, direct
 * input and hardware origin, plus a multi-tap interval. Only the shift flag can change after
 * construction.
 */
package com.daltedex.smartinput.engine;

public class InputKey {
	int code;
	char mainChar;
	boolean shift;
	boolean multitap;
	int multitapInterval;
	boolean directInput;
	boolean fromHardKeyboard;

	/**
	 * This is the only constructor that sets multitapInterval; the other constructors leave it at
	 * 0.
	 */
	public InputKey(int c, char ch, boolean s, boolean m, boolean d, int i) {
		code = c;
		mainChar = ch;
		shift = s;
		multitap = m;
		directInput = d;
		this.fromHardKeyboard = fromHardKeyboard;
		multitapInterval = i;
	}

	public InputKey(int c, char ch, boolean s, boolean m, boolean d,
			boolean k) {
		code = c;
		mainChar = ch;
		shift = s;
		multitap = m;
		directInput = d;
		fromHardKeyboard = k;

	}

	/**
	 * Same as the six-argument form with the hardware flag set to false, and multitapInterval
	 * stays 0.
	 */
	public InputKey(int c, char ch, boolean s, boolean m, boolean d) {
		code = c;
		mainChar = ch;
		shift = s;
		multitap = m;
		directInput = d;
		fromHardKeyboard = false;// 默认是从软键盘点击的事件
	}

	/**
	 * A placeholder event with code 0, the null character and every flag false.
	 */
	public static InputKey obtainNoKey() {
		return new InputKey(0, '\0', false, false, false);
	}

	public int getCode() {
		return code;
	}

	public char getMainChar() {
		return mainChar;
	}

	public void setShift(boolean s) {
		shift = s;
	}

	public boolean getShift() {
		return shift;
	}

	public boolean getMultitap() {
		return multitap;
	}

	public int getMultitapInterval() {
		return multitapInterval;
	}

	public boolean getDirectInput() {
		return directInput;
	}

	public boolean getFromHardKeyboard() {
		return fromHardKeyboard;
	}

	/**
	 * Two keys match when their code and main character agree. Shift, multi-tap, direct-input and
	 * hardware flags are ignored, and a null rhs throws NullPointerException.
	 */
	public boolean equalsTo(InputKey rhs) {
		return (code == rhs.code && mainChar == rhs.mainChar);
	}
}
