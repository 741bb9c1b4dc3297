/*
 * Animation listener that pauses engine input when an animation starts and, when it ends, runs the
 * task given to setEndTask; repeats are ignored.
 */
package com.daltedex.smartinput.driver;

import android.view.animation.Animation;

import com.daltedex.smartinput.engine.Engine;

public class SlideAnimationListener implements Animation.AnimationListener {
	Runnable endAction;

	public void setEndTask(Runnable end) {
		endAction = end;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Without a task, the end of the animation does nothing.
		if(endAction != null)
			endAction.run();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		Engine.getInst().pauseInput();
	}
}
