/*
 * Detects a horizontal swipe on move events, only while the engine allows a layout subtype change.
 * When horizontal travel from the gesture's start exceeds mSlipDistance, it records left-to-right
 * or right-to-left in mDirection and returns 3. Otherwise it returns 0.
 */
package com.daltedex.smartinput.ui.control;

import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;

public class SlipAction extends ActionBase {
	
	public static final int DIRECTION_LEFT_TO_RIGHT		= 1;
	public static final int DIRECTION_RIGHT_TO_LEFT		= 2;
	public static final int DIRECTION_UP_TO_DOWN		= 3;
	public static final int DIRECTION_DOWN_TO_UP		= 4;

	public int mDirection = 0 ;
	
	public int mSlipDistance;
	
	public interface OnSlipListener extends View.OnClickListener {
		
	    public void  OnSlip(View v, int direct);
	}
	
	
	public SlipAction(int distance) {
		mSlipDistance = distance;
	}
	
	
	@Override
	public int onTouch(MotionEvent motionEvent, MoveContrail moveContrail) {		
		
		int nState = 0 ; 
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && Engine.getInst().canChangeLayoutSubtype())
		{
			if ( Math.abs( moveContrail.getEnd().x - moveContrail.getBegin().x ) > mSlipDistance )
			{						
				if (moveContrail.getEnd().x > moveContrail.getBegin().x)
					mDirection = DIRECTION_LEFT_TO_RIGHT;
				else
					mDirection = DIRECTION_RIGHT_TO_LEFT;
				
				nState = 3;
			}
			
		}
		
		return nState ; 
	}
	
	/**
	 * Holds the last recorded direction until a later slip overwrites it, and starts at 0.
	 */
	public int getDirection() {
		return mDirection;
	}


}
