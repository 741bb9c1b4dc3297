/*
 * Turns one finger trace on the stroke pad into a basic stroke code and sends it to the engine.
 * OnBihua stores the trace, StrokeType classifies it, and a recognized code is paired with a fixed
 * label character before the engine's stroke input is called. A trace that yields code 0 sends
 * nothing.
 */
package com.daltedex.smartinput.driver;

import android.graphics.PointF;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.ui.control.BihuaAction;
import com.daltedex.smartinput.ui.control.MoveContrail;
import com.daltedex.smartinput.engine.Keycode;

public class BihuaListener implements BihuaAction.OnBihuaListener
{
	/**
	 * Minimum number of interior points, which excludes begin and end, needed before the bend test
	 * runs, so traces of fewer than 8 points skip it.
	 */
	public static final int MIN_ZHE_STROKE_POINT_COUNT = 6;
	private MoveContrail mMoveContrail;

	@Override
	public void onClick(View v)
	{
	}

	private double dis(PointF pointa, PointF pointb)
	{
		return Math.sqrt((pointa.x - pointb.x) * (pointa.x - pointb.x) + (pointa.y - pointb.y) * (pointa.y - pointb.y));
	}

	private int StrokeType()
	{
		PointF point_begin = mMoveContrail.getBegin();
		PointF point_end = mMoveContrail.getEnd();

		double mindis = dis(point_begin, point_end);
		// Bend threshold, one third longer than the straight begin-to-end distance. For begin
		// (0,0) and end (30,0) it is 40; a point at (15,15) is about 21.2 from each end, 42.4 in
		// total, so the trace returns the ZHE code.
		double wan=mindis+mindis/3;
		if ((mMoveContrail.getSize() - 2) >= MIN_ZHE_STROKE_POINT_COUNT)
		{
			double dis_a = 0;
			double dis_b = 0;

			// find Zhe.
			for (int i = 1; i < (mMoveContrail.getSize() - 1); i++)
			{
				dis_a = dis(point_begin, mMoveContrail.get(i));
				dis_b = dis(point_end, mMoveContrail.get(i));
				if ((dis_a + dis_b) > wan)
				{
					return Keycode.KEYCODE_STROKE_ZHE;
				}
			}
		}
		boolean xl = false;
		boolean yl = false;
		// x from left to right.
		if (point_begin.x < point_end.x)
		{
			xl = true;
		}
		// y from top to down.
		if (point_begin.y < point_end.y)
		{
			yl = true;
		}
		double dx = Math.abs(point_begin.x - point_end.x);
		double dy = Math.abs(point_begin.y - point_end.y);

		// Straight strokes are judged from the begin-to-end vector, with y growing downward. For
		// dx 30 and dy 5, the HENG code is returned because 5 < 10.
		if (xl && (dy < dx / 3))
		{
			// "heng";
			return Keycode.KEYCODE_STROKE_HENG;
		}
		else if (yl && (dx < dy / 3))
		{
			// "shu";
			return Keycode.KEYCODE_STROKE_SHU;
		}
		else if (xl && yl && (dy > dx / 3))
		{
			return Keycode.KEYCODE_STROKE_NA;
		}
		else if (!xl && yl && (dy > dx / 3))
		{
			return Keycode.KEYCODE_STROKE_PIE;
		}
		else if (!xl && yl)
		{
			return Keycode.KEYCODE_STROKE_PIE;
		}
		else if (xl)
		{
			// "heng";
			return Keycode.KEYCODE_STROKE_HENG;
		}
		else if (yl)
		{
			// "shu";
			return Keycode.KEYCODE_STROKE_SHU;
		}
		// Reached only when the end lies neither right of nor below the begin, as in a tap or an
		// up-left move.
		return 0;
	}

	@Override
	public void OnBihua(View view, MoveContrail moveContrail)
	{
		mMoveContrail = moveContrail;
		int code = StrokeType();
		char chlabel = '*';

		switch(code){
		case Keycode.KEYCODE_STROKE_HENG:
			chlabel = 0x4e00;
			break;
		case Keycode.KEYCODE_STROKE_NA:
			chlabel = 0x4e36;
			break;
		case Keycode.KEYCODE_STROKE_PIE:
			chlabel = 0x4e3f;
			break;
		case Keycode.KEYCODE_STROKE_SHU:
			chlabel = 0x4e85;
			break;
		case Keycode.KEYCODE_STROKE_ZHE:
			chlabel = 0x4e59;
			break;
		}
		
		if (code != 0)
		{
			Engine.getInst().inputBihuaChar(code,chlabel);
		}
	}

}
