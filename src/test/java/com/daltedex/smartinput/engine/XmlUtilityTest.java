/*
 * Tests XmlUtility's attribute readers against two parsers: one from a compiled resource XML and
 * one from an inline string read by Android's pull parser. Each reader must return the parsed
 * value when the attribute is present and readable. It must return the caller's default when the
 * attribute is absent, its resource reference names nothing, or its text does not parse.
 */
package com.daltedex.smartinput.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.daltedex.smartinput.R;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * Robolectric supplies the Android classes used here, such as Resources and the Xml pull parser,
 * and it loads the app's compiled R resources.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilityTest {

    /**
     * Wraps an XML string in an Android pull parser and moves it onto the root start tag, because
     * attribute reads only see the tag the parser is on. nextTag skips leading whitespace.
     */
    private static XmlPullParser parse(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        p.nextTag();
        return p;
    }

    @Test
    public void attributesAreReadWithDefaultsForMissingOrBadValues() throws Exception {
        // The Resources object is passed to getAttributeResourceValue so that references like
        // "layout/no_such" can be looked up by name.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // A surface's layout, as Language reads it from the compiled XML.
        XmlResourceParser surface = res.getXml(R.xml.eng_surface_web);
        // A freshly opened XmlResourceParser starts before the document, so this loop advances to
        // the root element; without it the attribute read would find nothing.
        while (surface.next() != XmlPullParser.START_TAG)
            ;
        assertEquals(R.layout.eng_qwerty_web,
                XmlUtility.getAttributeResourceValue(surface, null, "layout", 0, res));

        // "@" followed by a numeric id is a direct resource reference. "layout/no_such" names a
        // resource that does not exist. The remaining attributes feed the int, boolean and char
        // readers.
        XmlPullParser p = parse("<surface a=\"@" + R.layout.help + "\" c=\"layout/no_such\""
                + " code=\"0x10065\" n=\"65\" bad=\"x\" s=\"true\" f=\"\uff10\"/>");
        assertEquals(R.layout.help, XmlUtility.getAttributeResourceValue(p, null, "a", 0, res));
        // The named resource does not exist, so the given default of 7 comes back rather than 0.
        assertEquals(7, XmlUtility.getAttributeResourceValue(p, null, "c", 7, res));
        assertEquals(0, XmlUtility.getAttributeResourceValue(p, null, "layout", 0, res));

        // The hex text "0x10065" is parsed with its 0x prefix, so the same hex value is returned.
        assertEquals(0x10065, XmlUtility.getAttributeIntValue(p, null, "code", 0));
        // This overload reads by position. The attributes count from 0 as a, c, code, n, so index
        // 3 is n="65".
        assertEquals(65, XmlUtility.getAttributeIntValue(p, 3, 0));
        assertEquals(800, XmlUtility.getAttributeIntValue(p, null, "multitap_interval", 800));
        // "x" is not a number, so the default 3 is returned.
        assertEquals(3, XmlUtility.getAttributeIntValue(p, null, "bad", 3));
        assertEquals(65, XmlUtility.getIntValue("65", 0));

        assertTrue(XmlUtility.getAttributeBooleanValue(p, null, "s", false));
        assertTrue(XmlUtility.getAttributeBooleanValue(p, null, "word_begin", true));
        // With a default of false, the unparsable "x" also yields false.
        assertFalse(XmlUtility.getAttributeBooleanValue(p, null, "bad", false));
        // A single non-ASCII character, the full-width digit zero, comes back unchanged as a char.
        assertEquals('\uff10', XmlUtility.getAttributeCharValue(p, null, "f", '0'));
        assertEquals('0', XmlUtility.getAttributeCharValue(p, null, "full_style", '0'));
    }
}
