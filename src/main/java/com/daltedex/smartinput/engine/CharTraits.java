/*
 * Per-character traits loaded from XML and looked up by code point. Characters not loaded get
 * defaults: word begin only for 0x4E00 to 0x9FA5 while the language category is Chinese, word end
 * true, no appended space, full style the character itself, and a shared five-slot replace table.
 * loadFromXml adds to the map, so a later entry for the same char replaces an earlier one.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

import java.util.HashMap;

public class CharTraits {
    class trait
    {
        public boolean isWordBegin;
        public boolean isWordEnd;
        public boolean isAppendSpace;
        public char getFullStyle;
        public char [] replaceChar = new char[5];;
    }

    HashMap<Integer, trait> mTraits = new HashMap<Integer, trait>();

    /**
     * Returned for every character that was not loaded, so a caller writing into it changes the
     * table seen for all of them.
     */
    char []dummy = new char[5];
    public boolean isWordBegin(int c)
    {
        if(mTraits.containsKey(c))
            return mTraits.get(c).isWordBegin;
        else
            return Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_CHS && c >= 0x4E00 && c<= 0x9FA5;
    }

    public boolean isWordEnd(int c)
    {
        if(mTraits.containsKey(c))
            return mTraits.get(c).isWordEnd;
        else
            return true;
    }

    public boolean isAppendSpace(int c)
    {
        if(mTraits.containsKey(c))
            return mTraits.get(c).isAppendSpace;
        else
            return false;
    }

    public char getFullStyle(int c)
    {
        if(mTraits.containsKey(c))
            return mTraits.get(c).getFullStyle;
        else
            return (char) c;
    }

    public final char[] getReplaceTable(int c)
    {
        if(mTraits.containsKey(c))
            return mTraits.get(c).replaceChar;
        else
            return dummy;
    }


    /**
     * XML defaults differ from lookup defaults: a char element without word_begin is a word begin,
     * and one without word_end is not a word end.
     */
    public void loadFromXml(XmlResourceParser xmlPullParser) throws Exception
    {
        int eventID = 0;
        trait current = null;
        while ((eventID = xmlPullParser.next()) != XmlResourceParser.END_DOCUMENT)
        {
            if (eventID == XmlResourceParser.START_TAG) {
                if (xmlPullParser.getName().equals("char"))
                {
                    current = new trait();
                    char c = xmlPullParser.getAttributeValue(null, "c").charAt(0);
                    current.isWordBegin = XmlUtility.getAttributeBooleanValue(xmlPullParser, null, "word_begin", true);
                    current.isWordEnd = XmlUtility.getAttributeBooleanValue(xmlPullParser, null, "word_end", false);
                    current.isAppendSpace = XmlUtility.getAttributeBooleanValue(xmlPullParser, null, "append_space", false);
                    current.getFullStyle = XmlUtility.getAttributeCharValue(xmlPullParser, null, "full_style", c);
                    mTraits.put((int) c, current);
                }
                else if (xmlPullParser.getName().equals("replace"))
                {
                    // The first attribute is the replace code. A code of 0, or one outside 0x10300
                    // to 0x10304, throws. Otherwise the first char of the second attribute goes
                    // into that slot; for example, 0x10302 writes slot 2.
                    int replaceChar = XmlUtility.getAttributeIntValue(xmlPullParser, 0, 0);
                    if (replaceChar == 0) //Bad replace
                        throw (new Exception("Bad char traits"));

                    char replaceVal = xmlPullParser.getAttributeValue(1).charAt(0);

                    if (replaceChar >= 0x10305 || replaceChar < 0x10300)
                        throw (new Exception("Bad char traits"));

                    // Writes into the table of the most recent char element, so a replace must
                    // follow a char element.
                    current.replaceChar[ replaceChar - 0x10300 ] = replaceVal ;
                }
            }
        }
    }
}
