package com.daltedex.smartinput.engine;

import android.content.Context;
import android.content.res.XmlResourceParser;

/**
 * A surface that a language declares in its xml: the configuration is read from the language's
 * package context, anew on every call. The input modes follow the subtype: qwerty predicts and
 * can be precise; t9 and tplus also have fuzzy keys and multitap; handwriting is precise only;
 * other subtypes (symbol and number surfaces) have none.
 */
public class RemoteSurface implements ISurface {
    private Context mContext;
    private int mConfigurationId;
    private int mLayoutId;
    private int mType;
    private int mSubType;
    private boolean mExplicitComposition;

    public void setConfigurationId(Context ctx, int xmlResId) {
        mContext = ctx;
        mConfigurationId = xmlResId;
    }

    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public void setExplicitComposition(boolean explicitComposition) {
        mExplicitComposition = explicitComposition;
    }

    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * Any exception, including a missing context, is printed and null is returned.
     */
    @Override
    public XmlResourceParser getConfiguration() {
        XmlResourceParser reader = null;
        try {
            reader = mContext.getResources().getXml(mConfigurationId);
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
        return mSubType;
    }

    @Override
    public boolean explicitComposition() {
        return mExplicitComposition;
    }

    private int getModes() {
        switch (mSubType) {
            case SURFACE_SUBTYPE_QWERTY:
                return ATTR_PREDICT_MODE | ATTR_PRECISE_MODE;
            case SURFACE_SUBTYPE_T9:
            case SURFACE_SUBTYPE_TPLUS:
                return ATTR_FUZZY_MODE | ATTR_MULTITAP_MODE | ATTR_PREDICT_MODE | ATTR_PRECISE_MODE;
            case SURFACE_SUBTYPE_HW_HALF:
            case SURFACE_SUBTYPE_HW_FULL:
                return ATTR_PRECISE_MODE;
            default:
                return 0;
        }
    }

    @Override
    public boolean supportFuzzyMode() {
        return (getModes() & ATTR_FUZZY_MODE) != 0;
    }

    @Override
    public boolean supportMultiTapMode() {
        return (getModes() & ATTR_MULTITAP_MODE) != 0;
    }

    @Override
    public boolean supportPreciseMode() {
        return (getModes() & ATTR_PRECISE_MODE) != 0;
    }

    @Override
    public boolean supportPredictMode() {
        return (getModes() & ATTR_PREDICT_MODE) != 0;
    }

    /**
     * Matches a surface of the same type, subtype and layout. The argument must be non-null.
     */
    @Override
    public boolean equals(ISurface surface) {
        return surface.getType() == mType && surface.getSubType() == mSubType
                && surface.getLayoutId() == mLayoutId;
    }
}
