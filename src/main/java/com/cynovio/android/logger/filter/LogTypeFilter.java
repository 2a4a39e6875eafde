/*
 * Drops a log whose type equals one in a list copied when the filter is built; the comparison is
 * exact, including case.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

import java.util.ArrayList;
import java.util.List;

/** Drops logs of the listed types. */
public class LogTypeFilter implements LogFilter {

    private final List<String> logTypes;

    public LogTypeFilter(List<String> logTypes) {
        this.logTypes = new ArrayList<>(logTypes);
    }

    @Override
    public boolean filter(LogData log) {
        // A log with a null type is dropped only when the list itself holds null.
        return logTypes.contains(log.getLogType());
    }

    @Override
    public String toString() {
        return "LogTypeFilter" + logTypes;
    }
}
