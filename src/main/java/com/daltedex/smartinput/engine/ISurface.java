/*
 * Describes an input surface: its layout resource, an optional XML key configuration, a type and
 * subtype from the constants below, whether composition is explicit, and which input modes it
 * allows.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

public interface ISurface {
    /**
     * The type values are not contiguous: 9 and 14 are absent from this list.
     */
    public static final int SURFACE_TYPE_KEYBOARD = 1;
    public static final int SURFACE_TYPE_SYMBOL = 2;
    public static final int SURFACE_TYPE_NUMBER = 3;
    public static final int SURFACE_TYPE_OPTION = 4;
    public static final int SURFACE_TYPE_EDITOR = 5;
    public static final int SURFACE_TYPE_URL = 6;
    public static final int SURFACE_TYPE_EMAIL = 7;
    public static final int SURFACE_TYPE_VOICE_INPUT = 8; 
    public static final int SURFACE_TYPE_NOKEYBOARD = 10;
    public static final int SURFACE_TYPE_CANDIDATE_SYMBOL = 11;
    public static final int SURFACE_TYPE_PASSWORD = 12;
    public static final int SURFACE_TYPE_NUMKEYBOARD = 13;
    public static final int SURFACE_TYPE_COMPLETION = 15;

    public static final int SURFACE_SUBTYPE_QWERTY = 1;    
    public static final int SURFACE_SUBTYPE_T9 = 2;    
    public static final int SURFACE_SUBTYPE_TPLUS = 3;
    public static final int SURFACE_SUBTYPE_HW_HALF = 4;
    public static final int SURFACE_SUBTYPE_HW_FULL = 5;
    public static final int SURFACE_SUBTYPE_JAPANESE_CANDIDATE_SYMBOL = 14;
    /**
     * @return layout id
     */
    public int getLayoutId();

    /**
     * keyboard layout config file
     * @return keyboard layout config file
     */
    public XmlResourceParser getConfiguration();

    public int getType();

    /**
     * distinguish between different QWERTY keyboard surfaces or T9 keyboard face.
     */
    public int getSubType();

    public boolean explicitComposition();
    
    
    /* 获得surface的一些属性功能 */ 
    public static final int ATTR_FUZZY_MODE = 0x0002;
    /**
     * The attribute values are single bits, so several can be combined with | and tested with &.
     */
    public static final int ATTR_MULTITAP_MODE = 0x0004;
    public static final int ATTR_PREDICT_MODE = 0x0008;
    public static final int ATTR_PRECISE_MODE = 0x0010;

    public boolean supportFuzzyMode();
    public boolean supportMultiTapMode();    
    public boolean supportPreciseMode();
    public boolean supportPredictMode();

    /**
     * This overload takes an ISurface, so it does not override Object.equals(Object); for the
     * classes shown here, code calling equals(Object), such as collections, still compares by
     * reference.
     */
    public boolean equals(ISurface surface);
}
