/*
 * Stores the click listener for an action style; subclasses decide in onTouch when a Button should
 * fire it.
 */
package com.daltedex.smartinput.ui.control;

import android.view.View;

abstract class ActionBase implements IActionStyle{
	
	private View.OnClickListener mListener;
	
	@Override
	public View.OnClickListener getListener() {
		return mListener;
	}
	@Override
	public void setListener(View.OnClickListener listener) {
		mListener = listener;
	}

}
