/*
 * Recognizes a slide in one fixed direction from the first and latest points of a MoveContrail,
 * which must hold at least one point. onTouch gives 0 on down. On move it gives 2, and on up 3,
 * only when the displacement along the direction reaches the shared minimum. Half mode also
 * demands that the direction's axis dominates the other axis.
 */
package com.daltedex.smartinput.ui.control;

import android.graphics.PointF;
import android.view.MotionEvent;

public class SlideAction extends ActionBase {
	// high 16 bits: x scale, low 16 bits (signed): y scale
	public static final int DIR_LEFT = -(1 << 17);
	public static final int DIR_RIGHT = 1 << 17;
	public static final int DIR_DOWN = 0x0002;
	public static final int DIR_UP = 0xfffe;

	private int mDirection;
	private boolean mIsHalf;
	private static float mMinOffset = 75.0f;

	public static float getMinOffset() {
		return mMinOffset;
	}

	public SlideAction(int direction, boolean isHalf) {
		mDirection = direction;
		mIsHalf = isHalf;
	}

	@Override
	public int onTouch(
			android.view.MotionEvent motionEvent,
			com.daltedex.smartinput.ui.control.MoveContrail moveContrail) {

		PointF begin = moveContrail.getBegin();
		PointF end = moveContrail.getEnd();

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return 0;
		case MotionEvent.ACTION_MOVE:
			return isSlide(begin, end) ? 2 : 0;
		case MotionEvent.ACTION_UP:
			return isSlide(begin, end) ? 3 : 0;
		}

		return 0;
	}

	private boolean isSlide(PointF begin, PointF end) {
		// The arithmetic shift keeps the sign, so the packed values unpack to (-2,0) left, (2,0)
		// right, (0,2) down and (0,-2) up. A 40 px slide right scores 80 and clears the 75
		// minimum.
		short[] point = { (short) (mDirection >> 16), (short) mDirection };

		float toSide = point[0] * (end.x - begin.x) + point[1]
				* (end.y - begin.y);
		if (toSide < mMinOffset) {
			return false;
		}

		if (mIsHalf) {
			if (point[0] != 0) {
				if (Math.abs(end.x - begin.x) < Math.abs(end.y - begin.y)) {
					return false;
				}
			} else if (point[1] != 0) {
				if (Math.abs(end.y - begin.y) < Math.abs(end.x - begin.x)) {
					return false;
				}
			}
		}

		return true;
	}

}
