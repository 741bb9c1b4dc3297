/*
 * A custom Android view that records finger strokes, draws them into an off-screen bitmap and
 * passes them to a native character recogniser loaded from the "smartinput" library. Touch events
 * go through touch_start, touch_move and touch_up, which append coordinate pairs to mHWStrokes.
 * Lifting the finger after a long enough stroke starts a timer whose delay comes from
 * SettingsManager. A new touch stops that timer, so several strokes can build one character. When
 * the timer fires, processResult runs on the UI thread, ends the point list, calls the recogniser
 * and gives the decoded text to the Engine.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.FastHandWriteCandidateWidget;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HandWriteViewHW extends View implements IHandWriteView {

	/**
	 * Native entry points of the library loaded by the static block; the recognition range and the
	 * simplified/traditional conversion are both set through myHZSetParam.
	 */
	static native boolean myHZInitCharacterRecognition2(Object dic);

	static native boolean myHZExitCharacterRecognition();

	static native boolean myHZSetParam(int paramId, long paramValue);

	static native long myHZGetParam(int paramId);

	/**
	 * Takes the flat point list built in processResult and writes candidates into candidatesArr,
	 * which processResult reads back as characters.
	 */
	static native boolean myHZCharacterRecognition(short[] tracksInfo,
			short[] candidatesArr);

	/**
	 * Parameter ids passed as paramId to myHZSetParam.
	 */
	public static final int PARAM_CANDNUMB = 0;
	public static final int PARAM_RECORANG = 1;
	public static final int PARAM_DISPCODE = 2;

	public static final int RECOG_OPT_CHSCHTCONVERT_NONE = 0;
	public static final int RECOG_OPT_CHSCHTCONVERT_CHT2CHS = 1;
	public static final int RECOG_OPT_CHSCHTCONVERT_CHS2CHT = 2;

	// range values

	public static final int ALC_ALL = 0x7FC3;
	public static final int ALC_NUMERIC = 0x0100;
	public static final int ALC_UCALPHA = 0x0200;
	public static final int ALC_LCALPHA = 0x0400;
	public static final int ALC_PUNC_COMMON = 0x0800;
	public static final int ALC_PUNC_RARE = 0x1000;
	public static final int ALC_SYM_COMMON = 0x2000;
	public static final int ALC_SYM_RARE = 0x4000;
	public static final int ALC_SC_COMMON = 0x0001;
	public static final int ALC_SC_RARE = 0x0002;
	public static final int ALC_SC_RADICAL = 0x0080;
	/**
	 * The flags occupy distinct bits, so adding them equals OR-ing them: 0x0001 + 0x0002 + 0x0080
	 * = 0x0083.
	 */
	public static final int ALC_RANGE_GBK = ALC_SC_COMMON + ALC_SC_RARE
			+ ALC_SC_RADICAL;
	public static final int ALC_TC_TO_SC = 0x0020;// If selected, a traditional
													// Chinese
													// character will be
													// converted
													// to simplified Chinese
													// character
	public static final int ALC_CS_CURSIVE = 0x10000; // If selected, asks the
														// engine to enter CS
														// cursive mode
	public static final int ALC_NUMBER = ALC_NUMERIC + ALC_UCALPHA
			+ ALC_LCALPHA;
	/**
	 * 0x0800 + 0x1000 + 0x2000 + 0x4000 = 0x7800, the same way ALC_NUMBER sums to 0x0700.
	 */
	public static final int ALC_INTERPUNCTION = ALC_PUNC_COMMON + ALC_PUNC_RARE
			+ ALC_SYM_COMMON + ALC_SYM_RARE;
	public static final int ALC_GESTURE = 0x8000;

	static {
		Log.d("HandWriteViewHW", "static{}");
		// Runs once per class load, before any native method can be called.
		System.loadLibrary("smartinput");
	}

	private static final String TAG = "HandWriteViewHW";

	private boolean isReady = false;
	private boolean isWorking = false;
	private boolean isConsume = false;

	/**
	 * Largest number of accepted move steps in any stroke since the last recognition;
	 * current_stroke_length is reset on each touch down, this one only in processResult.
	 */
	private int max_stroke_length = 0;
	private int current_stroke_length = 0;

	/**
	 * A move shorter than 2 pixels on both axes is ignored; for example, going from (10,10) to
	 * (11,11.5) records nothing.
	 */
	private static final float TOUCH_TOLERANCE = 2;

	private Engine mEngine;

	/**
	 * Output buffer for the recogniser; only the first mHWResults_pro.length entries (20) are
	 * turned into text.
	 */
	private short[] mHWResults = new short[1024];
	private byte[] mHWResults_pro = new byte[20];
	/**
	 * Flat list of (x, y) pairs cast from float to short; each stroke ends with the pair (-1, 0).
	 */
	private ArrayList<Short> mHWStrokes = new ArrayList<Short>();
	private Paint mStrokePaint;
	private Bitmap mDrawBuffer;

	private Timer timer;

	private float mX, mY;
	private Path mPath;
	private Path mPaths;
	private String resultText = new String();
	
	private FastHandWriteCandidateWidget mFastHandWriteCandidateWidget = null;

	private static final int MIN_STROKE_LENGTH = 2;
	private static final int MIN_DETECT_POINTS_NUM = 2;

	@Override
	public void setEngine(Engine engine) {
		mEngine = engine;
	}

	@Override
	public void setWorkingStatus(boolean value) {
		isWorking = value;
	}

	@Override
	public boolean getWorkingStatus() {
		return isWorking;
	}

	@Override
	public boolean getConsume() {
		return isConsume;
	}

	@Override
	public void setConsume(boolean value) {
		isConsume = value;
	}

	private static final int WAIT_MS = 350;

	public HandWriteViewHW(Context context) {
		super(context);
		Log.d(TAG, "Constructor");
		initAll();
	}

	public HandWriteViewHW(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAll();
	}

	public HandWriteViewHW(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAll();
	}
	
	@Override
	public void initRecog() {
		try {
			// A failure here is only printed, and the range parameter is still set afterwards.
			myHZInitCharacterRecognition2(Engine.getInst().getLanguage()
					.getDic());
		} catch (Exception e) {
			e.printStackTrace();
		}

		changeRecogType(Engine.getInst().getHandWriteRecogType());
	}

	@Override
	public void unInitRecog() {
		myHZExitCharacterRecognition();
	}
	
	@Override
	public void initAll() {
		setEngine(Engine.getInst());

		mPath = new Path();
		mStrokePaint = new Paint();
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setDither(false);

		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mHWResults[20] = (short) 0;
		// Every constructor reaches this, so each new instance initialises the native recogniser
		// again.
		initRecog();
	}

	@Override
	public void setFastHandWriteCandidateWidget(FastHandWriteCandidateWidget widget) {
		mFastHandWriteCandidateWidget = widget;
	}
	
	@Override
	public FastHandWriteCandidateWidget getFastHandWriteCandidateWidget() {
		return mFastHandWriteCandidateWidget;
	}
	
	@Override
	public void clear() {
		if (mDrawBuffer != null)
			mDrawBuffer.eraseColor(Color.TRANSPARENT);
		resultText = "";
		invalidate();
		System.gc();
	}

	@Override
	public void changeRecogType(int type) {
		// Types 1, 3 and 4 share the letters-and-digits range and are all saved as 1; any type not
		// listed leaves both the native range and the engine unchanged.
		switch (type) {
		case 0:
			myHZSetParam(PARAM_RECORANG, ALC_ALL);
			if (Engine.getInst() != null)
				Engine.getInst().setHandWriteRecogType(0);
			break;
		case 1:
		case 3:
		case 4:
			myHZSetParam(PARAM_RECORANG, ALC_NUMBER);
			if (Engine.getInst() != null)
				Engine.getInst().setHandWriteRecogType(1);
			break;

		case 2:
			myHZSetParam(PARAM_RECORANG, ALC_INTERPUNCTION);
			if (Engine.getInst() != null)
				Engine.getInst().setHandWriteRecogType(2);
			break;

		case 5:
			myHZSetParam(PARAM_RECORANG, ALC_RANGE_GBK);
			if (Engine.getInst() != null)
				Engine.getInst().setHandWriteRecogType(5);

			break;
		}
	}

	@Override
	public void changeRecogType(int type, boolean saveToEngine) {
	}

	@Override
	public void setRecogOption() {
		SettingsManager sm = SettingsManager.getInstance();
		// Traditional mode asks for simplified-to-traditional output; every other mode asks for
		// traditional-to-simplified.
		if (sm.isChtMode()) {
			myHZSetParam(PARAM_DISPCODE, RECOG_OPT_CHSCHTCONVERT_CHS2CHT);
		} else
			myHZSetParam(PARAM_DISPCODE, RECOG_OPT_CHSCHTCONVERT_CHT2CHS);
	}

	@Override
	public void processResult() {
		// State is reset before the size check, so the next character starts fresh even when this
		// one is discarded, for example when the list holds only the two shorts of one touch down.
		isReady = false;
		setWorkingStatus(false);
		int length = max_stroke_length;
		max_stroke_length = 0;
		current_stroke_length = 0;
		if (mHWStrokes.size() <= MIN_DETECT_POINTS_NUM
				|| length < MIN_STROKE_LENGTH) {
			mHWStrokes.clear();
			clear();
			return;
		}

		// Two -1 shorts are appended as the character terminator for the native call and then
		// removed, so the list is left without them; if recognition throws, the points stay in the
		// list.
		mHWStrokes.add((short) -1);
		mHWStrokes.add((short) -1);
		mHWStrokes.trimToSize();
		Short[] strokes = new Short[mHWStrokes.size()];
		short[] HWStrokes = new short[mHWStrokes.size()];
		strokes = mHWStrokes.toArray(strokes);
		for (int i = 0; i < strokes.length; i++)
			HWStrokes[i] = strokes[i].shortValue();
		mHWStrokes.remove(mHWStrokes.size() - 1);
		mHWStrokes.remove(mHWStrokes.size() - 1);

		try {
			myHZCharacterRecognition(HWStrokes, mHWResults);

			resultText = "";
			// Exactly 20 entries are taken, each short cast to one char, with nothing trimmed.
			for (int i = 0; i < mHWResults_pro.length; i++) {
				resultText = resultText + (char) mHWResults[i];
			}

			if (mEngine != null) {
			    if(mFastHandWriteCandidateWidget != null)
			        mFastHandWriteCandidateWidget.setDefaultButtonIndex(0);
				mEngine.inputHandWrite(resultText);
			}

			mHWStrokes.clear();
			clear();
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * A fresh Timer is made on each call and stored under the lock so stopTimer can cancel it. The
	 * task cancels its own timer thread and clears the field only if no newer timer has replaced
	 * it. processResult is then posted because it touches the view and must run on the UI thread.
	 */
	public void startTimer() {
		final Timer t = new Timer();
		synchronized (this) {
			timer = t;
		}
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				t.cancel();
				synchronized (HandWriteViewHW.this) {
					if (timer == t)
						timer = null;
				}
				isReady = true;
				HandWriteViewHW.this.post(new Runnable() {
					@Override
					public void run() {
						processResult();
					}
				});
			}
		}, SettingsManager.getInstance().getRecognizeinterval());
	}

	/**
	 * The field is left set; calling cancel again on a timer that has already ended has no effect.
	 */
	public void stopTimer() {
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The buffer is remade at the new size, so strokes drawn before a resize are lost.
		mDrawBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mInnerCanvas.setBitmap(mDrawBuffer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The same paint also draws segments into the buffer, so new colour and width settings
		// apply to the next segments drawn.
		mStrokePaint.setColor(SettingsManager.getInstance().getStrokecolor());
		mStrokePaint.setStrokeWidth(SettingsManager.getInstance()
				.getStrokewidth());
		// keyboard sub type 4 gets a grey background
		if (mEngine != null
				&& mEngine.getLanguage() != null
				&& mEngine.getLanguage().getCurrentKeyboard().getSubType() == 4) {
			canvas.drawColor(0xffaaaaaa);
		}


		// The buffer is shown only once touch_move has met the length thresholds; processResult
		// sets the status back to false.
		if (getWorkingStatus() == true) {
			canvas.drawBitmap(mDrawBuffer, 0, 0, mStrokePaint);
		}
	}

	private void touch_start(float x, float y) {

		current_stroke_length = 0;
		// Stopping the pending timer lets a stroke started within the interval join the same
		// character.
		stopTimer();
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		mHWStrokes.add((short) mX);
		mHWStrokes.add((short) mY);
	}

	/**
	 * Sets rect to the bounding box of the previous and new point, for example mX=10 and x=30 give
	 * left 10 and right 30. Each accepted segment is drawn into the buffer at once, and the path
	 * restarts at the new point, so it never holds more than one segment.
	 */
	private void touch_move(float x, float y, Rect rect) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			current_stroke_length++;
			rect.left = (int) x;
			rect.right = (int) x;
			rect.top = (int) y;
			rect.bottom = (int) y;
			if (mX < rect.left) {
				rect.left = (int) mX;
			} else if (mX > rect.right) {
				rect.right = (int) mX;
			}

			if (mY < rect.top) {
				rect.top = (int) mY;
			} else if (mY > rect.bottom) {
				rect.bottom = (int) mY;
			}

			// rect 就是待刷新的区域

			mPath.lineTo(x, y);
			mInnerCanvas.drawPath(mPath, mStrokePaint);
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;

			mHWStrokes.add((short) mX);
			mHWStrokes.add((short) mY);

		}

		if (max_stroke_length < current_stroke_length)
			max_stroke_length = current_stroke_length;

		// The list must hold more than the first point, and some stroke must have more than 2
		// accepted moves.
		if ((mHWStrokes.size() > MIN_DETECT_POINTS_NUM)
				&& max_stroke_length > MIN_STROKE_LENGTH) {
			setWorkingStatus(true);
			stopTimer();
		}
	}

	private void touch_up(float x, float y) {
		mPath.lineTo(x, y);
		mInnerCanvas.drawPath(mPath, mStrokePaint);

		mHWStrokes.add((short) -1);
		mHWStrokes.add((short) 0);
		// max_stroke_length keeps the largest value since the last recognition, so a short dot
		// after a longer stroke still starts the timer. A lone short stroke clears the whole list,
		// including any earlier strokes.
		if (max_stroke_length <= MIN_STROKE_LENGTH) {
			mHWStrokes.clear();
			clear();
		} else {
			startTimer();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			Rect rect = new Rect();
			touch_move(x, y, rect);
			// Widens the dirty area by 20 pixels on each side; after a rejected move the rect is
			// still all zero and becomes (-20,-20,20,20).
			rect.left -= 20;
			rect.right += 20;
			rect.top -= 20;
			rect.bottom += 20;
			invalidate(rect);
			break;
		case MotionEvent.ACTION_UP:
			// Built before touch_up so it spans the last recorded point and the lift point.
			rect = new Rect();
			rect.left = (int) x;
			rect.right = (int) x;
			rect.top = (int) y;
			rect.bottom = (int) y;
			if (mX < rect.left) {
				rect.left = (int) mX;
			} else if (mX > rect.right) {
				rect.right = (int) mX;
			}

			if (mY < rect.top) {
				rect.top = (int) mY;
			} else if (mY > rect.bottom) {
				rect.bottom = (int) mY;
			}
			rect.left -= 20;
			rect.right += 20;
			rect.top -= 20;
			rect.bottom += 20;
			touch_up(x, y);

			invalidate(rect);
			break;
		// A cancelled gesture is treated like a lift.
		case MotionEvent.ACTION_CANCEL:
			touch_up(x, y);
			invalidate();
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	/**
	 * Field initialisers run before any constructor body, so this canvas exists before initAll or
	 * onSizeChanged use it.
	 */
	private Canvas mInnerCanvas = new Canvas();

}
