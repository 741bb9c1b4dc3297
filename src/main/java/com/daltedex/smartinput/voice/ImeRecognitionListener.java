package com.daltedex.smartinput.voice;

import android.speech.RecognitionListener;

/**
 * A recognition listener of the input method; its results go to an OnRecognitionResultsListener.
 */
public interface ImeRecognitionListener extends RecognitionListener {
}
