/*
 * Keeps a fixed-size circular history of one axis's float readings plus running statistics about
 * it. add writes each reading to two parallel arrays at the same slot and updates last, value,
 * base, min, max and a list of turning-point positions. getMedian and getMaxOffset summarise the
 * history, and clear resets everything so the next reading becomes the new base. An optional
 * CycleValue makes direction and offset logic treat the range as wrapping.
 */
package com.daltedex.smartinput;

import android.util.Log;

import java.util.Arrays;

class ValuesHolder {
	/**
	 * Marks unwritten slots; the median and dumpValues assume real readings differ from it and
	 * sort above it.
	 */
	private final static float BLANK = -999.0f;

	private int position = 0;
	private int size;
	float base;
	float last;
	float value;

	boolean dirty = false;
	private float median;

	float max;
	float min;

	private float[] values;
	private float[] valuesTmp;
	private int[] turnPos;
	String tag;
	private int turnSeq;

	private CycleValue cycle;

	public ValuesHolder(int size, String tag) {
		super();
		this.size = size;
		values = new float[size];
		valuesTmp = new float[size];
		turnPos = new int[size];

		clear();
		this.tag = tag;
	}

	public ValuesHolder(int size, String tag, float start, float end) {
		super();
		this.size = size;
		values = new float[size];
		valuesTmp = new float[size];
		turnPos = new int[size];

		clear();
		this.tag = tag;
		cycle = new CycleValue(start, end);
	}

	public ValuesHolder(int size) {
		this(size, "");
	}

	public void clear() {
		max = BLANK;
		// The first reading after clear overwrites max and min directly, because value is BLANK
		// then.
		min = -BLANK;
		median = 0;
		turnSeq = 0;
		dirty = false;
		value = BLANK;

		Arrays.fill(values, BLANK);
		Arrays.fill(valuesTmp, BLANK);
		Arrays.fill(turnPos, -1);

		position = 0;
	}

	int getSize() {
		return position;
	}

	float getValue(int pos) {
		return values[pos];
	}

	public float getMaxOffset() {
		float ret = max - min;
		if (cycle != null) {
			ret = 0;
			float tmp = 0;
			int maxSeq = 0;

			boolean increase = true;
			int lastPos = 0;
			// Measures each swing between consecutive turning points, starting from slot 0, keeps
			// the largest, and stops once one exceeds a tenth of the range, e.g. 36 for 0 to 360;
			// the result is negated when that swing had an odd index.
			for (int i = 0; i < turnPos.length; i++) {
				if (turnPos[i] < 0)
					break;

				tmp = values[turnPos[i]] - values[lastPos];
				if (Math.abs(tmp) > ret) {
					ret = Math.abs(tmp);
					maxSeq = i;
					if (ret > cycle.sum / 10) {
						break;
					}
				}

				lastPos = turnPos[i];
				increase = increase ? false : true;
			}

			if (maxSeq % 2 != 0) {
				ret = -ret;
			}
		}

		return ret;
	}

	/**
	 * With a cycle, a step larger than half the range counts as a wrap; e.g. range 0 to 360, last
	 * 350, value 10: the step -340 exceeds 180 and 10 is below mid 180, so it counts as
	 * increasing.
	 */
	protected boolean isIncrese() {
		float sub = value - last;
		if (cycle == null)
			return sub > 0;
		if (Math.abs(sub) > cycle.sum / 2) {
			if (value < cycle.mid)
				return true;
			else
				return false;
		}
		else
			return sub > 0;
	}

	protected boolean addMedian(float value) {
		// The first reading after clear seeds base, last, max and min and records no turn.
		if (this.value == BLANK) {
			base = value;
			last = value;
			max = value;
			min = value;
		}
		else {
			last = this.value;
			this.value = value;
			boolean isIncrese = isIncrese();

			// The current turn slot keeps moving to the previous sample's index until the
			// direction breaks the expected pattern (even turns expect increase, odd ones
			// decrease); then the count advances and that slot stays fixed.
			if (turnSeq < turnPos.length) {
				turnPos[turnSeq] = position - 1;
				if ((turnSeq % 2 == 0 && !isIncrese) || (turnSeq % 2 != 0 && isIncrese)) {
					turnSeq++;
				}
			}
		}

		this.value = value;
		dirty = true;

		if (value < min)
			min = value;
		else if (value > max)
			max = value;

		boolean complete = false;
		values[position] = value;
		// Reaching the last slot wraps position to 0 and reports a full buffer; later readings
		// overwrite the oldest.
		if (size - 1 == position) {
			complete = true;
			position = 0;
		}
		else
			position++;

		return complete;
	}

	public boolean add(float value) {
		// Written before addMedian advances position, so both arrays use the same slot.
		valuesTmp[position] = value;

		addMedian(value);

		return true;
	}

	public float getMedian() {
		if (dirty) {
			// BLANK sorts before real readings, so filled slots sit at the end; with size 100 and
			// 4 readings first is 96 and the median is tmp[98], the upper middle value.
			float[] tmp = valuesTmp.clone();
			Arrays.sort(tmp);

			int len = tmp.length;

			int first = 0;
			for (int i = 0; i < len; i++) {
				first = i;
				if (tmp[i] != BLANK)
					break;
			}
			median = tmp[first + (len - first) / 2];
			dirty = false;

			return median;
		}

		return median;
	}

	public void dump() {
		Log.i(TouchPalSensor.TAG, String.format(" holder=[%1$s] max=[%2$8.3f] min=[%3$8.3f] value=[%4$8.3f] last=[%5$8.3f] base=[%6$8.3f] mid=[%7$8.3f]", tag, max, min, value, last, base, getMedian()));
	}

	public void dumpValues() {
		int i;
		for (i = 0; i < values.length; i++) {
			if (values[i] != BLANK)
				Log.i(TouchPalSensor.TAG, String.format(" holder=[%1$s]  seq=[%2$4d]  value=[%3$8.3f]", tag, i, values[i]));
			else
				break;
		}
		for (i = 0; i < turnPos.length; i++) {
			if (i == 0 || turnPos[i] >= 0)
				Log.i(TouchPalSensor.TAG, String.format(" turn=[%1$s]  seq=[%2$4d]  value=[%3$2d]  offset=[%4$8.3f]", tag, i, turnPos[i], i > 0 ? values[turnPos[i]] - values[turnPos[i - 1]] : 0));
			else
				break;
		}
	}

	static class CycleValue {
		CycleValue(float start, float end) {
			super();
			this.start = start;
			this.end = end;
			// For start 0 and end 360, sum is 360 and mid is 180.
			this.sum = end - start;
			this.mid = sum / 2 + start;
		}

		float start;
		float end;
		float sum;
		float mid;
	}
}
