package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.audit.AuditTracker;
import com.cynovio.android.crash.CrashDataAdapter;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.logger.api.SettingsLog;

import java.util.Map;

/**
 * The Logger module using instance. If you want to use logger module simply, use this class.
 */
public final class CynoVioLogger {

    private static final String TAG = "CynoVioLogger";

    /**
     * Set only by initialize and never reset. Guarded by the class lock shared with getLoggerCore.
     */
    private static CynoVioLoggerCore loggerCore;
    private static boolean initialized = false;

    private CynoVioLogger() {
    }

    /**
     * Registers log messages with {@link LogLevel#DEBUG} level.
     *
     * @param message {@link String} message to register.
     */
    public static void debug(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    /**
     * Registers log messages and User field with {@link LogLevel#DEBUG} level.
     *
     * @param message   {@link String} message to register.
     * @param userField User field.
     */
    public static void debug(String message, Map<String, Object> userField) {
        log(LogLevel.DEBUG, message, userField);
    }

    /**
     * Registers log messages with {@link LogLevel#DEBUG} level.
     * Format and parameter arguments to the given message.
     *
     * @param format  message format
     * @param objects parameter arguments
     */
    public static void debug(String format, Object... objects) {
        // A call with a message and a Map binds to the Map overload, not this one. A bad format
        // throws IllegalFormatException from String.format before anything is logged.
        log(LogLevel.DEBUG, String.format(format, objects), null);
    }

    /**
     * Registers log messages with {@link LogLevel#ERROR} level.
     *
     * @param message {@link String} message to register.
     */
    public static void error(String message) {
        log(LogLevel.ERROR, message, null);
    }

    /**
     * Registers log messages and User field with {@link LogLevel#ERROR} level.
     *
     * @param message   {@link String} message to register.
     * @param userField User field.
     */
    public static void error(String message, Map<String, Object> userField) {
        log(LogLevel.ERROR, message, userField);
    }

    /**
     * Registers log messages with {@link LogLevel#ERROR} level.
     * Format and parameter arguments to the given message.
     *
     * @param format  message format
     * @param objects parameter arguments
     */
    public static void error(String format, Object... objects) {
        log(LogLevel.ERROR, String.format(format, objects), null);
    }

    /**
     * Registers log messages with {@link LogLevel#FATAL} level.
     *
     * @param message {@link String} message to register.
     */
    public static void fatal(String message) {
        log(LogLevel.FATAL, message, null);
    }

    /**
     * Registers log messages and User field with {@link LogLevel#FATAL} level.
     *
     * @param message   {@link String} message to register.
     * @param userField User field.
     */
    public static void fatal(String message, Map<String, Object> userField) {
        log(LogLevel.FATAL, message, userField);
    }

    /**
     * Registers log messages with {@link LogLevel#FATAL} level.
     * Format and parameter arguments to the given message.
     *
     * @param format  message format
     * @param objects parameter arguments
     */
    public static void fatal(String format, Object... objects) {
        log(LogLevel.FATAL, String.format(format, objects), null);
    }

    /**
     * Registers log messages with {@link LogLevel#INFO} level.
     *
     * @param message {@link String} message to register.
     */
    public static void info(String message) {
        log(LogLevel.INFO, message, null);
    }

    /**
     * Registers log messages and User field with {@link LogLevel#INFO} level.
     *
     * @param message   {@link String} message to register.
     * @param userField User field.
     */
    public static void info(String message, Map<String, Object> userField) {
        log(LogLevel.INFO, message, userField);
    }

    /**
     * Registers log messages with {@link LogLevel#INFO} level.
     * Format and parameter arguments to the given message.
     *
     * @param format  message format
     * @param objects parameter arguments
     */
    public static void info(String format, Object... objects) {
        log(LogLevel.INFO, String.format(format, objects), null);
    }

    /**
     * Initialize NHN Cloud Logger.
     *
     * @param configuration NHN Cloud Logger configuration.
     */
    public synchronized static void initialize(CynoVioLoggerConfiguration configuration) {
        // The SDK must be initialized first, since its debug flag and application context are read
        // below.
        if (!CynoVioSdk.isInitialized()) {
            throw new IllegalStateException("You must initialize the NHN Cloud SDK by calling CynoVioSdk.initialize(Context).");
        }

        // A second call only warns. The first configuration stays in effect and the new one is
        // ignored.
        if (initialized) {
            CynoVioLog.w(TAG, "CynoVioLogger has already been initialized.");
            return;
        }

        if (CynoVioSdk.isDebugMode()) {
            SettingsLog.setEnabled(true);
        }

        // If creating the core throws, initialized stays false and initialize may be called again.
        loggerCore = createLoggerCore(configuration);
        initialized = true;

        // Reached only on the first successful initialization.
        AuditTracker.track(CynoVioSdk.getApplicationContext(), "l&c");
    }

    /**
     * Returns whether the initialization of the CynoVioLogger has finished or not.
     *
     * @return {@code true} If it has initialized, otherwise {@code false}.
     * @see #initialize(CynoVioLoggerConfiguration)
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * Logs the log data.
     *
     * @param logEntry Log data to send to the server.
     */
    public static void log(LogEntry logEntry) {
        // Throws IllegalStateException until initialize has run.
        getLoggerCore().log(logEntry);
    }

    private synchronized static CynoVioLoggerCore getLoggerCore() {
        // Synchronized on the class like initialize, so a core assigned there is seen here.
        if (loggerCore == null) {
            throw new IllegalStateException(
                    "You must initialize the CynoVioLogger by calling CynoVioLogger.initialize(CynoVioLoggerConfiguration).");
        }
        return loggerCore;
    }

    private static CynoVioLoggerCore createLoggerCore(CynoVioLoggerConfiguration configuration) {
        final Context context = CynoVioSdk.getApplicationContext();

        // The crash reporter flag is passed through as configured; it is on unless the builder
        // turned it off.
        return new CynoVioLoggerCore(
                context,
                configuration.getAppKey(),
                configuration.getServiceZone(),
                configuration.isEnabledCrashReporter());
    }

    /**
     * Registers log messages with the specified level.
     *
     * @param logLevel Log level.
     * @param message  {@link String} log message to register.
     * @param userField User field.
     */
    private static void log(LogLevel logLevel, String message, Map<String, Object> userField) {
        // A null message keeps the builder's empty message, and a null userField is ignored. The
        // type is always "NORMAL", whatever the level.
        LogEntry logEntry = LogEntry.newBuilder()
                .setLogLevel(logLevel)
                .setLogType("NORMAL")
                .setLogMessage(message)
                .setUserFields(userField)
                .build();
        CynoVioLogger.log(logEntry);
    }

    /**
     * Reports log messages and exceptions.
     *
     * @param log The log object to report.
     * @see ExceptionLog
     */
    public static void report(ExceptionLog log) {
        getLoggerCore().report(log);
    }

    /**
     * Reports log messages and exceptions.
     *
     * @param message   {@link String} message to send to server.
     * @param throwable {@link Throwable} object.
     */
    public static void report(String message, Throwable throwable) {
        report(message, throwable, null);
    }

    /**
     * Reports log messages and exceptions.
     *
     * @param message   {@link String} message to send to server.
     * @param throwable {@link Throwable} object.
     * @param userField User field.
     */
    public static void report(String message, Throwable throwable, Map<String, Object> userField) {
        getLoggerCore().report(message, throwable, userField);
    }

    /**
     * You can change the content of crash log.
     *
     * @param adapter The adapter to add data to the crash log.
     */
    public static void setCrashDataAdapter(CrashDataAdapter adapter) {
        // Like every call into the core, throws IllegalStateException before initialize.
        getLoggerCore().setCrashDataAdapter(adapter);
    }

    /**
     * Sets listener which is notified of the transmission status of logs.
     *
     * @param listener Listener for log event callback.
     */
    public static void setLoggerListener(CynoVioLoggerListener listener) {
        getLoggerCore().setLoggerListener(listener);
    }

    /**
     * Adds a pair of key and value to user fields.
     *
     * @param key   The field key to add.
     * @param value The field data to add.
     */
    public static void setUserField(String key, Object value) {
        getLoggerCore().setUserField(key, value);
    }

    /**
     * Registers log messages with {@link LogLevel#WARN} level.
     *
     * @param message {@link String} message to register.
     */
    public static void warn(String message) {
        log(LogLevel.WARN, message, null);
    }

    /**
     * Registers log messages and User field with {@link LogLevel#WARN} level.
     *
     * @param message   {@link String} message to register.
     * @param userField User field.
     */
    public static void warn(String message, Map<String, Object> userField) {
        log(LogLevel.WARN, message, userField);
    }

    /**
     * Registers log messages with {@link LogLevel#WARN} level.
     * Format and parameter arguments to the given message.
     *
     * @param format  message format
     * @param objects parameter arguments
     */
    public static void warn(String format, Object... objects) {
        log(LogLevel.WARN, String.format(format, objects), null);
    }

}
