/*
 * Click handler for one character in the extension-key widget. It hides the widget, then passes
 * that character to the engine as both key code and character, with all three flags false.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.ui.ExtendKeyWidget;

public class ExtendKeyInputHandler extends ActionHandler
{

	Engine mEngine;
	ExtendKeyWidget mExtendKeyWidget;
	char mCode;

	public ExtendKeyInputHandler(Engine engine,ExtendKeyWidget w,char code)
	{
		mEngine = engine;
		mExtendKeyWidget = w;
		mCode = code;
	}

	@Override
	protected void doAction(View v)
	{
		mExtendKeyWidget.hide();
		
		mEngine.input(new InputKey(mCode,mCode,false,false,false));
	}

}
