/*
 * Long-press handler for a key. A long press gives the stored key code, main character and
 * alternate character to the engine's long-press processing and returns true, and a plain click
 * does nothing.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.ui.control.Button;

public class LongPressListener implements Button.OnLongPressListener
{
	private int keycode;
	private char mainChar;
	private char altChar;

	public LongPressListener(int keycode, char mainChar, char altChar )
	{
		this.keycode = keycode;
		this.mainChar = mainChar;
		this.altChar = altChar;
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public boolean onLongPress(View v)
	{
		
		Engine.getInst().processLongPress(keycode, mainChar, altChar);
		return true;
	}
}
