/*
 * Collects the touch points of one gesture and keeps the peak distance reached from its start
 * point. A down event empties the list and zeroes the peak, so events must arrive in gesture
 * order. clear drops the points but keeps the peak.
 */
package com.daltedex.smartinput.ui.control;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class MoveContrail {
	private ArrayList<PointF> mContrail = new ArrayList<PointF>();
	private float maxOffset;

	public void updateContainer(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			mContrail.clear();
			maxOffset = 0.0f;
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			int size = motionEvent.getHistorySize();
			for (int i = 0; i < size; ++i) {
				float x = motionEvent.getHistoricalX(i);
				float y = motionEvent.getHistoricalY(i);
				mContrail.add(new PointF(x, y));
			}
		}

		mContrail.add(new PointF(motionEvent.getX(), motionEvent.getY()));

		if (mContrail.size() >= 2) {
			PointF begin = getBegin();
			PointF end = getEnd();
			// The peak uses the larger axis distance. With begin (0,0) and end (30,-50) it is 50,
			// and a later end at (10,0) leaves it at 50.
			float newMaxOffset = Math.abs(end.y - begin.y);
			if (newMaxOffset < Math.abs(end.x - begin.x))
				newMaxOffset = Math.abs(end.x - begin.x);

			if (newMaxOffset > maxOffset)
				maxOffset = newMaxOffset;
		}
	}

	public PointF getBegin() {
		return mContrail.get(0);
	}

	public PointF getEnd() {
		return mContrail.get(mContrail.size() - 1);
	}

	public PointF get(int pos) {
		return mContrail.get(pos);
	}

	public void clear() {
		mContrail.clear();
	}

	public float getMaxOffset() {
		return maxOffset;
	}

	public int getSize() {
		return mContrail.size();
	}
}
