package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

import com.daltedex.smartinput.R;

/**
 * Voice input surface. It has its own layout but no configuration: the driver loads it
 * before any configuration is parsed.
 */
public class VoiceInputSurface implements ISurface {
    public VoiceInputSurface() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.voice_recognition;
    }

    @Override
    public XmlResourceParser getConfiguration() {
        return null;
    }

    @Override
    public int getType() {
        return ISurface.SURFACE_TYPE_VOICE_INPUT;
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public boolean explicitComposition() {
        return false;
    }

    @Override
    public boolean supportFuzzyMode() {
        return false;
    }

    @Override
    public boolean supportMultiTapMode() {
        return false;
    }

    @Override
    public boolean supportPreciseMode() {
        return false;
    }

    @Override
    public boolean supportPredictMode() {
        return false;
    }

    /**
     * Any surface of type SURFACE_TYPE_VOICE_INPUT matches. The argument must be non-null.
     */
    @Override
    public boolean equals(ISurface surface) {
        return (surface.getType() == ISurface.SURFACE_TYPE_VOICE_INPUT);
    }

}
