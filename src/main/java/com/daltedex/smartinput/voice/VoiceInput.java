/*
 * Holds one SpeechRecognizer built from the constructor's context. Each startListening call points
 * it at the given RecognitionListener and starts free-form recognition, and cancel stops the
 * running session.
 */
package com.daltedex.smartinput.voice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

/**
 * Wraps the platform speech recognizer; one instance is created and reused.
 */
public class VoiceInput {
    private Context mContext;
    private SpeechRecognizer mRecognizer;

    public VoiceInput(Context context) {
        mContext = context;
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    public void startListening(RecognitionListener listener) {
        // The listener is replaced on every call, so a later session reports only to the newest
        // listener.
        mRecognizer.setRecognitionListener(listener);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        mRecognizer.startListening(intent);
    }

    public void cancel() {
        mRecognizer.cancel();
    }
}
