/*
 * Tests an activity that starts speech recognition for a result as soon as it is set up. The
 * helper takes that pending request and checks its action. One test returns two phrases with
 * RESULT_OK: only the first must show as a toast, and the activity must finish without asking
 * again. The other test returns RESULT_CANCELED: no toast is shown and the activity finishes.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTest {
    /**
     * Fails unless setup left exactly such a request pending; the request is consumed, so a later
     * call sees only newer ones.
     */
    private static ShadowActivity.IntentForResult start(VoiceRecognition activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        return request;
    }

    @Test
    public void showsTheTopResultThenFinishes() {
        ActivityController<VoiceRecognition> controller = Robolectric.buildActivity(VoiceRecognition.class).setup();
        VoiceRecognition activity = controller.get();
        ShadowActivity.IntentForResult request = start(activity);
        // the recognizer covers this activity, which comes back to the front for the result
        controller.pause().stop().restart();
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hello world", "yellow world")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        controller.resume();
        // The resume after the result must not start a second recognition.
        assertNull("one recognition", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("hello world", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledRecognitionJustFinishes() {
        VoiceRecognition activity = Robolectric.buildActivity(VoiceRecognition.class).setup().get();
        // Null data goes with RESULT_CANCELED, as it does when the user backs out.
        shadowOf(activity).receiveResult(start(activity).intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.isFinishing());
    }
}
