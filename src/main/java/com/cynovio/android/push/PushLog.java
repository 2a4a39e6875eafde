package com.cynovio.android.push;

import android.util.Log;

import com.cynovio.android.CynoVioSdk;

/** The push part's log; debug lines only in debug mode. */
public final class PushLog {

    private static final String PREFIX = "CynoVioPush/";

    private PushLog() {
    }

    public static void d(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) Log.d(PREFIX + tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }
}
