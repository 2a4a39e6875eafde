package com.pridalio.android.gamebase.toastlogger.data;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.filter.LogFilter;

/** Told what became of each log of Gamebase.Logger. */
public interface LoggerListener {

    void onSuccess(LogEntry log);

    void onFilter(LogEntry log, LogFilter filter);

    void onSave(LogEntry log);

    void onError(LogEntry log, Exception exception);
}
