/*
 * Plain JUnit checks, without Robolectric, of three engine rules: the multitap timing window, the
 * input modes each keyboard subtype allows, and click listener dispatch on a candidate item and a
 * hint listener.
 */
package com.daltedex.smartinput.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.daltedex.smartinput.ui.control.Button;

import org.junit.Test;

public class EngineRulesTest {

    @Test
    public void multitapCycleLastsTheIntervalUntilStopped() {
        MultitapTimer t = new MultitapTimer();
        assertFalse(t.isInMultitapInterval(100, 800));
        t.activeNewTimer(1000);
        assertTrue(t.isInMultitapInterval(1500, 800));
        assertFalse(t.isInMultitapInterval(1900, 800));
        // Keys built without an interval give 0: the 800 ms default applies.
        assertTrue(t.isInMultitapInterval(1700, 0));
        assertFalse(t.isInMultitapInterval(1800, 0));
        // Moving the base to 1900 puts 2600 (700 later) back inside; after stop, no time is
        // inside.
        t.updateBaseTime(1900);
        assertTrue(t.isInMultitapInterval(2600, 800));
        t.stop();
        assertFalse(t.isInMultitapInterval(2600, 800));
    }

    @Test
    public void languageKeyboardModesFollowTheSubtype() {
        // Subtype 0 is neither of the named subtypes, so every mode must report false.
        RemoteSurface s = new RemoteSurface();
        s.setSubType(ISurface.SURFACE_SUBTYPE_QWERTY);
        assertTrue(s.supportPredictMode() && s.supportPreciseMode());
        assertFalse(s.supportMultiTapMode());
        s.setSubType(ISurface.SURFACE_SUBTYPE_T9);
        assertTrue(s.supportMultiTapMode() && s.supportFuzzyMode() && s.supportPredictMode());
        s.setSubType(0);
        assertFalse(s.supportPredictMode() || s.supportPreciseMode() || s.supportMultiTapMode());
    }

    @Test
    public void clicksReachTheListenersTheyAreGiven() {
        // A one-slot array lets the anonymous listener write the result back.
        final Object[] seen = { "not clicked" };
        SimpleCandidateItem symbol = new SimpleCandidateItem("@");
        // Without a listener, performClick returns false.
        assertFalse(symbol.performClick());
        symbol.setViewOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seen[0] = v;
            }
        });
        assertTrue(symbol.isClickable() && symbol.performClick());
        // The listener receives null as its view.
        assertTrue(seen[0] == null);

        // Button fires a slot 9 listener through onClick; a hint listener's onClick runs onHint.
        final int[] hints = { 0 };
        Button.OnBihuaHintListener hint = new Button.OnBihuaHintListener() {
            public View.OnClickListener onHint(View v) {
                hints[0]++;
                return null;
            }
        };
        // Calling onClick on a hint listener must run onHint exactly once.
        hint.onClick(null);
        assertTrue(hints[0] == 1);
    }
}
