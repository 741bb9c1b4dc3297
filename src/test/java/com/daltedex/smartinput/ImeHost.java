package com.daltedex.smartinput;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.ui.control.FastCandidateView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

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
	private long lastSpace;
	private final ServiceController<TouchPalIME> service;
	private static ImeHost current;

	private ImeHost(int inputType) throws Exception {
		ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
		activity = app.get();
		editor = new EditText(activity);
		editor.setInputType(inputType);
		activity.setContentView(editor);
		editor.requestFocus();
		// The editor's window has focus, so key events the IME sends reach the editor.
		app.windowFocusChanged(true);
		// One input method service runs at a time: the one started before is destroyed first.
		if (current != null && Engine.isInitialized()) {
			current.service.destroy();
		}
		current = this;
		service = Robolectric.buildService(TouchPalIME.class).create();
		ime = service.get();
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
		info.packageName = activity.getPackageName();
		method.startInput(editor.onCreateInputConnection(info), info);
		method.showSoftInput(0, null);
		// Android 15 sets the candidates area's visibility only when the extract or fullscreen
		// state changes; the early Android this IME was written for showed the area with its
		// view. Re-evaluating it here does the same.
		ime.setExtractViewShown(false);
		ime.setExtractViewShown(true);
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
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	private void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Types the keys for each char on the shown keyboard: a space is the space key. */
	public void type(String keys) {
		for (char c : keys.toCharArray()) {
			View v = c == ' ' ? key("Space") : keyFor(c);
			if (v == null || !v.isShown()) {
				throw new IllegalArgumentException("the shown keyboard has no key for '" + c + "'");
			}
			if (c == ' ') {
				// Two taps on space within 300 ms of wall time are the double-tap gesture
				// (auto-punctuation); a person typing a word between two spaces is slower.
				try {
					Thread.sleep(Math.max(0, lastSpace + 350 - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
			if (c == ' ') {
				lastSpace = System.currentTimeMillis();
			}
		}
	}

	/** The shown key labelled with that char, or else the first letter key whose label holds it. */
	public View keyFor(char c) {
		ArrayList<Button> keys = new ArrayList<Button>();
		collect(Engine.getInst().getWidgetManager().getInputView().getRootView(), keys);
		String s = String.valueOf(c);
		for (Button b : keys) {
			if (s.equalsIgnoreCase(b.getMainText())) {
				return b;
			}
		}
		for (Button b : keys) {
			String name = b.getId() > 0 ? activity.getResources().getResourceEntryName(b.getId()) : "";
			if (name.startsWith("KeyboardKey") && b.getMainText() != null
					&& b.getMainText().toLowerCase().contains(s.toLowerCase())) {
				return b;
			}
		}
		return null;
	}

	private static void collect(View v, ArrayList<Button> out) {
		if (v instanceof Button && v.isShown()) {
			out.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The candidates of the page shown. */
	public List<String> candidates() {
		ArrayList<String> words = new ArrayList<String>();
		SearchResult r = Engine.getInst().getLastSearchResult();
		for (int i = r == null ? 0 : r.getPageStart(); r != null && r.get(i) != null && words.size() < 10; i++) {
			words.add(r.get(i).getWord());
		}
		return words;
	}

	/** Taps candidate n (from 0) of the page shown on whichever candidate bar is shown. */
	public void pick(int n) throws ReflectiveOperationException {
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		String word = candidates().get(n);
		Rect r = null;
		if (bar instanceof FastCandidateView) {
			r = ((FastCandidateView) bar).findTextLocation(word);
		} else {
			// The phone pad's bar keeps its items, each with its word and bounds, in mCandidates.
			Field list = bar.getClass().getDeclaredField("mCandidates");
			Field items = list.getType().getDeclaredField("candidates");
			list.setAccessible(true);
			items.setAccessible(true);
			for (Object item : (List<?>) items.get(list.get(bar))) {
				Method text = item.getClass().getMethod("getText");
				text.setAccessible(true);
				if (word.equals(text.invoke(item))) {
					Method bounds = item.getClass().getMethod("getBounds");
					bounds.setAccessible(true);
					r = (Rect) bounds.invoke(item);
					break;
				}
			}
		}
		if (r == null) {
			throw new IllegalArgumentException("the candidate bar shows no '" + word + "'");
		}
		tap(bar, r.exactCenterX(), r.exactCenterY());
	}

	/** The composing text in the editor. */
	public String composing() {
		Editable e = editor.getText();
		int start = BaseInputConnection.getComposingSpanStart(e);
		return start < 0 ? "" : e.subSequence(start, BaseInputConnection.getComposingSpanEnd(e)).toString();
	}

	public String text() {
		return editor.getText().toString();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
