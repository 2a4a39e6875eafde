/*
 * Queues batches of logs and posts them one at a time from a daemon thread named after the
 * project. Before each request, every log in the batch is stamped with one shared send time and
 * its index in the batch. If the request throws or the response is unsuccessful, the whole batch
 * is reported failed. Otherwise the results are matched to logs by position: each log with a
 * failing result is reported on its own, and the rest are reported sent together.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingRequest;
import com.cynovio.android.logger.api.LoggingResponse;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.api.LoggingService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Posts batches of logs to the collector, one batch at a time on its own thread. The collector's
 * answer has one result per log, in the order sent.
 */
class LogSender {

    private static final int QUEUE_CAPACITY = 100;

    private final URL url;
    private final String projectName;
    private final LoggingService service = LoggingService.newInstance();
    private final BlockingQueue<List<LogData>> queue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
    private volatile SenderListener listener;
    private Thread thread;

    LogSender(Context context, URL url, String projectName) {
        this.url = url;
        this.projectName = projectName;
    }

    void setListener(SenderListener listener) {
        this.listener = listener;
    }

    synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, "LogSender-" + projectName);
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Queues the batch, waiting while the queue is full. */
    void send(List<LogData> logs) throws InterruptedException {
        // Told before the batch is queued, so it comes before what becomes of the batch.
        SenderListener current = listener;
        if (current != null) {
            current.onReceived(logs);
        }
        // put blocks the calling thread while 100 batches are already waiting.
        queue.put(logs);
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // A batch under way when stop interrupts is finished first. The loop ends at the
                // next take or at the interrupt check.
                deliver(queue.take());
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void deliver(List<LogData> logs) {
        // One timestamp for the whole batch, so every log in a request carries the same send time.
        long sendTime = System.currentTimeMillis();
        for (int i = 0; i < logs.size(); i++) {
            logs.get(i).setSendTime(sendTime);
            // The index is the log's position in the request. Example: in a batch of three, the
            // logs get 0, 1 and 2, matching the order of the collector's results.
            logs.get(i).put(LogData.BULK_INDEX, i);
        }
        SenderListener current = listener;
        try {
            LoggingResponse response = service.send(LoggingRequest.of(url).addAllData(logs).build());
            if (!response.isSuccessful()) {
                throw new LoggingException(response.getResultCode(), response.getResultMessage());
            }
            List<LoggingResult> results = response.getResultList();
            List<LogData> sent = new ArrayList<>();
            for (int i = 0; i < logs.size(); i++) {
                // A log with no result, because the result list is shorter, is counted as sent.
                // Example: three logs and two successful results leaves all three in sent.
                LoggingResult result = i < results.size() ? results.get(i) : null;
                if (result == null || result.isSuccess()) {
                    sent.add(logs.get(i));
                } else if (current != null) {
                    // Each failed log is reported separately, before the successful ones are
                    // reported together.
                    current.onSendFailed(List.of(logs.get(i)), new LoggingException(result.getCode(), result.getMessage()));
                }
            }
            if (current != null && !sent.isEmpty()) {
                current.onSent(sent);
            }
        } catch (LoggingException e) {
            // Both a LoggingException thrown by service.send and the one raised for an
            // unsuccessful response land here. In either case every log of the batch is reported
            // failed at once.
            if (current != null) {
                current.onSendFailed(logs, e);
            }
        }
    }

    interface SenderListener {
        void onSent(List<LogData> logs);

        void onSendFailed(List<LogData> logs, Exception e);

        void onReceived(List<LogData> logs);
    }
}
