package com.daltedex.smartinput;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T2ScratchTest {
	int surf() { return Engine.getInst().getCurrentSurface().getType(); }
	@Test
	public void a() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		// long press symbol
		View sym = host.key("Symbol");
		touch(sym, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		touch(sym, MotionEvent.ACTION_UP, 5, 5);
		host.idle();
		System.out.println("longpress surface " + surf() + " scroll " + host.key("SymbolScroll").getScrollY());
		host.press("Back");
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_pinyin");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		System.out.println("pinyin symbol key " + host.key("Symbol"));
		host.press("Symbol");
		System.out.println("pinyin symbol surface " + surf());
		host.type("1");
		System.out.println("text " + host.text());
		host.press("Back");
		host.startInput(InputType.TYPE_CLASS_NUMBER);
		System.out.println("number on pinyin: lang " + Engine.getInst().getLanguage().getId() + " surf " + surf());
		host.type("5");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		System.out.println("back to text: lang " + Engine.getInst().getLanguage().getId() + " text " + host.text());
		// T9 pinyin
		SettingsManager.getInstance().setChsKeyboardLayoutPortrait(2);
		host.startInput(InputType.TYPE_CLASS_TEXT);
		System.out.println("t9 subtype " + Engine.getInst().getCurrentSurface().getSubType() + " bar " + Engine.getInst().getWidgetManager().getFastCandidateFrame().getClass());
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		System.out.println("bar " + bar.getWidth() + "x" + bar.getHeight());
		host.press("KeyboardKey12"); host.press("KeyboardKey07"); host.press("KeyboardKey07");
		System.out.println("t9 cands " + host.candidates());
		View df = host.key("DisplayFullCandidate");
		System.out.println("DisplayFullCandidate " + df + " shown " + (df != null && df.isShown()));
		if (df != null && df.isShown()) { host.press("DisplayFullCandidate"); }
		System.out.println("mode " + Engine.getInst().getSurfaceMode());
		View c1 = host.key("Candidate1");
		if (c1 != null && c1.isShown()) {
			stroke(c1, 60, 0);
			System.out.println("t9 narrowed " + host.candidates());
		}
		SettingsManager.getInstance().setChsKeyboardLayoutPortrait(1);
		// keyboard hint
		SettingsManager.getInstance().setBihuaFilterKeyboard(true);
		Engine.getInst().settingsChanged(SettingsManager.KEY_BIHUA_FILTER_KEYBOARD);
		host.editor.setText("");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.type("shi");
		System.out.println("cands " + host.candidates());
		stroke(host.keyFor('g'), 60, 0);
		host.idle();
		System.out.println("after key stroke cands " + host.candidates() + " text " + host.text());
		SettingsManager.getInstance().setBihuaFilterKeyboard(false);
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_eng");
	}
	static void stroke(View v, float dx, float dy) {
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f - dy / 2;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 8; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
	}
	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
