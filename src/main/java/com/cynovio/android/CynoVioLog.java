/*
 * Thin wrappers over android.util.Log that put one prefix on every tag; warnings and errors are
 * always written.
 */
package com.cynovio.android;

import android.util.Log;

/** The cloud SDK's log; debug lines only in debug mode. */
public final class CynoVioLog {

    private static final String PREFIX = "CynoVio/";

    private CynoVioLog() {
    }

    public static void d(String tag, String message) {
        // Debug mode is read on each call, so changing it through CynoVioSdk affects the very next
        // line.
        if (CynoVioSdk.isDebugMode()) Log.d(PREFIX + tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(PREFIX + tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }
}
