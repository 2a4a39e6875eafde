package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

/** Decides whether a log is dropped instead of sent. */
public interface LogFilter {

    /** True to drop the log. */
    boolean filter(LogData log);
}
