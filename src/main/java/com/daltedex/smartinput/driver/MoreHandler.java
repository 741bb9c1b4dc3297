/*
 * Lets the "more" action run only while candidates exist. BeginListen stores the engine and reads
 * whether it has candidates, candidate updates and clears toggle the flag, and EndListen drops the
 * engine and disables. While enabled, a click switches to surface mode 2.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SearchResult;

public class MoreHandler extends ActionHandler implements Engine.ICandidateListener 
{
	private Engine mEngine;
	private boolean mEnabled;
	
	public MoreHandler()
	{
		mEnabled = false;
	}
	
	@Override
	protected void doAction(View v) {
		if (mEnabled) {
			mEngine.changeSurfaceMode(2, null, true);
		}
	}

	@Override
	public void BeginListen(Engine engine) {
		mEngine = engine;
		if (mEngine.hasCandidate()) {
			mEnabled = true;
		} else {
			mEnabled = false;
		}
	}

	@Override
	public void EndListen(Engine engine)
	{
		mEngine = null;
		mEnabled = false;
	}

	@Override
	public void OnCandidateCleared()
	{
		mEnabled = false;
	}

	@Override
	public void OnCandidateUpdated(SearchResult data) {
		mEnabled = true;
	}
	
}
