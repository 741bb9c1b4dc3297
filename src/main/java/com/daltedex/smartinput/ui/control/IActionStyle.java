/*
 * Contract for a touch behavior: onTouch takes an event with its MoveContrail and returns an int,
 * with the ONTOUCH_ constants as named results. A click listener can also be attached.
 */
package com.daltedex.smartinput.ui.control;

import android.view.MotionEvent;
import android.view.View;

public interface IActionStyle
{
	public static final int ONTOUCH_NONE = 0;
	public static final int ONTOUCH_CONSUME_ACTION = 1;
	public static final int ONTOUCH_PREVIEW = 2; 
	public static final int ONTOUCH_DO_ACTION_ONCE = 3;
	
	public int onTouch(MotionEvent me, MoveContrail contrail);
	
	public View.OnClickListener getListener();
	public void setListener(View.OnClickListener listener);
}
