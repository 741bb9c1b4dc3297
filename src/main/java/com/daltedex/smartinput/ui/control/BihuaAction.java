/*
 * Decides whether a touch on a key is a stroke gesture while pinyin input is pending, and draws
 * the trace in the filter window as it goes. Button polls onTouch on every event and reads its
 * result: 0 lets lower-priority actions run, and 1 swallows the event. 3 makes Button fire the
 * stroke listener once with the contrail kept here.
 */
package com.daltedex.smartinput.ui.control;

import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Language;

public class BihuaAction extends ActionBase {

	public interface OnBihuaListener extends View.OnClickListener 
	{
		void OnBihua(View v, MoveContrail contrail);
	};
	
	public int mBihuaDistance;
	private MoveContrail mMoveContrail;
	public Button mButton;
	
	
	/**
	 * With no button, no trace is drawn, but the distance test still runs.
	 */
	public BihuaAction(int disLimit)
	{
		mBihuaDistance = disLimit;
		mButton = null;
	}
	
	public BihuaAction(int dis, Button button)
	{
		mBihuaDistance = dis;
		mButton = button;
	}
	
	public int onTouch(MotionEvent event, MoveContrail contrail) {
		mMoveContrail = contrail;
		if(Engine.getInst().getInputContext().hasUnconfirmedInput()){
			
			// pinyin input, whose candidates the stroke (bihua) gesture filters
			if(Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN )
			{
				if (mButton != null && Engine.getInst().getWidgetManager().getBihuaFilterWindow() != null) {
					Engine.getInst().getWidgetManager().getBihuaFilterWindow().updateDraw(mButton, mMoveContrail);
				}
				
				// Manhattan distance from the first to the last point: begin (10,10) and end
				// (40,30) give 30 + 20 = 50, a stroke once that exceeds mBihuaDistance.
				int dis = (int)(Math.abs(contrail.getEnd().x - contrail.getBegin().x) + Math.abs(contrail.getEnd().y - contrail.getBegin().y));
				if(dis>mBihuaDistance)
				{
					// While the finger is down a long stroke only intercepts; the release of the
					// stroke makes Button fire it.
					return event.getAction()==MotionEvent.ACTION_UP?3:1;
				}
			}
		}
		return 0;
	}
	public MoveContrail getMoveContrail() {
		return mMoveContrail;
	}

}
