/*
 * Contract for a wizard step: valid tests an input, onAction consumes it, doAction shows its hint.
 */
package com.daltedex.smartinput.wizard.action;

import android.view.View;

public interface IStateAction {

	public boolean valid(View v, int action);
	public boolean onAction(View v, int action);
	public void doAction();	// do action's UI(prompt/hint)
}
