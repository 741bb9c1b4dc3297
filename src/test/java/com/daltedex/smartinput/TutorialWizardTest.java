package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartinput.engine.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialWizardTest {

	/** First input view: the start-up dialog shows; Start launches the tutorial and clears the setting. */
	private Intent startFromDialog(ImeHost host) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		dlg.findViewById(R.id.WizardStartup_Start).performClick();
		host.idle();
		assertFalse(dlg.isShowing());
		assertFalse(SettingsManager.getInstance().isShowWizard());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startupDialogOnTheFirstInputViewLaunchesTheTutorial() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		Intent started = startFromDialog(host);
		assertEquals(TutorialWizard.class.getName(), started.getComponent().getClassName());
	}

	/** Slides across a key of the shown keyboard: dx > 0 left to right, dx < 0 right to left. */
	private void slip(ImeHost host, String keyName, int dx) {
		View key = host.key(keyName);
		long t = SystemClock.uptimeMillis();
		float x = dx > 0 ? 0 : -dx, y = key.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { x, x + dx, x + dx };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], xs[i], y, 0);
			key.dispatchTouchEvent(e);
			e.recycle();
		}
		host.idle();
	}

	@Test
	public void theLayoutScenarioPlaysThroughToItsFinish() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		ActivityController<TutorialWizard> tutorial =
				Robolectric.buildActivity(TutorialWizard.class, startFromDialog(host)).setup();
		TutorialWizard wizard = tutorial.get();
		// The system starts the input method on the tutorial's editor.
		EditText editor = (EditText) wizard.findViewById(R.id.WizardEditText);
		EditorInfo info = new EditorInfo();
		host.method.startInput(editor.onCreateInputConnection(info), info);
		host.method.showSoftInput(0, null);
		host.idle();
		assertEquals("1. " + wizard.getString(R.string.wizard_scenario_title_switch_layout),
				((TextView) wizard.findViewById(R.id.WizardTitle)).getText().toString());

		int far = 2 * wizard.getResources().getDimensionPixelSize(R.dimen.touchpal_width);
		// Two slides to the right, then two to the left, on a key of the letter pad.
		for (int dx : new int[] { far, far, -far, -far }) {
			slip(host, "KeyboardKey01", dx);
		}

		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(choice.isShowing());
		assertEquals(wizard.getString(R.string.wizard_scenario_finish_0),
				((TextView) choice.getContentView().findViewById(R.id.WizardChoiceNotice)).getText().toString());

		// Leaving the tutorial stops the wizard: the keyboard's own settings are back in force.
		tutorial.pause();
		assertTrue(wizard.isFinishing());
		assertFalse(SettingsManager.getInstance().isShowWizard());
	}
}
