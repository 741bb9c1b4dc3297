package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

import com.daltedex.smartinput.R;

/**
 * Voice input surface. It has its own layout but no configuration: the driver loads it
 * before any configuration is parsed.
 */
public class VoiceInputSurface extends LocalSurface {
    public VoiceInputSurface() {
        super(R.layout.voice_recognition, 0);
        setType(ISurface.SURFACE_TYPE_VOICE_INPUT);
    }

    @Override
    public XmlResourceParser getConfiguration() {
        return null;
    }
}
