package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

/**
 * A surface of the app's own resources: a layout and its configuration xml. The configuration is
 * read anew on every call. It supports none of the fuzzy, multitap, precise or predict modes.
 */
public class LocalSurface implements ISurface {
    private final int mLayoutId;
    private final int mConfigurationId;
    private int mType;

    public LocalSurface(int layoutId, int configurationId) {
        mLayoutId = layoutId;
        mConfigurationId = configurationId;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * Any exception is printed and null is returned.
     */
    @Override
    public XmlResourceParser getConfiguration() {
        XmlResourceParser reader = null;
        try {
            reader = Engine.getInst().getContext().getResources().getXml(mConfigurationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reader;
    }

    @Override
    public int getType() {
        return mType;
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
     * Any surface of the same type matches. The argument must be non-null.
     */
    @Override
    public boolean equals(ISurface surface) {
        return surface.getType() == mType;
    }
}
