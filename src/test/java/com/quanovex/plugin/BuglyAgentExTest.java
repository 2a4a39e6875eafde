/*
 * Checks that the crash-report adapter, called through Usdk, applies the fields from its JSON
 * argument and that its single-field setters then overwrite them. Each round of calls is followed
 * by running the main looper, since the adapter's work shows up only after that.
 */
package com.quanovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.Looper;

import com.quanovex.usdk.sdk.Usdk;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuglyAgentExTest {

    @Test
    public void initCrashReportSetsTheGivenFieldsThenTheSettersChangeThem() {
        Activity activity = Robolectric.buildActivity(PlatformMainActivity.class).setup().get();

        Usdk.callMethod("BuglyAgentEx", "initCrashReport", "{\"DeviceId\":\"dev-1\",\"Channel\":\"store\",\"AppVersion\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();

        // The app id is not in the JSON argument, and an empty AppVersion still leaves a non-empty
        // version behind.
        assertEquals("local-app", CrashReport.getAppID());
        assertEquals("dev-1", CrashReport.getDeviceID(activity));
        assertEquals("store", CrashReport.getAppChannel());
        assertNotEquals("", CrashReport.getAppVer());

        Usdk.callMethod("BuglyAgentEx", "setAppChannel", "other");
        Usdk.callMethod("BuglyAgentEx", "setAppVersion", "2.0");
        Usdk.callMethod("BuglyAgentEx", "setDeviceId", "dev-2");
        // The three setters only take effect once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("other", CrashReport.getAppChannel());
        assertEquals("2.0", CrashReport.getAppVer());
        assertEquals("dev-2", CrashReport.getDeviceID(activity));
    }
}
