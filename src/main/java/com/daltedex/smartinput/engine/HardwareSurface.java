/*
 * Describes a surface with no layout (0) and no configuration (null), of type
 * SURFACE_TYPE_NOKEYBOARD with subtype 0. It allows fuzzy and predictive modes and refuses
 * multi-tap and precise modes.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

public class HardwareSurface implements ISurface {

    @Override
    public boolean equals(ISurface surface) {
        // Matches any surface of type SURFACE_TYPE_NOKEYBOARD.
        return surface.getType() == ISurface.SURFACE_TYPE_NOKEYBOARD;
    }

    @Override
    public boolean explicitComposition() {
        return false;
    }

    @Override
    public XmlResourceParser getConfiguration() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public int getType() {
        return ISurface.SURFACE_TYPE_NOKEYBOARD;
    }

    @Override
    public boolean supportFuzzyMode() {
        return true;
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
        return true;
    }

}
