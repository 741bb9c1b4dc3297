/*
 * Describes the surface used for completions: no layout (0), no XML configuration (null), type
 * SURFACE_TYPE_COMPLETION with subtype 0, and only precise and predictive input allowed.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

public class CompletionSurface implements ISurface {

    public CompletionSurface() {
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public XmlResourceParser getConfiguration() {
        return null;
    }

    @Override
    public int getType() {
        return ISurface.SURFACE_TYPE_COMPLETION;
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
        return true;
    }

    @Override
    public boolean supportPredictMode() {
        return true;
    }

    @Override
    public boolean equals(ISurface surface) {
        // Any surface whose type is SURFACE_TYPE_COMPLETION counts as equal, whatever its class.
        return (surface.getType() == ISurface.SURFACE_TYPE_COMPLETION);
    }
}
