/*
 * Checks Usdk's dispatch: setting up the main activity creates the adapters, and callMethod finds
 * an adapter by short or full class name and then a method by name, with or without a string
 * argument. Calls that fit no adapter or no method form return null.
 */
package com.quanovex.usdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.quanovex.plugin.PlatformMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsdkTest {

    @Test
    public void startCreatesTheConfiguredAdaptersAndHandsThemTheActivity() {
        Robolectric.buildActivity(PlatformMainActivity.class).setup();

        assertEquals(Build.MODEL, Usdk.callMethod("AppUtils", "getPhoneModel", null));
        // The "Screen width" log line from AppUtils shows the adapter was handed the activity
        // during setup.
        assertTrue(ShadowLog.getLogsForTag("AppUtils").stream().anyMatch(l -> l.msg.startsWith("Screen width")));
    }

    @Test
    public void engineCallsFindTheAdapterAndTheMethodForm() {
        Robolectric.buildActivity(PlatformMainActivity.class).setup();

        // The fully qualified class name reaches the same adapter as the short name, while an
        // unknown adapter gives null.
        assertEquals(Build.MODEL, Usdk.callMethod("com.quanovex.plugin.AppUtils", "getPhoneModel", null));
        assertNull(Usdk.callMethod("NoSuchAdapter", "getPhoneModel", null));
        // a method without a string parameter is not called with an argument
        assertNull(Usdk.callMethod("AppUtils", "getPhoneModel", "x"));
        Usdk.callMethod("AppUtils", "showShortToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // no argument given, and no method without one: the string form gets ""
        Usdk.callMethod("AppUtils", "showShortToast", null);
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }
}
