package com.daltedex.smartinput.voice;

import android.speech.SpeechRecognizer;

import com.daltedex.smartinput.engine.Engine;

public class Voice {
    /**
     * True when the platform has a speech recognition service.
     */
    public static boolean isVoiceInputSupport() {
        return SpeechRecognizer.isRecognitionAvailable(Engine.getInst().getContext());
    }
}
