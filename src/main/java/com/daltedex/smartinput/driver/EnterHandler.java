/*
 * Enter-key click handler that sends the enter key code, with a zero character and all flags
 * false, to the engine given at construction.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.Keycode;

public class EnterHandler extends ActionHandler {
	private Engine mEngine;

	public EnterHandler(Engine engine) {
		mEngine = engine;
	}

	@Override
	protected void doAction(View v) {
		mEngine.input(new InputKey(Keycode.KEYCODE_ENTER, (char) 0, false, false, false));
	}

}
