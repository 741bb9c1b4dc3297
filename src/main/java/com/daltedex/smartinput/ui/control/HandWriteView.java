/*
 * A drawing view that records finger strokes as handwriting, draws them, and after an idle delay
 * hands the point sequence to a native character recognizer whose text goes to the Engine.
 * onTouchEvent routes each gesture to OnTouchStart, OnTouchMove and OnTouchEnd, which share
 * lastX/lastY, a pending optionX/optionY point, mPath for drawing and mHWStrokes for recognition.
 * OnTouchEnd closes the stroke and starts a timer; a new touch-down cancels it, so strokes drawn
 * within the interval form one character. When the timer fires, processResult terminates the list,
 * calls the recognizer, decodes the UTF-16LE result, passes it on and clears the view. Recognition
 * ranges are set from the Engine's stored type, except that a first stroke starting in the corner
 * magic area switches to type 3 for that character.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.FastHandWriteCandidateWidget;
import com.daltedex.utilities.TLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HandWriteView extends View implements IHandWriteView {
	static {
		TLog.v(TLog.TYPE_UI, "HandWriteView", "static{}");
		// The native library must be loaded before any native method below runs; the static block
		// runs once per class load, so all instances share one recognizer.
		System.loadLibrary("smartinput");
		TLog.v(TLog.TYPE_UI, "HandWriteView", "initRecog");
	}
	
	private boolean isReady = false;
	/**
	 * True from touch-down until processResult runs; onDraw paints strokes only while it is set.
	 */
	private boolean isWorking = false;
	private boolean isConsume = false;
	private Engine mEngine;
	private Path mPath;
	private Handler handler;
	private Paint mStrokePaint;
	/**
	 * Last point committed to both mPath and mHWStrokes.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Pending point not yet committed; -1,-1 means no move has arrived since touch-down.
	 */
	private int optionX;
	private int optionY;
	/**
	 * Event time, in milliseconds, of the last commit; the move filter measures intervals from it.
	 */
	private long lastTime;
	
	/**
	 * Segments committed in the current stroke; onDraw uses it to draw a tap as a dot.
	 */
	private int current_stroke_length = 0;
	/**
	 * Filled by the native recognizer; the first 20 bytes decode as UTF-16LE to 10 characters.
	 */
	private byte[] mHWResults = new byte[7 * 3];
	/**
	 * Flat x,y pairs; each stroke ends with the pair (-1,0) and the whole input with (-1,-1) added
	 * in processResult.
	 */
	private ArrayList<Short> mHWStrokes = new ArrayList<Short>();
	private String resultText = new String();

	private FastHandWriteCandidateWidget mFastHandWriteCandidateWidget = null;
	private RectF drawRectF = new RectF();
	/**
	 * Corner rectangle taken from dimension resources; drawn as a dashed guide and checked on the
	 * first touch-down of a character.
	 */
	private Rect mMagicArea = new Rect();
	private Paint mMagicPaint = new Paint();
	private Paint mMagicTextPaint = new Paint();

	private static final int WAIT_MS = 350;
	private static final int MIN_DETECT_POINTS_NUM = 2;
	private static final String TAG = "HandWriteView";

	public boolean getWorkingStatus() {
		return isWorking;
	}

	public void setWorkingStatus(boolean status) {
		isWorking = status;
	}

	public boolean getConsume() {
		return isConsume;
	}

	public void setConsume(boolean consume) {
		isConsume = consume;
	}

	public void setEngine(Engine engine) {
		mEngine = engine;
	}

	@Override
	public void initAll() {
		setEngine(Engine.getInst());

		Resources res = mEngine.getContext().getResources();

		mPath = new Path();
		handler = new Handler();

		mStrokePaint = new Paint();
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setDither(false);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setColor(SettingsManager.getInstance().getStrokecolor());
		// The stroke width setting is in dp and scaled to pixels, e.g. 3 at density 2.0 gives 6
		// px.
		mStrokePaint.setStrokeWidth(SettingsManager.getInstance()
				.getStrokewidth() * res.getDisplayMetrics().density);

		mMagicArea.set(res.getDimensionPixelSize(R.dimen.magic_left), res
				.getDimensionPixelSize(R.dimen.magic_top), res
				.getDimensionPixelSize(R.dimen.magic_right), res
				.getDimensionPixelSize(R.dimen.magic_bottom));

		mMagicPaint.setColor(0x77AAAAAA);
		mMagicPaint.setStyle(Paint.Style.STROKE);
		mMagicPaint.setStrokeWidth(res
				.getDimensionPixelSize(R.dimen.base_line_width) * 2);
		// Dashes of 6 px drawn, 2 px skipped, starting 1 px into the pattern.
		mMagicPaint.setPathEffect(new DashPathEffect(new float[] { 6, 2 }, 1));

		mMagicTextPaint.setColor(0x77AAAAAA);
		mMagicTextPaint.setTextSize(res
				.getDimensionPixelSize(R.dimen.magic_textsize));

		// Keep the last byte of the result buffer zeroed
		mHWResults[7 * 3 - 1] = 0;
		// Each new instance initializes the shared native recognizer again.
		initRecog();
	}

	///////////////////////////////////////////////////////////////////////////
	// Native methods
	static native boolean myHZInitCharacterRecognition2(Object hConfig);

	static native boolean myHZCharacterRecognition(short[] strokesdata,
			byte[] results);

	static native boolean myHZExitCharacterRecognition();

	static native boolean myHZSetParam(int nParam, long nValue);

	static native long myHZGetParam(int nParam);

	public void setFastHandWriteCandidateWidget(
			FastHandWriteCandidateWidget fastHandWriteCandidateWidget) {
		mFastHandWriteCandidateWidget = fastHandWriteCandidateWidget;
	}

	public FastHandWriteCandidateWidget getFastHandWriteCandidateWidget() {
		return mFastHandWriteCandidateWidget;
	}

	/**
	 * Drops the drawn path and recorded points and repaints; the pending point and counters are
	 * reset on the next touch-down.
	 */
	public void clear() {
		TLog.v(TLog.TYPE_UI, TAG, "Clear");
		if (mPath != null) {
			mPath.reset();
		}
		if (mHWStrokes != null) {
			mHWStrokes.clear();
		}
		invalidate();

		resultText = "";

		System.gc();
		TLog.v(TLog.TYPE_UI, TAG, "Clear Exit");
	}

	/**
	 * Runs on the handler after the recognize interval. Working status is cleared first so the
	 * final repaint from clear shows no strokes, and clear runs in finally so the view empties
	 * even when decoding fails.
	 */
	public void processResult() {
		isReady = false;
		setWorkingStatus(false);
		current_stroke_length = 0;

		// Terminating pair that marks the end of the whole input after the last stroke's (-1,0)
		// marker.
		mHWStrokes.add((short) -1);
		mHWStrokes.add((short) -1);

		short[] input = new short[mHWStrokes.size()];
		for (int i = 0; i < mHWStrokes.size(); i++) {
			input[i] = mHWStrokes.get(i).shortValue();
		}

		try {
			// The boolean result is not checked; resultText is decoded from whatever the buffer
			// holds.
			myHZCharacterRecognition(input, mHWResults);
			// 7 * 3 - 1 = 20 bytes, leaving out the final byte set to zero in initAll.
			resultText = new String(mHWResults, 0, 7 * 3 - 1, "utf-16le");

			if (mEngine != null) {
				if (mFastHandWriteCandidateWidget != null) {
					// Resets the candidate widget's default choice to its first entry before the
					// engine receives the new text.
					mFastHandWriteCandidateWidget.setDefaultButtonIndex(0);
				}
				mEngine.inputHandWrite(resultText);
			}
		} catch (UnsupportedEncodingException e) {
			return;
		} finally {
			clear();
		}
	}

	/**
	 * Posted by startTimer; runs processResult on the handler's thread, the UI thread that created
	 * the view.
	 */
	Runnable mProcessRunnable = new Runnable() {
		public void run() {
			processResult();
		}
	};

	/**
	 * Removing first ensures only one recognition is pending; the delay comes from the
	 * SettingsManager recognize interval.
	 */
	public void startTimer() {
		handler.removeCallbacks(mProcessRunnable);
		handler.postDelayed(mProcessRunnable, SettingsManager.getInstance()
				.getRecognizeinterval());
	}

	/**
	 * Called at touch-down, so a stroke begun before the interval ends joins the same character.
	 */
	public void stopTimer() {
		handler.removeCallbacks(mProcessRunnable);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		TLog.v(TLog.TYPE_UI, TAG, "OnDraw");

		// Draws only the top and left edges of the magic area, with its label one text size below
		// the top edge.
		canvas.drawLine(mMagicArea.left, mMagicArea.top, mMagicArea.right,
				mMagicArea.top, mMagicPaint);
		canvas.drawLine(mMagicArea.left, mMagicArea.top, mMagicArea.left,
				mMagicArea.bottom, mMagicPaint);
		canvas.drawText("123/#?!", mMagicArea.left, mMagicArea.top
				+ mMagicTextPaint.getTextSize(), mMagicTextPaint);

		if (getWorkingStatus()) {
			TLog.v(TLog.TYPE_UI, TAG, "OnDraw dump");
			// A tap with no move events leaves the pending point unset and gives length 2 in
			// OnTouchEnd, so it is drawn as a dot at the touch-down point.
			if (optionX == -1 && optionY == -1 && current_stroke_length > 0
					&& current_stroke_length <= 2) {
				TLog.v(TLog.TYPE_UI, TAG, String.format("Only one point"));
				canvas.drawPoint(lastX, lastY, mStrokePaint);
			} else {
				canvas.drawPath(mPath, mStrokePaint);
			}
		}
	}

	/**
	 * Bit flags ORed together into the value passed with PARAM_RECORANG.
	 */
	public static final int RECOG_RANGE_NUMBER = 1;
	public static final int RECOG_RANGE_UPPERCASE = 2;
	public static final int RECOG_RANGE_LOWERCASE = 4;
	public static final int RECOG_RANGE_SYMBOL = 6;
	public static final int RECOG_RANGE_INTERPUNCTION = 8;
	public static final int RECOG_RANGE_GESTURE = 16;
	public static final int RECOG_RANGE_GBK_ONLY = 65536;
	public static final int RECOG_RANGE_GBBIG5 = 65280;
	public static final int RECOG_RANGE_GBK = 261888;
	public static final int RECOG_RANGE_BIG51_ONLY = 16384;
	public static final int RECOG_RANGE_BIG52_ONLY = 32768;
	public static final int RECOG_RANGE_BIG51 = 20992;
	public static final int RECOG_RANGE_BIG52 = 41984;
	public static final int RECOG_RANGE_BIG5 = 62976;
	public static final int RECOG_RANGE_GB2_RADICAL = 131072;
	public static final int RECOG_RANGE_GB2_ONLY = 2048;
	public static final int RECOG_RANGE_GB2_BIG51 = 4096;
	public static final int RECOG_RANGE_GB2_BIG52 = 8192;
	public static final int RECOG_RANGE_GB2 = 14336;
	public static final int RECOG_RANGE_GB1_ONLY = 256;
	public static final int RECOG_RANGE_GB1_BIG51 = 512;
	public static final int RECOG_RANGE_GB1_BIG52 = 1024;
	public static final int RECOG_RANGE_GB1 = 1792;
	public static final int RECOG_RANGE_GB = 16128;
	public static final int RECOG_RANGE_ADAPTATION = 268435456;
	public static final int RECOG_RANGE_ALL = 268697375;
	public static final int RECOG_OPT_CHSCHTCONVERT_NONE = 0;
	public static final int RECOG_OPT_CHSCHTCONVERT_CHT2CHS = 1;
	public static final int RECOG_OPT_CHSCHTCONVERT_CHS2CHT = 2;
	/**
	 * Parameter ids for myHZSetParam and myHZGetParam.
	 */
	public static final int PARAM_CANDNUMB = 0;
	public static final int PARAM_RECORANG = 1;
	public static final int PARAM_DISPCODE = 2;

	/**
	 * Initializes with no config object, then applies the Engine's stored recognition type and the
	 * script conversion option; exceptions are logged, not rethrown.
	 */
	public void initRecog() {
		try {
			HandWriteView.myHZInitCharacterRecognition2(null);
			changeRecogType(Engine.getInst().getHandWriteRecogType());
			setRecogOption();
		} catch (Exception e) {
			TLog.e(TLog.TYPE_DRIVER, "HandWrite", e.getMessage(), e);
		}
	}

	public void changeRecogType(int type) {
		changeRecogType(type, true);
	}

	/**
	 * Maps types 0 to 5 to recognition range masks; any other value changes nothing. setEngine
	 * false keeps the Engine's stored type, so the next character's first touch restores it.
	 */
	public void changeRecogType(int type, boolean setEngine) {
		switch (type) {
		case 0:
			long gb;
			// The GBK setting selects between RECOG_RANGE_GBK and RECOG_RANGE_GBBIG5 for the
			// Chinese range.
			if (SettingsManager.getInstance().isGBK()) {
				gb = RECOG_RANGE_GBK;
			} else {
				gb = RECOG_RANGE_GBBIG5;
			}
			myHZSetParam(PARAM_RECORANG, gb | RECOG_RANGE_INTERPUNCTION
					| RECOG_RANGE_NUMBER | RECOG_RANGE_LOWERCASE
					| RECOG_RANGE_UPPERCASE);
			// Write the type back only once the Engine exists and the caller asked for it.
			if (Engine.isInitialized() && setEngine) {
				Engine.getInst().setHandWriteRecogType(0);
			}
			break;

		case 1:
			myHZSetParam(PARAM_RECORANG, RECOG_RANGE_NUMBER
					| RECOG_RANGE_UPPERCASE | RECOG_RANGE_LOWERCASE);
			if (Engine.isInitialized() && setEngine) {
				Engine.getInst().setHandWriteRecogType(1);
			}
			break;

		case 2:
			myHZSetParam(PARAM_RECORANG, RECOG_RANGE_INTERPUNCTION);
			if (Engine.isInitialized() && setEngine) {
				Engine.getInst().setHandWriteRecogType(2);
			}
			break;

		case 3:
			myHZSetParam(PARAM_RECORANG, RECOG_RANGE_INTERPUNCTION
					| RECOG_RANGE_NUMBER);
			if (Engine.isInitialized() && setEngine) {
				Engine.getInst().setHandWriteRecogType(3);
			}
			break;

		case 4:
			myHZSetParam(PARAM_RECORANG, RECOG_RANGE_SYMBOL);
			if (Engine.isInitialized() && setEngine) {
				Engine.getInst().setHandWriteRecogType(4);
			}
			break;

		case 5:
			long bg;
			if (SettingsManager.getInstance().isGBK()) {
				bg = RECOG_RANGE_GBK;
			} else {
				bg = RECOG_RANGE_GBBIG5;
			}
			myHZSetParam(PARAM_RECORANG, bg);
			if (Engine.isInitialized() && setEngine) {
				Engine.getInst().setHandWriteRecogType(5);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * In traditional mode output is converted simplified to traditional; otherwise traditional to
	 * simplified, so results match the chosen script.
	 */
	public void setRecogOption() {
		SettingsManager sm = SettingsManager.getInstance();
		if(sm.isChtMode()) {
			myHZSetParam(PARAM_DISPCODE, RECOG_OPT_CHSCHTCONVERT_CHS2CHT);
		} else {
			myHZSetParam(PARAM_DISPCODE, RECOG_OPT_CHSCHTCONVERT_CHT2CHS);
		}
	}
	
	/**
	 * Shuts down the native recognizer, which all instances share.
	 */
	public void unInitRecog() {
		HandWriteView.myHZExitCharacterRecognition();
	}

	public HandWriteView(Context context) {
		super(context);
		TLog.v(TLog.TYPE_UI, TAG, "Constructor");
		initAll();
	}

	public HandWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAll();
	}

	public HandWriteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAll();
	}

	private static final float TOUCH_TOLERANCE = 2;

	/**
	 * Starts a stroke: cancels pending recognition, resets per-stroke state and records the start
	 * point; mPath is moved to it only on the first move or at touch-up.
	 */
	private void OnTouchStart(int x, int y, long eventTime) {
		TLog.v(TLog.TYPE_UI, TAG, String.format("OnTouchStart (%d, %d)", x, y));

		setWorkingStatus(true);
		stopTimer();

		current_stroke_length = 0;
		lastX = x;
		lastY = y;
		lastTime = eventTime;
		optionX = -1;
		optionY = -1;
		

		mHWStrokes.add((short) x);
		mHWStrokes.add((short) y);
	}

	/**
	 * Intervals are in milliseconds and offsets in pixels of Manhattan distance (|dx| + |dy|).
	 */
	private static final int stayInterval = 50;
	private static final int stayOffset = 3;
	private static final int increaseOffset = 5;
	private static final int maxOffset = 10;
	private static final int maxInterval = 100;
	private static final int MIN_STROKE_LENGTH = 2;
	
	/**
	 * The first move only sets the pending point. Each later move either replaces the pending
	 * point or commits it as a path segment and a stroke point. Example: last (0,0), pending
	 * (2,0), new (4,1), 30 ms after the last commit with no segments: dot 4 ≥ 0, 30 ≤ 100, 2+1 = 3
	 * ≥ 3, 3 ≤ 5, 4+1 = 5 ≤ 10, so (4,1) replaces the pending point.
	 */
	private void OnTouchMove(int x, int y, long eventTime) {
		TLog.v(TLog.TYPE_UI, TAG, String.format("OnTouchMove (%d, %d)", x, y));

		if (optionX == -1 && optionY == -1) {
			optionX = x;
			optionY = y;
			mPath.moveTo(lastX, lastY);
		} else {
			// Drop the pending point when the stroke keeps its direction and moves only a little
			if (VectorMultiple(optionX - lastX, optionY - lastY, x - optionX,
					y - optionY) >= 0
					&& eventTime - lastTime <= maxInterval
					&& ((eventTime - lastTime <= stayInterval && current_stroke_length >= increaseOffset) || (Math
							.abs(x - optionX)
							+ Math.abs(y - optionY) >= stayOffset))
					&& Math.abs(x - optionX) + Math.abs(y - optionY) <= increaseOffset
					&& Math.abs(x - lastX) + Math.abs(y - lastY) <= maxOffset) {
				TLog.v(TLog.TYPE_UI, TAG, String.format(
						"OnTouchMove drop (%d, %d)", optionX, optionY));
				optionX = x;
				optionY = y;
			} else {
				TLog.v(TLog.TYPE_UI, TAG, "OnTouchMove Lineto");
				TLog.v(TLog.TYPE_UI, TAG, String.format(
						"OnTouchMove Lineto (%d, %d)", optionX, optionY));

				// Commit the pending point, make the new point pending and restart the interval
				// from this event.
				mPath.lineTo(optionX, optionY);
				mHWStrokes.add((short) optionX);
				mHWStrokes.add((short) optionY);

				lastX = optionX;
				lastY = optionY;

				optionX = x;
				optionY = y;
				
				current_stroke_length++;
				lastTime = eventTime;
				
				mPath.computeBounds(drawRectF, true);
				// Repaints the whole path's bounds padded by maxOffset so the stroke's width at
				// the edges is covered.
				invalidate((int) drawRectF.left - maxOffset,
						(int) drawRectF.top - maxOffset,
						(int) drawRectF.right + maxOffset,
						(int) drawRectF.bottom + maxOffset);
			}
		}
	}

	/**
	 * Closes the stroke, writes its end marker and starts the recognition timer. A tap with no
	 * moves records the start point twice, e.g. down and up at (5,5) give
	 * (5,5),(5,5),(5,5),(-1,0). Otherwise the pending point and the up point are committed.
	 */
	private void OnTouchEnd(int x, int y) {
		TLog.v(TLog.TYPE_UI, TAG, String.format("OnTouchEnd (%d, %d)", x, y));

		if (optionX == -1 && optionY == -1) {
			TLog.v(TLog.TYPE_UI, TAG, String.format(
					"OnTouchEnd optionXY(%d, %d)", optionX, optionY));

			mHWStrokes.add((short) lastX);
			mHWStrokes.add((short) lastY);
			mPath.moveTo(lastX, lastY);
			current_stroke_length++;
			
			mHWStrokes.add((short) x);
			mHWStrokes.add((short) y);
			mPath.lineTo(x, y);
			current_stroke_length++;

			// End-of-stroke marker
			mHWStrokes.add((short) -1);
			mHWStrokes.add((short) 0);

			invalidate(x - maxOffset, y - maxOffset, x
					+ maxOffset, y + maxOffset);
		} else {
			mHWStrokes.add((short) optionX);
			mHWStrokes.add((short) optionY);
			mPath.lineTo(optionX, optionY);
			current_stroke_length++;

			mHWStrokes.add((short) x);
			mHWStrokes.add((short) y);
			mPath.lineTo(x, y);
			current_stroke_length++;

			// End-of-stroke marker
			mHWStrokes.add((short) -1);
			mHWStrokes.add((short) 0);

			mPath.computeBounds(drawRectF, true);
			invalidate((int) drawRectF.left - maxOffset,
					(int) drawRectF.top - maxOffset,
					(int) drawRectF.right + maxOffset,
					(int) drawRectF.bottom + maxOffset);
		}
		startTimer();
	}

	/**
	 * Z component of the 2D cross product of the two vectors.
	 */
	int VectorDirection(int x1, int y1, int x2, int y2) {
		return (x1 * y2 - x2 * y1);
	}

	/**
	 * Dot product; negative when the second vector turns more than 90 degrees from the first.
	 */
	int VectorMultiple(int x1, int y1, int x2, int y2) {
		return (x1 * x2 + y1 * y2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		long eventTime = event.getEventTime();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The point list is empty only on the first stroke of a new character, so the range is
			// chosen once per character.
			if (mHWStrokes.size() == 0) {
				if (mMagicArea.contains((int) x, (int) y)) {
					TLog.v(TLog.TYPE_UI, TAG, "Magic!");
					changeRecogType(3, false);
				} else {
					TLog.v(TLog.TYPE_UI, TAG, String.format(
							"Normal type from Engine %d",
							Engine.getInst().getHandWriteRecogType()));

					changeRecogType(Engine.getInst().getHandWriteRecogType());
				}
			}
			OnTouchStart((int) x, (int) y, eventTime);
			break;
		case MotionEvent.ACTION_MOVE:
			OnTouchMove((int) x, (int) y, eventTime);
			break;
		case MotionEvent.ACTION_UP:
			OnTouchEnd((int) x, (int) y);
			break;
		// A cancelled gesture is closed like a touch-up, so its stroke is still recognized.
		case MotionEvent.ACTION_CANCEL:
			TLog.v(TLog.TYPE_UI, TAG, String.format("Cancel (%d, %d)", (int) x,
					(int) y));
			OnTouchEnd((int) x, (int) y);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			TLog.v(TLog.TYPE_UI, TAG, String.format("Outside (%d, %d)",
					(int) x, (int) y));
			break;
		default:
			TLog.v(TLog.TYPE_UI, TAG, String.format("Other (%d, %d)", (int) x,
					(int) y));
			break;
		}

		return (true);
	}
}
