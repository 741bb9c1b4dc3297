/*
 * Click handler bound to one candidate item, which it tells the given engine to select with false
 * as the second argument.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.ui.MenuSelectWidget;

public class InputAssociateHandler extends ActionHandler {

	private MenuSelectWidget mFrame;
	private ICandidateItem mItem;
	private Engine mEngine;

	public InputAssociateHandler(Engine engine, MenuSelectWidget frame, ICandidateItem item) {
		mFrame = frame;
		mItem = item;
		mEngine = engine;
	}

	@Override
	protected void doAction(View v) {
		mEngine.selectCandidate(mItem, false);
	}
}
