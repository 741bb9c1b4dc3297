/*
 * Describes the e-mail keyboard surface: layout eng_qwerty_email, with its key configuration read
 * from the eng_surface_email XML resource. Its type is SURFACE_TYPE_EMAIL with subtype 0. None of
 * the fuzzy, multi-tap, precise or predictive modes are allowed.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

import com.daltedex.smartinput.R;

public class EmailSurface implements ISurface {
    public EmailSurface() {
    }

    @Override
    public int getLayoutId() {        
        return R.layout.eng_qwerty_email;
    }

    @Override
    public XmlResourceParser getConfiguration() {
        XmlResourceParser reader = null;
        // Any exception on the way, such as a missing engine context or resource, is printed and
        // yields null, so callers must handle a null parser.
        try {
            reader = Engine.getInst().getContext().getResources().getXml(R.xml.eng_surface_email);
        } catch (Exception e) {
            e.printStackTrace();
        }                   
        return reader;
    }

    @Override
    public int getType() {
        return ISurface.SURFACE_TYPE_EMAIL;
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
        return (surface.getType() == ISurface.SURFACE_TYPE_EMAIL);
    }

}
