/*
 * Package-private contract for a pressable area: its bounds, a point hit test and a hover flag.
 */
package com.daltedex.smartinput.ui.control;

import android.graphics.Rect;

interface IPressed
{
	Rect getBounds();
	boolean isHit(int x, int y);
	void setHover(boolean hover);
	boolean getHover();
}
