/*
 * A candidate button that keeps its ICandidateItem and, while flagged as having associated words,
 * draws a small black downward-pointing triangle centred just above its bottom edge.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.ui.control.Button;

/**
 * 候选词条的实现,增加有联想时候的标记。
 */
public class CandidateButton extends Button
{
	private ICandidateItem mCandidate;
	private boolean mHasAssociateWords = false;	
    
	public CandidateButton(Context context)
    {
    	super(context);
    }
	
	/**
	 * The candidate is also stored as the view tag, so code that only has the View can reach it.
	 */
	public void setCandidateItem(ICandidateItem candidate)
	{
		setText(candidate.getWord());
		setTag(candidate);
		mCandidate = candidate;
	}
	
	/**
	 * 获得候选词
	 */
	public ICandidateItem getCandidateItem()
	{
		return mCandidate;
	}

	/**
	 * The flag stays set across redraws until clearHasAssociateWords is called.
	 */
	public void setHasAssociateWords() {
		mHasAssociateWords= true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mHasAssociateWords)
		{
			Path triangle = new Path();
			// Integer maths, for example width 100, height 60, bottom padding 10: tip at (50,53),
			// base corners at (44,45) and (56,45).
			triangle.moveTo(getWidth() / 2, getHeight() - getPaddingBottom() / 2 - 2);
			triangle.lineTo(getWidth() / 2 - getHeight() / 10, getHeight() - getPaddingBottom() / 2 - getHeight() / 6);
			triangle.lineTo(getWidth() / 2 + getHeight() / 10, getHeight() - getPaddingBottom() / 2 - getHeight() / 6);
			triangle.lineTo(getWidth() / 2, getHeight() - getPaddingBottom() / 2 - 2);
			Paint p = new Paint();
			p.setColor(0xFF000000);
			canvas.drawPath(triangle, p);
		}
	}
	 
	public void clearHasAssociateWords() {
		mHasAssociateWords = false;
	}
}
