/*
 * Keeps a driver and a list of extension characters, but its click action is empty, so a click has
 * no effect.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import java.util.List;

public class ExtendKey extends ActionHandler {

	Driver mDriver;
	List<Character> mExtendList;

	public ExtendKey(Driver driver, List<Character> l) {
		mDriver = driver;
		mExtendList = l;
	}

	@Override
	protected void doAction(View v) {
	}

}
