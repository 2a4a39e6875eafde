/*
 * Collects logs in a bounded queue and handles them on a daemon thread in batches of up to 100.
 * For each log, the processors' fields are merged in first. Then the filters are tried in the
 * order they were added, and the first one that matches drops the log. Dropped logs are reported
 * grouped by filter, before the remaining logs are reported ready, all on the receiver thread.
 * Processors and filters can be added while it runs, and each log is checked against the lists as
 * they stand when that log is reached.
 */
package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues logs and, on its own thread, takes what is queued as one batch: each log gets the fields
 * of the processors, then the filters drop what they match, and the rest is reported ready.
 */
class LogReceiver {

    private static final int QUEUE_CAPACITY = 1000;
    private static final int MAX_BATCH_SIZE = 100;

    private final BlockingQueue<LogData> queue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
    private final List<LogProcessing.LogProcessor> processors = new CopyOnWriteArrayList<>();
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private volatile ReceiverListener listener;
    private Thread thread;

    void setListener(ReceiverListener listener) {
        this.listener = listener;
    }

    void addProcessor(LogProcessing.LogProcessor processor) {
        processors.add(processor);
    }

    void addFilter(LogFilter filter) {
        filters.add(filter);
    }

    /** False when the queue is full. Logs added before start wait for it. */
    boolean add(LogData log) {
        // offer never blocks. Once 1000 logs are waiting it returns false and the log is not kept;
        // what happens next is up to the caller.
        return queue.offer(log);
    }

    synchronized void start() {
        // A second start is a no-op while a thread is set.
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, "LogReceiver");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stop() {
        if (thread != null) {
            // The interrupt ends a blocked take, or ends the loop after the batch under way. Logs
            // still queued stay there for a later start.
            thread.interrupt();
            thread = null;
        }
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                List<LogData> batch = new ArrayList<>();
                // take blocks until at least one log is queued, then drainTo adds up to 99 more
                // without waiting. Example: 250 queued logs become batches of 100, 100 and 50.
                batch.add(queue.take());
                queue.drainTo(batch, MAX_BATCH_SIZE - 1);
                handle(batch);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void handle(List<LogData> batch) {
        List<LogData> ready = new ArrayList<>();
        Map<LogFilter, List<LogData>> filtered = new LinkedHashMap<>();
        for (LogData log : batch) {
            for (LogProcessing.LogProcessor processor : processors) {
                // All processors run before any filter, so filters can match fields that
                // processors add.
                log.putAll(processor.process(log));
            }
            LogFilter match = null;
            for (LogFilter filter : filters) {
                if (filter.filter(log)) {
                    match = filter;
                    break;
                }
            }
            if (match == null) {
                ready.add(log);
            } else {
                // The LinkedHashMap groups dropped logs by filter, in the order each filter first
                // matched within the batch.
                filtered.computeIfAbsent(match, f -> new ArrayList<>()).add(log);
            }
        }
        ReceiverListener current = listener;
        // With no listener set, the batch is still processed and filtered, but its results are
        // discarded.
        if (current == null) {
            return;
        }
        for (Map.Entry<LogFilter, List<LogData>> entry : filtered.entrySet()) {
            current.onFiltered(entry.getValue(), entry.getKey());
        }
        if (!ready.isEmpty()) {
            current.onReady(ready);
        }
    }

    interface ReceiverListener {
        void onReady(List<LogData> logs);

        void onFiltered(List<LogData> logs, LogFilter filter);
    }
}
