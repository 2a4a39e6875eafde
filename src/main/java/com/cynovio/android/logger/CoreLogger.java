/*
 * Routes logs from callers through a LogReceiver to a LogSender and reports each log's fate to one
 * optional Listener. log() hands a log to the receiver, which runs its processors and filters;
 * ReceiverCallback forwards ready batches to the sender and filtered batches to the listener.
 * SenderCallback turns sent, failed and received batches into per-log listener calls. Every
 * listener call is queued on one background thread. start() starts the receiver and then the
 * sender, and stop() stops them in the same order.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.api.LoggingUrls;
import com.cynovio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreLogger {

    private static final String TAG = "CoreLogger";

    private static final String DEFAULT_LOG_TYPE = "DEFAULT";
    private static final String DEFAULT_LOG_SOURCE = "cynovio-sdk";

    /**
     * A single worker thread, so listener callbacks run one at a time and in the order the
     * dispatch methods queued them.
     */
    private final ExecutorService executor;
    private final ApiVersion apiVersion;
    private final String projectName;
    private final String projectVersion;

    private final LogReceiver receiver;
    private final LogSender sender;

    /**
     * May stay null; each dispatch loop re-reads it for every log, so a listener set or cleared
     * mid-batch takes effect from the next log.
     */
    private Listener listener;

    /**
     * The URL comes from the cloud environment, zone and API version; if a MalformedURLException
     * is thrown, it happens before the executor thread exists.
     */
    public CoreLogger(Context context, String cloudEnvironment, ServiceZone zone, ApiVersion apiVersion, String projectName, String projectVersion) throws MalformedURLException {
        this(apiVersion, projectName, projectVersion,
                new LogReceiver(),
                new LogSender(context, LoggingUrls.getUrl(cloudEnvironment, zone, apiVersion), projectName));
    }

    /**
     * Same wiring as above, but the URL is built from a caller-supplied base URL and the API
     * version.
     */
    public CoreLogger(Context context, String baseUrl, ApiVersion apiVersion, String projectName, String projectVersion) throws MalformedURLException {
        this(apiVersion, projectName, projectVersion,
                new LogReceiver(),
                new LogSender(context, LoggingUrls.getUrl(baseUrl, apiVersion), projectName));
    }

    private CoreLogger(ApiVersion apiVersion, String projectName, String projectVersion, LogReceiver receiver, LogSender sender) {
        this.apiVersion = apiVersion;
        this.projectName = projectName;
        this.projectVersion = projectVersion;

        this.receiver = receiver;
        // The receiver gets its callback and the default-field processor here, before any
        // processor added later through addProcessor.
        this.receiver.setListener(new ReceiverCallback());
        this.receiver.addProcessor(new DefaultFieldProcessor());

        this.sender = sender;
        this.sender.setListener(new SenderCallback());

        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Used for batches the sender reports through onReceived; the list is read later on the
     * executor thread, not copied here.
     */
    private void dispatchLogs(final List<LogData> logs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onLog(log);
                    }
                }
            }
        });
    }

    private void dispatchLogsWithFilter(final List<LogData> logs, final LogFilter filter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onLogFiltered(log, filter);
                    }
                }
            }
        });
    }

    private void dispatchError(final List<LogData> logs, final Exception e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onLogError(log, e);
                    }
                }
            }
        });
    }

    private void dispatchSent(final List<LogData> logs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onLogSent(log);
                    }
                }
            }
        });
    }

    public void start() {
        receiver.start();
        sender.start();
    }

    public void log(LogData log) {
        // A false return only produces a warning; this method neither retries nor throws.
        if (!receiver.add(log)) {
            InternalLogger.warn(TAG, "Receiver queue is full.");
        }
    }

    public void addFilter(LogFilter filter) {
        receiver.addFilter(filter);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addProcessor(LogProcessing.LogProcessor processor) {
        this.receiver.addProcessor(processor);
    }

    void stop() {
        receiver.stop();
        sender.stop();
    }

    /**
     * Each method is called once per log of a batch, always on the executor thread.
     */
    interface Listener {
        void onLog(LogData log);

        void onLogFiltered(LogData log, LogFilter filter);

        void onLogError(LogData log, Exception e);

        void onLogSent(LogData log);
    }

    // Fills in the default fields that a log does not carry yet.
    private class DefaultFieldProcessor implements LogProcessing.LogProcessor {
        @Override
        public Map<String, Object> process(LogData log) {
            // Holds only the fields to add, so a log that already carries all of them yields an
            // empty map.
            Map<String, Object> values = new HashMap<>();
            if (log.getProjectName() == null) {
                values.put(LogData.PROJECT_NAME, projectName);
            }
            if (log.getProjectVersion() == null) {
                values.put(LogData.PROJECT_VERSION, projectVersion);
            }
            if (log.getLogType() == null) {
                values.put(LogData.LOG_TYPE, DEFAULT_LOG_TYPE);
            }
            if (log.getLogVersion() == null) {
                // Stored by enum name so LogData.getLogVersion can turn it back with valueOf.
                values.put(LogData.LOG_VERSION, apiVersion.name());
            }
            if (log.getLogSource() == null) {
                values.put(LogData.LOG_SOURCE, DEFAULT_LOG_SOURCE);
            }
            // 0 is what LogData.getCreateTime returns for an absent value, so both a missing time
            // and an explicit 0 get the current time.
            if (log.getCreateTime() == 0) {
                values.put(LogData.CREATE_TIME, System.currentTimeMillis());
            }

            String transactionId = log.getTransactionId();
            // A new random UUID is generated only when the log has none, so an id set by the
            // caller is kept.
            if (transactionId == null) {
                transactionId = UUID.randomUUID().toString();
                values.put(LogData.TRANSACTION_ID, transactionId);
            }
            return values;
        }
    }

    private class SenderCallback implements LogSender.SenderListener {
        @Override
        public void onSent(List<LogData> logs) {
            dispatchSent(logs);
        }

        @Override
        public void onSendFailed(List<LogData> logs, Exception e) {
            dispatchError(logs, e);
        }

        @Override
        public void onReceived(List<LogData> logs) {
            dispatchLogs(logs);
        }
    }

    private class ReceiverCallback implements LogReceiver.ReceiverListener {
        @Override
        public void onReady(List<LogData> logs) {
            // An interrupt while handing the batch to the sender is reported as an error for every
            // log in that batch.
            try {
                sender.send(logs);
            } catch (InterruptedException e) {
                dispatchError(logs, e);
            }
        }

        @Override
        public void onFiltered(List<LogData> logs, LogFilter filter) {
            dispatchLogsWithFilter(logs, filter);
        }
    }

}
