/*
 * Walks the English and pinyin soft keyboards through their three layout subtypes in the running
 * IME and checks each surface shown against the XML that defines it. The test switches language
 * and subtype through Engine, then checkKeys reads the surface's configuration parser to its end
 * and looks up every key element's id on screen through ImeHost.key.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ISurface;
import com.daltedex.smartinput.ui.control.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutsTest {
    /**
     * The IME's input view shows the qwerty, phone pad and T+ keyboards of English and of pinyin,
     * each from its own layout (the shift key is English's, the separator pinyin's), and every key
     * its surface XML names is on screen with a click handler.
     */
    @Test
    public void everyKeyboardOfBothLanguagesShowsItsKeysWithHandlers() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        Engine engine = Engine.getInst();
        for (String lang : new String[] {AllLanguagePacks.LANG_ENGLISH_ID, AllLanguagePacks.LANG_PINYIN_ID}) {
            // The language is changed only when it is not already the loaded one.
            if (!engine.getLanguage().getId().equals(lang)) {
                assertTrue(engine.ChangeSoftKeyboardLanguage(lang));
            }
            assertEquals(3, engine.getLanguage().getKeyboardIDs().length);
            boolean pinyin = lang.equals(AllLanguagePacks.LANG_PINYIN_ID);
            for (int subtype = 1; subtype <= 3; subtype++) {
                engine.changeLayoutSubtype(subtype, 0);
                // Idling lets the new surface lay out before its keys are looked up and isShown is
                // checked.
                host.idle();
                ISurface keyboard = engine.getCurrentSurface();
                assertEquals(subtype, keyboard.getSubType());
                assertEquals(pinyin, host.key("Seperator") != null);
                assertEquals(!pinyin, host.key("CapsLock") != null);
                // The more-than-ten check keeps a parser that yields no key elements from passing
                // the loop without checking anything.
                assertTrue(checkKeys(host, keyboard.getConfiguration()) > 10);
            }
        }
    }

    /**
     * The parser is read forward to END_DOCUMENT, so each configuration can be checked only once.
     */
    private static int checkKeys(ImeHost host, XmlPullParser p) throws Exception {
        int keys = 0;
        for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && p.getName().equals("key")) {
                // Ids have the form @id/name, and the prefix is cut: @id/CapsLock becomes
                // CapsLock, the name ImeHost.key takes.
                String name = p.getAttributeValue(null, "id").substring("@id/".length());
                View v = host.key(name);
                assertNotNull(name, v);
                assertTrue(name, v.isShown());
                assertNotNull(name, ((Button) v).getListener(Button.STYLE_CLICK));
                keys++;
            }
        }
        return keys;
    }
}
