package com.cynovio.android.logger;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Logger API for creating Logger instances.
 */
public final class LoggerManager {

    private static final String TAG = "LoggerManager";
    /**
     * Keyed by appKey. An entry is added only after its logger has started.
     */
    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private LoggerManager() {
    }

    /**
     * Returns the shared {@link LoggerManager} instance.
     *
     * @return The shared {@link LoggerManager} instance.
     */
    public static LoggerManager getInstance() {
        // Holder idiom: the instance is created on first call, and JVM class initialization makes
        // that thread-safe.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the logger instance corresponding to the appKey.
     *
     * @param appKey The AppKey issued for each project of NHN Cloud.
     * @return {@link Logger} instance.
     * @throws IllegalStateException    If {@link Logger} object matching the appKey is null.
     */
    public synchronized Logger getLogger(String appKey) {
        // Callers can check hasLogger first to avoid this exception.
        Logger logger = loggers.get(appKey);
        if (logger == null) {
            throw new IllegalStateException("Logger instance is null.");
        }
        return logger;
    }

    /**
     * Returns whether logger is available for the given appKey.
     *
     * @param appKey The AppKey issued for each project of NHN Cloud.
     * @return {@code true} if logger exists at Logger manager. Otherwise {@code false}
     */
    public synchronized boolean hasLogger(String appKey) {
        return loggers.containsKey(appKey);
    }

    /**
     * Returns the newly created logger instance. There can be only one logger with the given appKey.
     * If a logger instance is already created for the same appKey, {@link IllegalStateException} occurs.
     *
     * @param context       Context object.
     * @param configuration Logger configuration.
     * @return The newly created {@link Logger} instance, or {@code null} if the logger URL is malformed.
     * @throws IllegalStateException    If a logger instance is already created for the same configuration.
     * @see LoggerConfiguration
     */
    public synchronized Logger newLogger(Context context, LoggerConfiguration configuration) {
        String appKey = configuration.getAppKey();
        Logger logger = null;

        // The check and the insert run under this object's lock, so two concurrent calls for one
        // appKey cannot both create a logger.
        if (loggers.containsKey(appKey)) {
            throw new IllegalStateException("There is already a Logger instance for '" + appKey + "'. " +
                    "You can use the LoggerManager.getInstance().getLogger() method to get an instance of an already created Logger.");
        }

        try {
            LoggerImpl loggerImpl = new LoggerImpl(context, configuration);
            loggerImpl.start();
            logger = loggerImpl;
            loggers.put(appKey, logger);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return logger;
    }

    /**
     * Instance holder.
     */
    private static class InstanceHolder {
        private static final LoggerManager INSTANCE = new LoggerManager();
    }
}
