/*
 * Registers for accelerometer events, routes each one to a SensorHandler chosen by sensor type,
 * and turns handler action codes into keyboard commands on the Engine. Start looks up the sensor
 * and creates its handler once. onSensorChanged reapplies the current configuration, feeds the
 * handler and allows one action per 1000 ms, running doAction at once or later through mRunnable
 * on mHandler when the handler asks for a delay. Codes 1, 2, 4 and 5 cycle the keyboard layout
 * through changeLayout, and code 3 hides the input method. actionCode and mLastActionTime are
 * shared between the event path and the delayed runnable.
 */
package com.daltedex.smartinput;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ISurface;

import java.util.List;
import com.daltedex.smartinput.engine.Keycode;

public class TouchPalSensor implements SensorEventListener {

	public static final String TAG = "sensor";

	public static final int SENSOR_ACTION_ACCELEROMETOR_LEFT = 0x1;
	public static final int SENSOR_ACTION_ACCELEROMETOR_RIGHT = 0x2;
	public static final int SENSOR_ACTION_ORIENTATION_DOWN = 0x3;

	public static final int SENSOR_ACTION_ORIENTATION_LEFT = 0x4;
	public static final int SENSOR_ACTION_ORIENTATION_RIGHT = 0x5;

	public static final int SENSOR_TYPE_COUNT = 8;
	protected final static int ACTION_INTERVAL = 1000;

	// control parameter.
	private boolean mRunning = false;

	// sensors used and the handlers.
	private int[] usedSensor = new int[] {
			Sensor.TYPE_ACCELEROMETER
			};
	/**
	 * Both arrays are indexed directly by sensor type, so valid types are 1 to SENSOR_TYPE_COUNT
	 * and slot 0 stays unused.
	 */
	private Sensor[] mSensor = new Sensor[SENSOR_TYPE_COUNT + 1];
	private SensorHandler[] mSensorHandler = new SensorHandler[SENSOR_TYPE_COUNT + 1];

	// environments.
	protected long mCurTimestamp = 0;
	private long mLastActionTime;
	private Context mContext;
	private SensorManager mSensorManager;
	private int actionCode;
	private Handler mHandler = new Handler();
	/**
	 * A delayed action is dropped if Stop ran before it fires.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, " mRunnable");
			if (mRunning)
				doAction();
		}
	};

	// methods.
	public TouchPalSensor(Context ctx) {
		mContext = ctx;
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
	}

	public void Start() {
		// Stopping first unregisters the old listener before registering again.
		if (mRunning)
			Stop();

		for (int i = 0; i < usedSensor.length; i++) {
			int type = usedSensor[i];
			// The sensor and its handler are looked up once and kept across Stop and Start; if the
			// device has no such sensor the slot stays null.
			if (mSensor[type] == null) {
				List<Sensor> lstSensor = mSensorManager.getSensorList(type);
				mSensor[type] = (lstSensor.isEmpty() ? null : lstSensor.get(0));
				mSensorHandler[type] = CreateSensorHandler(type);
			}

			// OR-ing means the object counts as running if any registration succeeded.
			mRunning |= mSensorManager.registerListener(this, mSensor[type], SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void Stop() {
		if (mRunning) {
			mSensorManager.unregisterListener(this);
			mRunning = false;
		}
	}

	public boolean IsRunning() {
		return mRunning;
	}

	protected SensorHandler CreateSensorHandler(int type) {
		SensorHandler handler = null;
		switch (type) {
		case Sensor.TYPE_ACCELEROMETER:
			handler = new AccelerometerHandler();
			break;
		case Sensor.TYPE_ORIENTATION:
			handler = new OrientationHandler();
			break;
		default:
		}
		return handler;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (int i = 0; i < usedSensor.length; i++) {
			if (mSensorHandler[usedSensor[i]] != null)
				mSensorHandler[usedSensor[i]].onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values == null) {
			return;
		}
		// Applying the current configuration on every event lets handlers notice rotation even if
		// the owner never forwards onConfigurationChanged.
		onConfigurationChanged(mContext.getResources().getConfiguration());

		int type = event.sensor.getType();
		if (type <= 0 || type > SENSOR_TYPE_COUNT)
			return;

		SensorHandler handler = mSensorHandler[type];
		if (handler == null)
			return;

		handler.onSensorChanged(event);
		mCurTimestamp = event.timestamp / 1000000;
		// ACTION_INTERVAL is measured from the last doAction call, not the last event; e.g. an
		// action at 4000 ms blocks new ones until 5000 ms.
		if (handler.actionCode > 0 && (mCurTimestamp - mLastActionTime) >= ACTION_INTERVAL) {
			actionCode = handler.actionCode;

			// A positive delay schedules the action; otherwise any pending delayed action is
			// cancelled and this one runs now.
			if (handler.getActionTime() > 0) {
				Log.i(TAG, " postDelayed");
				mHandler.postDelayed(mRunnable, handler.getActionTime());
			}
			else {
				mHandler.removeCallbacks(mRunnable);
				doAction();
			}
		}
	}

	public void doAction() {
		// Recorded before the checks, so an action skipped because the engine isn't ready or has
		// input still starts the 1000 ms throttle.
		mLastActionTime = mCurTimestamp;

		if (!Engine.isInitialized() || Engine.getInst().getInputContext().hasInput())
			return;

		switch (actionCode) {
		case SENSOR_ACTION_ACCELEROMETOR_LEFT:
			changeLayout(2);
			break;
		case SENSOR_ACTION_ACCELEROMETOR_RIGHT:
			changeLayout(1);
			break;
		case SENSOR_ACTION_ORIENTATION_DOWN:
			if (Engine.getInst().getSelect()) {
				// Any selection mode is ended with this key click before the input method is
				// hidden.
				Engine.getInst().toClientKeyClick(65620);
				Engine.getInst().setSelect(false);
			}
			((TouchPalIME) Engine.getInst().getContext()).requestHideSelf(0);
			break;
		case SENSOR_ACTION_ORIENTATION_LEFT:
			changeLayout(2);
			break;
		case SENSOR_ACTION_ORIENTATION_RIGHT:
			changeLayout(1);
			break;
		}
	}

	void changeLayout(int direction) {
		// the order of layouts
		ISurface[] surface = Engine.getInst().getLanguage().getKeyboardIDs();

		// find current Keyboard
		int index = 0;
		// Keyboards are compared by identity; if the current one isn't found, index ends at
		// surface.length.
		for (; index < surface.length; index++) {
			if (surface[index] == Engine.getInst().getLanguage().getCurrentKeyboard()) {
				break;
			}
		}

		// Direction 2 steps forward and sends a swipe-left key; any other value steps back and
		// sends swipe-right.
		if (direction == 2) {
			index += 1;
			Engine.getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_SWIPE_LEFT);
		} else {
			index -= 1;
			Engine.getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_SWIPE_RIGHT);
		}

		// Wraps around both ends: with 3 layouts, forward from 2 gives 3, reset to 0; back from 0
		// gives -1, reset to 2; an unfound keyboard starts at length, so forward reaches 0 and
		// back reaches the last layout.
		if (index >= surface.length) {
			index = 0;
		}
		if (index <= -1) {
			index = surface.length - 1;
		}
		Engine.getInst().changeLayoutSubtype(surface[index].getSubType(),
				(direction == 2) ? 2 : 1);
	}
}
