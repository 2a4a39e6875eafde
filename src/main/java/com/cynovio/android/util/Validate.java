/*
 * Static guard checks that throw instead of returning: IllegalArgumentException for bad arguments
 * and IllegalStateException for a call on the wrong thread. The overloads without a message call
 * the ones with a message, passing a fixed default text, and both thread checks share isUiThread.
 */
package com.cynovio.android.util;

import android.os.Looper;

/** Checks of arguments and threads: a failed check throws. */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
    }

    public static void notNullOrEmpty(String value, String message) {
        if (TextUtil.isEmpty(value)) throw new IllegalArgumentException(message);
    }

    public static void runningOnUiThread() {
        runningOnUiThread("This method should be called from the UI thread");
    }

    public static void runningOnUiThread(String message) {
        if (!isUiThread()) throw new IllegalStateException(message);
    }

    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method should be called from a worker thread");
    }

    public static void runningNotOnUiThread(String message) {
        if (isUiThread()) throw new IllegalStateException(message);
    }

    /**
     * A thread without a looper gets null from myLooper, which never equals the main looper, so
     * such a thread counts as a worker.
     */
    private static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
