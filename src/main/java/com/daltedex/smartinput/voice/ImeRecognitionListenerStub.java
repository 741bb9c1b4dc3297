/*
 * Each recognizer callback replaces the status text and zeroes the level lights. The status moves
 * from initializing at start to to-listen, then listening, then working once speech ends, and
 * finished on an error or on results. setRecognitionView must be called before startListening,
 * because every status update uses both views.
 */
package com.daltedex.smartinput.voice;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.smartinput.R;

import java.util.ArrayList;

/**
 * Drives the vi_* views of the voice surface (status text and level lights) and hands the
 * recognized strings to the results listener.
 */
public class ImeRecognitionListenerStub implements ImeRecognitionListener {
    private OnRecognitionResultsListener mResultsListener;
    private TextView mMessage;
    private ImageView mLights;

    public void setRecognitionResultsListener(OnRecognitionResultsListener l) {
        mResultsListener = l;
    }

    /**
     * @param view the R.id.vi_view subtree of the voice surface
     */
    public void setRecognitionView(View view) {
        mMessage = (TextView) view.findViewById(R.id.vi_message);
        mLights = (ImageView) view.findViewById(R.id.vi_lights);
    }

    public void startListening(VoiceInput voiceInput) {
        showStatus(R.string.vi_initializing, 0);
        voiceInput.startListening(this);
    }

    private void showStatus(int message, int level) {
        mMessage.setText(message);
        mLights.setImageLevel(level);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        showStatus(R.string.vi_to_listen, 0);
    }

    @Override
    public void onBeginningOfSpeech() {
        showStatus(R.string.vi_listening, 0);
    }

    /**
     * The level lights show the sound level in four steps of 3 dB.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        // Dividing by 3 and clamping gives levels 0 to 3. For example, 7.5 dB gives 2, 12 dB or
        // more gives 3, and any negative value gives 0.
        mLights.setImageLevel(Math.max(0, Math.min(3, (int) (rmsdB / 3))));
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        showStatus(R.string.vi_working, 0);
    }

    @Override
    public void onError(int error) {
        // An error ends with the same finished status as results, but nothing goes to the results
        // listener.
        showStatus(R.string.vi_finished, 0);
    }

    @Override
    public void onResults(Bundle results) {
        showStatus(R.string.vi_finished, 0);
        ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A bundle without a result list still reports an empty list, so the listener never gets
        // null. mResultsListener must be set by this point.
        mResultsListener.OnRecognitionResults(this,
                words != null ? words : new ArrayList<String>());
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
