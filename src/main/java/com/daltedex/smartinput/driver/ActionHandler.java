package com.daltedex.smartinput.driver;

import android.view.View;

/**
 * Base class which handles user clicks. It takes action at the press of the
 * button.
 */
public abstract class ActionHandler implements View.OnClickListener {
	/**
	 * Every click goes straight to doAction, so subclasses only implement doAction.
	 */
	@Override
	public void onClick(View v) {
		doAction(v);
	}

	/**
	 * Do some actions.
	 * 
	 */
	abstract protected void doAction(View v);
}
