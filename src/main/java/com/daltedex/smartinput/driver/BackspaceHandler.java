/*
 * Handles the backspace key: a tap first returns the engine to surface mode 1 if it is in any
 * other mode, and only in mode 1 sends a delete key. A long press runs the same tap logic.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.engine.Keycode;

public class BackspaceHandler implements Button.OnLongPressListener {
	@Override
	public void onClick(View v) {
		try {
			// backspace
			Engine engine = Engine.getInst();
			if (engine.getSurfaceMode() != 1) {
				engine.changeSurfaceMode(1, null, true);
			} else {
				engine.input(new InputKey(Keycode.KEYCODE_DEL, (char) 0, false, false, false));
			}
		} catch (Exception err) {

		}
	}

	@Override
	public boolean onLongPress(View v) {
		onClick(v);
		return false;
	}
}
