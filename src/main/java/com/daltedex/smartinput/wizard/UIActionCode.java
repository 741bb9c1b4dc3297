/*
 * Defines integer codes for keyboard gestures and tutorial candidate clicks, and refines raw
 * actions into them: convertAction passes the action through unless the view is a Button, in which
 * case convertButtonAction turns a horizontal or vertical slip into a directional code using the
 * sub action.
 */
package com.daltedex.smartinput.wizard;

import android.view.View;

import com.daltedex.smartinput.ui.control.Button;

public class UIActionCode {
	public static final int CLICK = 0;
	public static final int DOUBLECLICK = 1;
	public static final int LONGPRESS = 2;
	public static final int SLIDELEFT = 3;
	public static final int SLIDERIGHT = 4;
	public static final int SLIDEUP = 5;
	public static final int SLIDEDOWN = 6;
	
	public static final int SLIPX = 7;
	public static final int SLIPY = 8;
	
	public static final int BIHUA = 9;
	public static final int SLIPX_LEFT_TO_RIGHT = 10;
	public static final int SLIPX_RIGHT_TO_LEFT = 11;
	public static final int SLIPY_UP_TO_DOWN = 12;
	public static final int SLIPY_DOWN_TO_UP = 13;
	
	public static final int CANDIDATE_VIEW_CLICK_MORE = 14;
	public static final int CANDIDATE_VIEW_CLICK_BUTTON = 15;

	/**
	 * Equals the number of codes above, 0 through 15, so it must grow with any new code.
	 */
	public static final int UI_ACTION_CODE_COUNT = 16;
	
	public static int convertAction(View v, int action, int subaction) {		
		int ret = action;
		
		if (v instanceof Button)
			ret = convertButtonAction(action, subaction);
		
		return ret;
	}
	
	/**
	 * Only SLIPX with sub action 1 or 2 and SLIPY with 3 or 4 change; for example (SLIPX, 2) gives
	 * 11, while (SLIPX, 3), (SLIPY, 1) or any sub action of 0 or below return the action
	 * unchanged.
	 */
	public static int convertButtonAction(int action, int subaction) {
		int ret = action;
		
		// refine a slip into its direction using the button's sub action
		if (subaction > 0) {
			switch (action) {
			case SLIPX:
				switch (subaction) {
				case 1:
					ret = SLIPX_LEFT_TO_RIGHT;
					break;
				case 2:
					ret = SLIPX_RIGHT_TO_LEFT;
					break;
				}
				break;
			case SLIPY:
				switch (subaction) {
				case 3:
					ret = SLIPY_UP_TO_DOWN;
					break;
				case 4:
					ret = SLIPY_DOWN_TO_UP;
					break;
				}
				break;
			}
		}
		
		return ret;
	}

}
