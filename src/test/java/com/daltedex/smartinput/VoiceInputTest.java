/*
 * Tests voice input inside the keyboard through Robolectric's speech recognizer shadow. A
 * recognizer is made known to the package manager first, an IME host is started, and the Voice
 * menu is tapped at a computed point on the fast candidate bar. The recognizer's listener
 * callbacks are then fired by hand, and the test checks the status text, the level lights, the
 * candidates shown and the text committed. The same is done on the pinyin phone pad, and a second
 * test covers a device with no recognizer.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.ui.control.FastCandidateView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Voice input inside the keyboard; Robolectric's speech recognizer stands in for the platform's. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    /**
     * Sends a DOWN and then an UP at the same point, with one shared down and event time and no
     * meta state, so the view sees a tap and not a drag.
     */
    private static void tap(ImeHost host, View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the work the touch posted to the main looper, so callers can assert on its result.
        host.idle();
    }

    /** Taps "Voice", the third of the three menus between the logo and the close button. */
    private static void tapVoiceMenu(ImeHost host) {
        // The point is derived from the bar's measured size, so the bar must already be laid out;
        // otherwise the width and height are 0.
        View bar = Engine.getInst().getWidgetManager().getFastCandidateFrame();
        Resources res = host.ime.getResources();
        int logo = res.getDimensionPixelSize(R.dimen.fast_candidate_logo_width);
        // The width left after the logo and the close button is split into three equal menus, and
        // integer division drops the remainder; for example, width 480, logo 60 and close 60 give
        // menu = 120.
        int menu = (bar.getWidth() - logo - res.getDimensionPixelSize(R.dimen.fast_candidate_close_width)) / 3;
        // Taps the middle of the third menu: with the numbers above, 60 + 240 + 60 = 360.
        tap(host, bar, logo + 2 * menu + menu / 2, bar.getHeight() / 2);
    }

    @Test
    public void recognizedWordsShowAsCandidatesAndAPickedOneIsCommitted() throws Exception {
        // Resolving RecognitionService.SERVICE_INTERFACE is how
        // SpeechRecognizer.isRecognitionAvailable finds a service; without this entry the keyboard
        // takes the path checked in the last test.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "org.example.recognizer";
        recognizer.serviceInfo.name = "org.example.recognizer.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        tapVoiceMenu(host);
        // The tap must have switched the current surface to type 8.
        assertEquals(8, Engine.getInst().getCurrentSurface().getType());

        // This is the recognizer the keyboard created on the tap; each trigger call below invokes
        // the listener the keyboard gave it.
        ShadowSpeechRecognizer speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        TextView status = (TextView) host.key("vi_message");
        speech.triggerOnReadyForSpeech(new Bundle());
        assertEquals("Speak now", status.getText().toString());
        // An RMS of 10 must set the lights drawable to level 3.
        speech.triggerOnRmsChanged(10f);
        assertEquals(3, ((ImageView) host.key("vi_lights")).getDrawable().getLevel());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("hello world", "please call the office tomorrow morning at nine")));
        speech.triggerOnResults(results);
        // Lets the candidate bar update posted by the results callback run before it is read.
        host.idle();
        assertEquals("Finished", status.getText().toString());

        FastCandidateView bar = (FastCandidateView) Engine.getInst().getWidgetManager().getFastCandidateFrame();
        // findTextLocation gives the word's rectangle in bar coordinates, so its centre can be
        // tapped with the same helper.
        assertNotNull(bar.findTextLocation("hello world"));
        // a result longer than forty chars is measured and shown whole
        Rect second = bar.findTextLocation("please call the office tomorrow morning at nine");
        tap(host, bar, second.centerX(), second.centerY());
        assertEquals("please call the office tomorrow morning at nine", host.text());

        host.press("vi_cancel");
        // Cancel must bring back the surface of type 1.
        assertEquals(1, Engine.getInst().getCurrentSurface().getType());

        // The pinyin phone pad shows the results on its own candidate bar.
        host = ImeTypingTest.start(ImeTypingTest.PINYIN, 2);
        tapVoiceMenu(host);
        // The same Bundle is reused: putting the list again under the same key replaces the first
        // results.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("你好", "世界")));
        // The recognizer is fetched again after the second tap instead of reusing the earlier
        // shadow.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        host.idle();
        assertEquals(Arrays.asList("你好", "世界"), host.candidates());
        // Index 1 is the second candidate, so its word is committed.
        host.pick(1);
        assertEquals("世界", host.text());
        host.press("vi_cancel");
        assertEquals(2, Engine.getInst().getCurrentSurface().getSubType());
    }

    @After
    public void restoreSettings() {
        // Runs after every test in this class.
        new ImeTypingTest().restoreSettings();
    }

    @Test
    public void withoutARecognizerVoiceInputIsNotSupported() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        tapVoiceMenu(host);
        assertEquals("Voice input is not available on this device", ShadowToast.getTextOfLatestToast());
        // With no recognizer available, none is created at all.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }
}
