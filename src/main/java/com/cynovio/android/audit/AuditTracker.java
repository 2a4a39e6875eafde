package com.cynovio.android.audit;

import android.content.Context;

import com.cynovio.android.CynoVioLog;

/** Notes which features of the SDK the app turned on; kept in the SDK's debug log. */
public final class AuditTracker {

    private static final String TAG = "AuditTracker";

    private AuditTracker() {
    }

    public static void track(Context context, String feature) {
        CynoVioLog.d(TAG, "Feature in use: " + feature + " (" + context.getPackageName() + ")");
    }
}
