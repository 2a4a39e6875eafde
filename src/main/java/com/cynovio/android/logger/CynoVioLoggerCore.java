/*
 * Builds or reuses the logger for an app key and adds the stored user fields to each log before
 * passing it on. Handled exceptions become ERROR logs of type HANDLED. Crashes caught by the Java
 * and native reporters become fatal CRASH logs, and their sender blocks for up to five seconds.
 * The wait works through crashesInFlight: sendCrash registers a latch under the log's transaction
 * id, and the Outcomes listener counts it down when the logger reports that log sent, filtered or
 * failed, then passes the outcome on to the app's listener.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.crash.CrashDataAdapter;
import com.cynovio.android.crash.CrashLog;
import com.cynovio.android.crash.CrashLogSender;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.crash.FatalExceptionLog;
import com.cynovio.android.crash.JavaCrashReporter;
import com.cynovio.android.crash.ThrowableConverter;
import com.cynovio.android.crash.ndk.NativeCrashReporter;
import com.cynovio.android.crash.session.PreferenceSessionProvider;
import com.cynovio.android.crash.session.SessionProvider;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What {@link CynoVioLogger} stands on: the logger of the app key, with the settings from the
 * settings API, the user fields every log carries, and the Java and native crash reporters.
 */
final class CynoVioLoggerCore {

    private static final String CRASH_LOG_TYPE = "CRASH";
    private static final String HANDLED_LOG_TYPE = "HANDLED";
    /** A crash ends the process: its log is given this long to leave first. */
    private static final long CRASH_SEND_TIMEOUT_MS = 5000;

    private final Logger logger;
    private final ThrowableConverter converter = new ThrowableConverter();
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> crashesInFlight = new ConcurrentHashMap<>();
    private volatile CynoVioLoggerListener listener;
    private volatile CrashDataAdapter crashDataAdapter;
    private SessionProvider sessionProvider;

    CynoVioLoggerCore(Context context, String appKey, ServiceZone serviceZone, boolean crashReporterEnabled) {
        LoggerManager manager = LoggerManager.getInstance();
        // A logger already made for the key is reused, so the zone and settings given here take
        // effect only when the key is first seen. A null result is what the constructor treats as
        // a malformed collector URL.
        logger = manager.hasLogger(appKey) ? manager.getLogger(appKey) : manager.newLogger(context,
                new LoggerConfiguration.Builder()
                        .setAppKey(appKey)
                        .setServiceZone(serviceZone)
                        .setSettings(new ConsoleSettings())
                        .build());
        if (logger == null) {
            throw new IllegalStateException("The log collector's URL is malformed.");
        }
        // Set before the crash reporters start, because sendCrash only stops waiting when an
        // outcome arrives through this listener.
        logger.setLoggerListener(new Outcomes());
        if (crashReporterEnabled) {
            startCrashReporters(context);
        }
    }

    private void startCrashReporters(Context context) {
        ActivityLifecycleTracker.initialize(context);
        PreferenceSessionProvider sessions = new PreferenceSessionProvider(context);
        sessions.start();
        // Set before either reporter starts, because sendCrash reads the session provider with no
        // null check.
        sessionProvider = sessions;
        // Both reporters share this one sender, so Java and native crashes take the same path and
        // the same wait.
        CrashLogSender sender = this::sendCrash;
        JavaCrashReporter.create(converter, sender).start();
        NativeCrashReporter.newDefaultReporter(context, sender).start();
    }

    void log(LogEntry entry) {
        // Only fields the entry lacks are filled in, so a field set on the entry beats a stored
        // one. Example: stored {screen=home} and entry {screen=cart} sends cart; an entry without
        // screen gets home.
        for (Map.Entry<String, Object> field : userFields.entrySet()) {
            if (entry.getUserField(field.getKey()) == null) {
                entry.setUserField(field.getKey(), field.getValue());
            }
        }
        logger.log(entry);
    }

    void report(ExceptionLog log) {
        log(log);
    }

    /**
     * When the crash reporters were never started, sessionProvider is null and the handled log
     * carries no session id.
     */
    void report(String message, Throwable throwable, Map<String, Object> userField) {
        report(new ExceptionLog.Builder()
                .setLogType(HANDLED_LOG_TYPE)
                .setLogLevel(LogLevel.ERROR)
                .setLogMessage(message)
                .setCrashStyle("android-java")
                .setCrashSymbolMethod("proguard")
                .setCrashDumpData(converter.convert(throwable))
                .setSessionId(sessionProvider == null ? null : sessionProvider.getSessionId())
                .setUserFields(userField)
                .build());
    }

    void setCrashDataAdapter(CrashDataAdapter adapter) {
        crashDataAdapter = adapter;
    }

    void setLoggerListener(CynoVioLoggerListener listener) {
        this.listener = listener;
    }

    /** A null value takes the field away. */
    void setUserField(String key, Object value) {
        // A ConcurrentHashMap cannot hold null values, so null is turned into removal instead of a
        // put.
        if (value == null) {
            userFields.remove(key);
        } else {
            userFields.put(key, value);
        }
    }

    /** Sends the crash as a fatal log, and waits until it has been sent or has failed. */
    private void sendCrash(CrashLog crash) {
        // The field is read once, so the null check and the getUserFields call use the same
        // adapter even if another thread replaces it meanwhile.
        CrashDataAdapter adapter = crashDataAdapter;
        FatalExceptionLog log = new FatalExceptionLog.Builder()
                .setLogType(CRASH_LOG_TYPE)
                .setLogMessage(crash.getLogMessage())
                .setCrashStyle(crash.getCrashStyle())
                .setCrashSymbolMethod(crash.getCrashSymbolMethod())
                .setCrashDumpData(crash.getCrashDumpData())
                .setTransactionId(UUID.randomUUID().toString())
                .setSessionId(sessionProvider.getSessionId())
                .setUserFields(adapter == null ? null : adapter.getUserFields())
                .build();
        // The latch is registered before report is called. The outcome can arrive on the logger's
        // thread before report returns, and a latch added afterwards would miss the count-down and
        // wait out the full timeout.
        CountDownLatch done = new CountDownLatch(1);
        crashesInFlight.put(log.getTransactionId(), done);
        try {
            report(log);
            // The boolean from await is ignored. After five seconds the crash path goes on whether
            // or not the log has left.
            done.await(CRASH_SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up the crashing thread still sees
            // it.
            Thread.currentThread().interrupt();
        } finally {
            // The latch is removed on every path, so a late outcome for this id finds no latch and
            // does nothing.
            crashesInFlight.remove(log.getTransactionId());
        }
    }

    /**
     * Only crash logs still waiting have a latch under their transaction id. For every other log
     * this lookup finds nothing and has no effect.
     */
    private void finished(LogEntry log) {
        CountDownLatch done = crashesInFlight.get(log.getTransactionId());
        if (done != null) {
            done.countDown();
        }
    }

    /**
     * Each callback reads the listener field once into a local, so a listener replaced during the
     * call is not used halfway through.
     */
    private class Outcomes implements CynoVioLoggerListener {
        @Override
        public void onSuccess(LogEntry log) {
            finished(log);
            CynoVioLoggerListener current = listener;
            if (current != null) current.onSuccess(log);
        }

        @Override
        public void onFilter(LogEntry log, LogFilter filter) {
            finished(log);
            CynoVioLoggerListener current = listener;
            if (current != null) current.onFilter(log, filter);
        }

        @Override
        public void onSave(LogEntry log) {
            // There is no finished call here: a queued log is not settled yet, so a crash waiting
            // on it keeps waiting.
            CynoVioLoggerListener current = listener;
            if (current != null) current.onSave(log);
        }

        @Override
        public void onError(LogEntry log, Exception exception) {
            finished(log);
            CynoVioLoggerListener current = listener;
            if (current != null) current.onError(log, exception);
        }
    }
}
