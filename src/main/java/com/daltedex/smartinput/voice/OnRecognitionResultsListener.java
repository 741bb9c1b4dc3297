/*
 * Callback interface taking a collection of result strings along with an ImeRecognitionListener.
 */
package com.daltedex.smartinput.voice;

import java.util.Collection;

public interface OnRecognitionResultsListener {
    void OnRecognitionResults(ImeRecognitionListener l, Collection<String> results);
}
