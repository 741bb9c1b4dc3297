/*
 * Checks that the app runs under its package name and that its R.string ids resolve to the
 * packaged strings, with app_name as the probe.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void packagedResourcesMatchTheCommittedIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.daltedex.smartinput", app.getPackageName());
        assertEquals("SmartInput", app.getString(R.string.app_name));
    }
}
