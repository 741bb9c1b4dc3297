package com.daltedex.smartinput;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImeSurfacesTest {
	@Test
	public void explore() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_pinyin");
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.type("shi");
		System.out.println("cands " + host.candidates() + " lang type " + Engine.getInst().getLanguage().getType());
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		tap(bar, bar.getWidth() - 5, bar.getHeight() / 2f);
		host.idle();
		System.out.println("mode " + Engine.getInst().getSurfaceMode());
		View c1 = host.key("Candidate1");
		System.out.println("c1 " + c1 + " shown " + (c1 != null && c1.isShown()) + " " + (c1 == null ? "" : c1.getWidth() + "x" + c1.getHeight()));
		stroke(c1, 60, 0);
		host.idle();
		System.out.println("cands " + host.candidates() + " composing " + host.composing());
	}

	@Test
	public void explore2() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.press("Symbol");
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType());
		host.type("1");
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType() + " text " + host.text());
		host.type("!");
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType() + " text " + host.text());
		host.press("Symbol");
		host.press("PicLock");
		host.idle();
		System.out.println("lock " + SettingsManager.getInstance().isLockSurface());
		host.press("SymbolClassEmo");
		System.out.println("scroll " + host.key("SymbolScroll").getScrollY());
		host.type("?");
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType() + " text " + host.text());
		host.press("PicLock");
		host.press("Back");
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType() + " text " + host.text());
		host.editor.setText("hello world");
		host.editor.setSelection(11);
		host.startInput(InputType.TYPE_CLASS_TEXT);
		((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(host.editor.getRootView().getParent())).callWindowFocusChanged(true);
		View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		host.idle();
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType());
		host.press("Edit12");
		host.ime.getCurrentInputConnection().sendKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 22));
		host.ime.getCurrentInputConnection().sendKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, 22));
		host.idle();
		System.out.println("after ic key sel " + host.editor.getSelectionStart() + " focus " + host.editor.hasFocus() + " wfocus " + host.editor.hasWindowFocus() + " touchmode " + host.editor.isInTouchMode());
		host.editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 22));
		System.out.println("after direct key sel " + host.editor.getSelectionStart() + " layout " + host.editor.getLayout() + " w " + host.editor.getWidth() + " mm " + host.editor.getMovementMethod());
		boolean mr = android.text.Selection.moveRight(host.editor.getText(), host.editor.getLayout());
		System.out.println("moveRight " + mr + " sel " + host.editor.getSelectionStart() + " right of 0: " + host.editor.getLayout().getOffsetToRightOf(0) + " dir " + host.editor.getLayout().getParagraphDirection(0));
		host.press("Edit12");
		System.out.println("sel " + host.editor.getSelectionStart() + "-" + host.editor.getSelectionEnd());
		host.press("Edit8");
		host.press("Edit9");
		host.press("Edit9");
		System.out.println("sel " + host.editor.getSelectionStart() + "-" + host.editor.getSelectionEnd());
		host.press("Edit14");
		System.out.println("sel " + host.editor.getSelectionStart() + "-" + host.editor.getSelectionEnd()+ " select " + Engine.getInst().getSelect());
		host.press("Edit1");
		android.content.ClipboardManager cm = (android.content.ClipboardManager) host.activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		System.out.println("clip " + cm.getPrimaryClip());
		host.press("Edit5");
		System.out.println("sel " + host.editor.getSelectionStart() + "-" + host.editor.getSelectionEnd());
		host.press("Edit1");
		System.out.println("clip " + cm.getPrimaryClip());
		host.press("Edit7");
		System.out.println("sel " + host.editor.getSelectionStart() + "-" + host.editor.getSelectionEnd());
		host.press("Edit6");
		System.out.println("text " + host.text() + " sel " + host.editor.getSelectionStart());
		host.press("Edit5");
		host.press("Edit11");
		System.out.println("text [" + host.text() + "] clip " + cm.getPrimaryClip());
		host.press("Edit6");
		host.press("Edit12");
		host.press("Edit10");
		System.out.println("text [" + host.text() + "]");
		host.press("Edit14");
		System.out.println("sel " + host.editor.getSelectionStart() + "-" + host.editor.getSelectionEnd());
		host.press("Edit15");
		System.out.println("surface " + Engine.getInst().getCurrentSurface().getType());
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Draws a straight stroke over the view, from its centre by (dx, dy), in steps. */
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
