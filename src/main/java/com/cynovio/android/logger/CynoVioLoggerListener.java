package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

/** Told what became of each log. Calls come on the logger's own thread. */
public interface CynoVioLoggerListener {

    /** The collector accepted the log. */
    void onSuccess(LogEntry log);

    /** A filter dropped the log; it is not sent. */
    void onFilter(LogEntry log, LogFilter filter);

    /** The log is queued for sending. */
    void onSave(LogEntry log);

    /** Sending the log failed. */
    void onError(LogEntry log, Exception exception);
}
