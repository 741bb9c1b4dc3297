/*
 * Describes the editing surface: layout eng_edit, no XML configuration (null), type
 * SURFACE_TYPE_EDITOR with subtype 0. It declines every input mode, so fuzzy, multi-tap, precise
 * and predictive input are all off.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

import com.daltedex.smartinput.R;

public class EditSurface implements ISurface {
    public EditSurface() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.eng_edit;
    }

    @Override
    public XmlResourceParser getConfiguration() {
        return null;
    }

    @Override
    public int getType() {
        return ISurface.SURFACE_TYPE_EDITOR;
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

    @Override
    public boolean equals(ISurface surface) {
        // Equality is by type alone, so any SURFACE_TYPE_EDITOR surface matches.
        return (surface.getType() == ISurface.SURFACE_TYPE_EDITOR);
    }

}
