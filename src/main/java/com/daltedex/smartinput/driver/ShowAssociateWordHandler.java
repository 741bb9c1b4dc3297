/*
 * Action handler that asks the engine to show associated words for one candidate item, first
 * switching the engine to surface mode 1 when it is in surface mode 3.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;

public class ShowAssociateWordHandler extends ActionHandler {

	Engine mEngine;
	ICandidateItem mCandidateItem;
	
	public ShowAssociateWordHandler(Engine engine, ICandidateItem item) {
		mEngine = engine;
		mCandidateItem = item;
	}

	@Override
	protected void doAction(View v) {
		if (mEngine.getSurfaceMode() == 3) {
			mEngine.changeSurfaceMode(1, null, true);
		}
		mEngine.showAssociateWord(mCandidateItem);
	}
}
