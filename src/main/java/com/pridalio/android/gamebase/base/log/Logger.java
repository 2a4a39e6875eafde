/*
 * Process-wide level filter in front of android.util.Log. Each method writes only when the
 * volatile level is at or below its priority, so the default INFO drops v and d but passes i, w
 * and e. Log.VERBOSE passes everything, and a level above Log.ERROR silences all output.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/** The SDK's log: writes what is at or above the log level (android.util.Log priorities). */
public final class Logger {

    private static volatile int logLevel = Log.INFO;

    private Logger() {
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        if (logLevel <= Log.VERBOSE) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if (logLevel <= Log.DEBUG) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (logLevel <= Log.INFO) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (logLevel <= Log.WARN) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (logLevel <= Log.ERROR) Log.e(tag, message, throwable);
    }
}
