package com.cynovio.android.crash;

import com.cynovio.android.CynoVioLog;

/**
 * Hears uncaught exceptions as the default uncaught-exception handler. The handler set before it
 * still runs after the listener, so the app ends as it would have.
 */
public class DefaultJavaCrashApi implements JavaCrashApi {

    private static final String TAG = "DefaultJavaCrashApi";

    private volatile Listener listener;
    private boolean installed;

    public DefaultJavaCrashApi() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public synchronized void setListener(Listener listener) {
        this.listener = listener;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                Listener current = this.listener;
                if (current != null) {
                    current.onCrash(throwable);
                }
            } catch (Throwable t) {
                CynoVioLog.e(TAG, "Reporting the crash failed.", t);
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
