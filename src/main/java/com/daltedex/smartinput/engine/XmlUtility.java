package com.daltedex.smartinput.engine;

import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;

/**
 * Attribute readers over a plain XmlPullParser. Each returns the default when the attribute is
 * missing or cannot be parsed.
 */
public class XmlUtility {

    /**
     * A numeric reference ("@0x7f030001" or "@2130903041", as compiled XML of the app reads) is
     * returned as is; a name ("@layout/eng_qwerty" or "layout/eng_qwerty") is looked up in res
     * under the app's package.
     */
    public static int getAttributeResourceValue(XmlPullParser parser, String namespace, String name,
            int defaultValue, Resources res) {
        String value = parser.getAttributeValue(namespace, name);
        if (value == null || value.length() == 0)
            return defaultValue;
        if (value.charAt(0) == '@')
            value = value.substring(1);
        int id = getIntValue(value, 0);
        if (id != 0)
            return id;
        if (value.indexOf(':') < 0)
            value = "com.daltedex.smartinput:" + value;
        id = res.getIdentifier(value, null, null);
        return id != 0 ? id : defaultValue;
    }

    public static int getAttributeIntValue(XmlPullParser parser, String namespace, String name,
            int defaultValue) {
        return getIntValue(parser.getAttributeValue(namespace, name), defaultValue);
    }

    public static int getAttributeIntValue(XmlPullParser parser, int index, int defaultValue) {
        if (index < 0 || index >= parser.getAttributeCount())
            return defaultValue;
        return getIntValue(parser.getAttributeValue(index), defaultValue);
    }

    public static boolean getAttributeBooleanValue(XmlPullParser parser, String namespace,
            String name, boolean defaultValue) {
        String value = parser.getAttributeValue(namespace, name);
        if (value == null)
            return defaultValue;
        if (value.equalsIgnoreCase("true"))
            return true;
        if (value.equalsIgnoreCase("false"))
            return false;
        return defaultValue;
    }

    /**
     * The first character of the value.
     */
    public static char getAttributeCharValue(XmlPullParser parser, String namespace, String name,
            char defaultValue) {
        String value = parser.getAttributeValue(namespace, name);
        if (value == null || value.length() == 0)
            return defaultValue;
        return value.charAt(0);
    }

    /**
     * Decimal, or hex with a 0x prefix: "65" gives 65, "0x10065" gives 65637.
     */
    public static int getIntValue(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return Long.decode(value.trim()).intValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
