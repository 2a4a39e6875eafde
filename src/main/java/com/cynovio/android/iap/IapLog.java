/*
 * Writes to Android's log under a shared tag prefix; debug lines are dropped unless the SDK
 * reports debug mode, while info and error lines always go out.
 */
package com.cynovio.android.iap;

import android.util.Log;

import com.cynovio.android.CynoVioSdk;

/** The in-app purchase part's log; debug lines only in debug mode. */
public final class IapLog {

    private static final String PREFIX = "CynoVioIap/";

    private IapLog() {
    }

    public static void d(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) Log.d(PREFIX + tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(PREFIX + tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }
}
