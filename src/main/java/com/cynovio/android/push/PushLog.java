package com.cynovio.android.push;

import android.util.Log;

import com.cynovio.android.CynoVioSdk;

/** The push part's debug log, written only in debug mode. */
public final class PushLog {

    private static final String PREFIX = "CynoVioPush/";

    private PushLog() {
    }

    public static void d(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) Log.d(PREFIX + tag, message);
    }
}
