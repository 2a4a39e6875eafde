/*
 * Passes logging calls through to the cloud SDK's static logger. initialize starts the cloud SDK
 * only when it is not yet started. It then starts the logger with the configuration's app key and
 * crash-reporter flag. log and report turn the caller's string map into an object-typed map before
 * handing it on, and setLoggerListener wraps the listener so that each of its four outcomes is
 * forwarded to it. Every member is static and the class cannot be instantiated.
 */
package com.pridalio.android.gamebase.toastlogger;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.CynoVioLoggerConfiguration;
import com.cynovio.android.logger.CynoVioLoggerListener;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.filter.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.HashMap;
import java.util.Map;

/** Gamebase.Logger's calls, handed to the cloud SDK's logger. */
public final class GamebaseToastLogger {

    private GamebaseToastLogger() {
    }

    public static void initialize(Context context, LoggerConfiguration configuration) {
        // When the cloud SDK already ran, the SDK start is skipped and only the logger is
        // configured.
        if (!CynoVioSdk.isInitialized()) {
            CynoVioSdk.initialize(context);
        }
        CynoVioLogger.initialize(CynoVioLoggerConfiguration.newBuilder(configuration.getAppKey())
                .setEnabledCrashReporter(configuration.isEnableCrashReporter())
                .build());
    }

    public static void setUserField(String name, Object value) {
        CynoVioLogger.setUserField(name, value);
    }

    public static void log(LogLevel level, String message) {
        // The null map passes through copy unchanged.
        log(level, message, null);
    }

    public static void log(LogLevel level, String message, Map<String, String> data) {
        CynoVioLogger.log(LogEntry.newBuilder()
                .setLogLevel(level)
                .setLogMessage(message)
                .setUserFields(copy(data))
                .build());
    }

    public static void setLoggerListener(final LoggerListener listener) {
        // A null listener is passed on as null rather than wrapped, so the wrapper never calls
        // into a missing listener.
        CynoVioLogger.setLoggerListener(listener == null ? null : new CynoVioLoggerListener() {
            @Override
            public void onSuccess(LogEntry log) {
                listener.onSuccess(log);
            }

            @Override
            public void onFilter(LogEntry log, LogFilter filter) {
                listener.onFilter(log, filter);
            }

            @Override
            public void onSave(LogEntry log) {
                listener.onSave(log);
            }

            @Override
            public void onError(LogEntry log, Exception exception) {
                listener.onError(log, exception);
            }
        });
    }

    public static void report(String title, Throwable throwable, Map<String, String> data) {
        CynoVioLogger.report(title, throwable, copy(data));
    }

    /** The cloud logger takes fields of any type. */
    private static Map<String, Object> copy(Map<String, String> data) {
        // The new HashMap holds its own entries, so later changes to the caller's map do not reach
        // the entry; null stays null. For example, {"stage":"3"} becomes a String-to-Object map
        // with that one entry.
        return data == null ? null : new HashMap<>(data);
    }
}
