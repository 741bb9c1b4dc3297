/*
 * Turns the time a touch has been held into a key-repeat count once it passes the long-press
 * timeout, returning 0 before the timeout or when the finger has moved as far as a slide.
 */
package com.daltedex.smartinput.ui.control;

import android.view.MotionEvent;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;

public class LongPressAction extends ActionBase {
	/**
	 * Loaded from resources on first use and shared by all instances, since it is static.
	 */
	static int timeout = -1;
	int counts, done;
	long time1, time2, duration; /* event frequence */
	final static int event_step = 200;
	final static int event_short_step = event_step / 4;

	@Override
	public int onTouch(MotionEvent me, MoveContrail moveContrail) {
		if (timeout == -1) {// not initialized
			timeout = Engine.getInst().getContext().getResources()
					.getInteger(R.integer.LongPressTimeOut);
		}
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// A new press restarts the count of repeats already reported.
			counts = 0;
			done = 0;
		}

		time1 = me.getDownTime();/* started to touch down */
		time2 = me.getEventTime();/* this touch event occurred */
		duration = Math.abs(time1 - time2);
		if (duration > timeout) {
			int long_press_step = event_step;
			if (!Engine.getInst().getInputContext().hasInput())
				long_press_step = event_short_step;
			// For example, a timeout of 500, 950 ms held and a step of 200 give counts (450/200)+1
			// = 3; the step is 50 when there is no pending input.
			counts = (int) ((duration - timeout) / long_press_step) + 1;
			int events = counts - done;
			done = counts;

			if (moveContrail.getMaxOffset() >= SlideAction.getMinOffset())
				return 0;
			// Returns 1 when no new repeat is due since the last event, otherwise the number of
			// new repeats plus 2.
			return ((0 == events) ? 1 : (events + 3 - 1));
		}
		return 0;
	}
}
