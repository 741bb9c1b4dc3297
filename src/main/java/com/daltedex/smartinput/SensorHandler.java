/*
 * Detects bursts of motion in a three-axis sensor stream and reports one action code per burst.
 * onSensorChanged feeds each axis into a ValuesHolder, swapping X and Y in landscape. It treats an
 * X change of at least 1.0 between samples as shaking, opens a trace after a quiet gap and closes
 * it once motion stops, then asks getActionCode for the result. Here getActionCode and
 * getActionTime return 0 and dump does nothing, and actionCode holds a result only until the next
 * event.
 */
package com.daltedex.smartinput;

import android.content.res.Configuration;
import android.hardware.SensorEvent;

class SensorHandler {

	public static final int HOLD_SIZE = 100;
	protected final static float AXIS_MIN_OFFSET = 1.0f;

	protected final static int ACTION_DURATION = 600;
	protected final static int OPPOSED_DURATION = 800;
	protected final static int MAX_IDLE_DURATION = 2000;
	protected final static int SHAKE_DURATION = 300;

	protected long mLastActionTimestamp = 0;
	protected long mStartTraceTimestamp = 0;
	protected long mLastShakeTimestamp = 0;
	protected long mCurTimestamp = 0;
	protected boolean mStartTrace = false;
	protected int mTraceCount = 0;
	int actionCode = 0;
	private boolean started = false;

	protected boolean landscape = false;
	ValuesHolder[] mSensorValues = new ValuesHolder[] {
			new ValuesHolder(HOLD_SIZE, "X"),
			new ValuesHolder(HOLD_SIZE, "Y"),
			new ValuesHolder(HOLD_SIZE, "Z"), };

	public SensorHandler() {
	}

	long getActionTime() {
		return 0;
	}

	/**
	 * Only the X history's latest two samples are compared; e.g. last 0.4 and value 1.5 differ by
	 * 1.1, which is at least 1.0, so this counts as shaking.
	 */
	protected boolean isShaking() {
		if (Math.abs(mSensorValues[0].value - mSensorValues[0].last) >= AXIS_MIN_OFFSET)
			return true;
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		boolean land = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		// if the orientation changed we should clear the values.
		if (landscape != land) {
			// Clearing restarts every axis history, and resetting started makes the next event
			// re-seed the timestamps, so samples from the old axis mapping are dropped.
			for (int i = 0; i < 3; i++)
				mSensorValues[i].clear();
			started = false;
			mStartTrace = false;
		}
		landscape = land;
	}

	public void onSensorChanged(SensorEvent event) {
		// Reset on every event, so a code is visible to the caller only for the event that closed
		// a trace.
		actionCode = 0;

		if (!landscape) {
			mSensorValues[0].add(event.values[0]);
			mSensorValues[1].add(event.values[1]);
		}
		else {
			// for the landscape orientation, exchange the x-y axis's values
			mSensorValues[0].add(event.values[1]);
			mSensorValues[1].add(event.values[0]);
		}
		mSensorValues[2].add(event.values[2]);
		// Event timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds, e.g.
		// 5,000,000,000 ns becomes 5000 ms.
		mCurTimestamp = event.timestamp / 1000000;

		if (!started) {
			started = true;
			mLastShakeTimestamp = mCurTimestamp;
			mStartTraceTimestamp = mCurTimestamp;
		}

		// More than 2000 ms without shaking discards the histories; e.g. last shake at 2900 and
		// now 5000 gives 2100, so the buffers restart and this event is not analysed.
		if ((mCurTimestamp - mLastShakeTimestamp) > MAX_IDLE_DURATION) {
			int i;
			for (i = 0; i < event.values.length; i++)
				mSensorValues[i].clear();
			mLastShakeTimestamp = mCurTimestamp;
			return;
		}

		boolean shaking = isShaking();

		if (shaking) {
			dump();

			// mLastShakeTimestamp moves on every shaking sample, so a trace opens only when
			// shaking resumes after more than 300 ms of calm.
			if (!mStartTrace && ((mCurTimestamp - mLastShakeTimestamp) > SHAKE_DURATION)) {
				mStartTrace = true;
				mStartTraceTimestamp = mCurTimestamp;

				int i;
				for (i = 0; i < event.values.length; i++) {
					ValuesHolder holder = mSensorValues[i];

					// Each history is reseeded with its previous sample and the current reading,
					// so the trace starts from just the step that triggered it; the index swap
					// repeats the landscape X/Y mapping.
					float tmpValue = holder.last;
					holder.clear();

					holder.add(tmpValue);
					holder.add(event.values[(landscape && i < 2) ? 1 - i : i]);
				}
			}
			mLastShakeTimestamp = mCurTimestamp;
		}

		// A trace closes on the first calm sample at least 600 ms after it opened; a positive code
		// records the action time, and the histories are cleared for the next trace.
		if (mStartTrace && !shaking && (mCurTimestamp - mStartTraceTimestamp) >= ACTION_DURATION) {
			int i;
			for (i = 0; i < event.values.length; i++) {
			}
			actionCode = getActionCode();
			if (actionCode > 0)
				mLastActionTimestamp = mCurTimestamp;

			mStartTrace = false;

			for (i = 0; i < event.values.length; i++)
				mSensorValues[i].clear();

			return;
		}
	}

	protected int getActionCode() {
		return 0;
	}
	
	public void dump() {
	}
}
