package com.cynovio.android.logger.api;

import com.cynovio.android.CynoVioLog;

/**
 * Log helper for Settings API.
 */
public class SettingsLog {

    /**
     * Kept separate from ApiLog's flag, so settings output and logging output are enabled
     * independently. It defaults to false.
     */
    private static boolean enabled;

    /**
     * Instantiates a new Log.
     */
    private SettingsLog() {
    }

    /**
     * Sends a debug log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void d(String tag, String message) {
        // When disabled, CynoVioLog is not called at all.
        if (enabled) {
            CynoVioLog.d(tag, message);
        }
    }

    /**
     * Enable logging.
     *
     * @param enabled <code>true</code> if you want to print the log, <code>false</code> otherwise.
     */
    public static void setEnabled(boolean enabled) {
        SettingsLog.enabled = enabled;
    }
}
