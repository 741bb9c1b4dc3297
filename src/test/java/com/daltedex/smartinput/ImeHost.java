package com.daltedex.smartinput;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.daltedex.smartinput.engine.Engine;

import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The host's part in running the input method, as Android does it: the service is created, an
 * activity's editor is handed to it through its InputMethod interface, and its window is shown
 * with the input view. Keys are pressed as a finger presses them.
 */
public class ImeHost {
	public final Activity activity;
	public final EditText editor;
	public final TouchPalIME ime;
	public final InputMethod method;

	private ImeHost(int inputType) throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		editor = new EditText(activity);
		editor.setInputType(inputType);
		activity.setContentView(editor);
		editor.requestFocus();
		ime = Robolectric.buildService(TouchPalIME.class).create().get();
		method = ime.onCreateInputMethodInterface();
		IBinder token = new Binder();
		try {
			method.attachToken(token);
		} catch (IllegalStateException e) {
			// Robolectric has no display area for the IME's window context; the window itself
			// still takes the token, as the system gives it.
		}
		Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(ime.getWindow(), token);
		startInput(inputType);
	}

	/** Starts the IME on a new editor of the given input type and shows its keyboard. */
	public static ImeHost start(int inputType) throws Exception {
		return new ImeHost(inputType);
	}

	/** Hands the editor to the IME again, as the system does when a field gains focus. */
	public void startInput(int inputType) {
		editor.setInputType(inputType);
		EditorInfo info = new EditorInfo();
		method.startInput(editor.onCreateInputConnection(info), info);
		method.showSoftInput(0, null);
		idle();
	}

	/** The key view with that id name on the shown input view, or null. */
	public View key(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View root = Engine.getInst().getWidgetManager().getInputView().getRootView();
		return id == 0 ? null : root.findViewById(id);
	}

	/** Presses and releases the key with that id name; fails if the shown keyboard lacks it. */
	public void press(String idName) {
		View v = key(idName);
		if (v == null || !v.isShown()) {
			throw new IllegalArgumentException("the shown keyboard has no key " + idName);
		}
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		idle();
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	public String text() {
		return editor.getText().toString();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
