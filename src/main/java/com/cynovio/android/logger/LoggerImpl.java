/*
 * Adapts LogEntry objects to the core logger and maps its outcomes back to the entries. Each entry
 * is copied into a LogData, with its user fields nested under one key. The entry is kept in
 * pending by transaction id until the core reports it sent, filtered or failed; that report
 * removes it and passes the entry to the listener. A save only notifies, and the entry stays
 * pending. start fetches the settings on its own thread before the core starts, so logs given in
 * the meantime wait in the queue and meet the filters the settings add.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cynovio.android.logger.api.SettingsApi;
import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsResult;
import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A logger over {@link CoreLogger}. The collector is the manifest's base URL when one is set
 * (meta-data {@link #COLLECTOR_URL_META_DATA}), else the host of the configured environment and
 * zone. With {@link ConsoleSettings} the settings API is asked first, and its filters apply.
 */
class LoggerImpl implements Logger {

    private static final String TAG = "LoggerImpl";
    /** Manifest meta-data: the log collector's base URL, which also serves the logger settings. */
    static final String COLLECTOR_URL_META_DATA = "com.cynovio.android.logger.CollectorUrl";
    /** User fields travel under this key; the request puts them at the top level of the log. */
    private static final String USER_FIELDS = "_userFields";

    private final LoggerConfiguration configuration;
    private final String baseUrl;
    private final CoreLogger coreLogger;
    /** Logs not yet sent, failed or filtered, by transaction id. */
    private final Map<String, LogEntry> pending = new ConcurrentHashMap<>();
    private volatile CynoVioLoggerListener listener;

    LoggerImpl(Context context, LoggerConfiguration configuration) throws MalformedURLException {
        this.configuration = configuration;
        // When the manifest has no collector URL this is null, and the core logger is built from
        // the configured environment and zone instead.
        this.baseUrl = collectorUrl(context);
        String appKey = configuration.getAppKey();
        String version = appVersion(context);
        coreLogger = baseUrl != null
                ? new CoreLogger(context, baseUrl, ApiVersion.V2, appKey, version)
                : new CoreLogger(context, configuration.getCloudEnvironment(), configuration.getServiceZone(), ApiVersion.V2, appKey, version);
        coreLogger.setListener(new Outcomes());
    }

    /** Logs given before the settings have come wait in the queue, and are filtered by them. */
    void start() {
        Thread starter = new Thread(() -> {
            if (configuration.getSettings() instanceof ConsoleSettings) {
                applySettings();
            }
            // The core starts even when fetching the settings failed; logs then go out with no
            // filters.
            coreLogger.start();
        }, "LoggerStart");
        starter.setDaemon(true);
        starter.start();
    }

    @Override
    public void log(LogEntry entry) {
        LogData data = new LogData();
        data.putAll(entry.getAllData());
        if (entry.getUserFields() != null) {
            data.put(USER_FIELDS, entry.getUserFields());
        }
        // The entry is stored before it is handed to the core, so an outcome reported at any point
        // afterwards finds it. A second entry with the same transaction id replaces the first. The
        // first outcome then removes and reports the second entry, and the later outcome finds
        // nothing.
        pending.put(entry.getTransactionId(), entry);
        coreLogger.log(data);
    }

    @Override
    public void setLoggerListener(CynoVioLoggerListener listener) {
        this.listener = listener;
    }

    private void applySettings() {
        try {
            // The leading slash makes the path absolute. Any path in the base URL is therefore
            // dropped, and only its scheme, host and port are kept, followed by
            // /V2/<appKey>/logsconf.
            SettingsResult settings = baseUrl != null
                    ? SettingsApi.getSettings(new URL(new URL(baseUrl), "/" + ApiVersion.V2.name() + "/" + configuration.getAppKey() + "/logsconf"))
                    : SettingsApi.getSettings(ApiVersion.V2, configuration.getServiceZone(), configuration.getAppKey());
            if (!settings.isSuccessful()) {
                throw new SettingsException("status " + settings.getStatus());
            }
            if (!settings.isLogEnabled()) {
                // This filter matches every log. Since filters are tried in the order added and
                // this one comes first, it drops everything before the others are reached.
                coreLogger.addFilter(log -> true);
            }
            SettingsResult.LevelFilter levelFilter = settings.getLevelFilter();
            if (levelFilter.isEnabled()) {
                coreLogger.addFilter(new LogLevelFilter(levelFilter.getLogLevel()));
            }
            SettingsResult.TypeFilter typeFilter = settings.getTypeFilter();
            if (typeFilter.isEnabled()) {
                coreLogger.addFilter(new LogTypeFilter(typeFilter.getLogTypes()));
            }
            SettingsResult.DuplicateFilter duplicateFilter = settings.getDuplicateFilter();
            if (duplicateFilter.isEnabled()) {
                coreLogger.addFilter(new DuplicateLogFilter(duplicateFilter.getExpiredTime()));
            }
        } catch (SettingsException | JSONException | MalformedURLException e) {
            // A failure partway through leaves the filters added before it in place. For example,
            // a JSON error on the type filter keeps an already-added level filter.
            InternalLogger.warn(TAG, "No logger settings, so no filters: " + e);
        }
    }

    private static String collectorUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares no meta-data at all.
            return metaData == null ? null : metaData.getString(COLLECTOR_URL_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An app whose package info cannot be found reports an empty version.
            return "";
        }
    }

    private class Outcomes implements CoreLogger.Listener {
        @Override
        public void onLog(LogData log) {
            LogEntry entry = pending.get(log.getTransactionId());
            CynoVioLoggerListener current = listener;
            // A save leaves the entry in pending, because its final outcome is still to come.
            if (entry != null && current != null) current.onSave(entry);
        }

        @Override
        public void onLogFiltered(LogData log, LogFilter filter) {
            LogEntry entry = pending.remove(log.getTransactionId());
            CynoVioLoggerListener current = listener;
            if (entry != null && current != null) current.onFilter(entry, filter);
        }

        @Override
        public void onLogError(LogData log, Exception e) {
            LogEntry entry = pending.remove(log.getTransactionId());
            CynoVioLoggerListener current = listener;
            if (entry != null && current != null) current.onError(entry, e);
        }

        @Override
        public void onLogSent(LogData log) {
            LogEntry entry = pending.remove(log.getTransactionId());
            CynoVioLoggerListener current = listener;
            if (entry != null && current != null) current.onSuccess(entry);
        }
    }
}
