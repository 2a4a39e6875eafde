/*
 * Drops every log whose level comes before the given one in LogLevel order, and every log with no
 * level.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

/** Drops logs below a level. */
public class LogLevelFilter implements LogFilter {

    private final LogLevel level;

    public LogLevelFilter(LogLevel level) {
        this.level = level;
    }

    @Override
    public boolean filter(LogData log) {
        LogLevel logLevel = log.getLogLevel();
        // With WARN as the level, NONE, DEBUG and INFO are dropped and WARN, ERROR and FATAL pass.
        return logLevel == null || logLevel.compareTo(level) < 0;
    }

    @Override
    public String toString() {
        return "LogLevelFilter(" + level + ")";
    }
}
