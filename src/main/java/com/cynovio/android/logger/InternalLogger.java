package com.cynovio.android.logger;

import com.cynovio.android.CynoVioLog;

/** The logger's own messages about itself. */
final class InternalLogger {

    private InternalLogger() {
    }

    static void warn(String tag, String message) {
        CynoVioLog.w(tag, message);
    }
}
