/*
 * Click listener bound to one candidate item; each click passes that item to the engine's
 * selectCandidate with false as the second argument.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;

public class SelectCandidateListener implements android.view.View.OnClickListener {
	
	Engine mEngine;
	ICandidateItem mItem;
	
	public SelectCandidateListener(Engine engine, ICandidateItem item) {
		mEngine = engine;
		mItem = item;
	}

	public void onClick(View v) {
		mEngine.selectCandidate(mItem, false);
	}

}
