/*
 * Base wizard step. It holds the expected action code, an optional target view and a prompt; valid
 * accepts a matching action on that view, or on any view when none is set. Once onAction marks the
 * step finished, valid rejects everything until a subclass's doAction clears the flag.
 */
package com.daltedex.smartinput.wizard.action;

import android.view.View;

public abstract class ActionBase implements IStateAction {
	
	protected int mAction;
	protected View mView;
	protected String mPrompt;
	protected boolean mActionFinished = false;
	
	public ActionBase(int action) {
		this(action, null, "");
	}
	
	public ActionBase(int action, String prompt) {
		this(action, null, prompt);
	}
	
	public ActionBase(int action, View v, String prompt) {
		mAction = action;
		mView = v;
		mPrompt = prompt;
	}

	@Override
	public boolean valid(View v, int action) {
		
		if (mActionFinished) {
			return false;
		}
		return action == mAction && (mView == null || mView == v);
	}

	@Override
	public boolean onAction(View v, int action) {
		mActionFinished = true;
		return true;
	}

	@Override
	abstract public void doAction();
	
	public void setPrompt(String str) {
		mPrompt = str;
	}
	
	public String getPrompt() {
		return mPrompt;
	}
}
