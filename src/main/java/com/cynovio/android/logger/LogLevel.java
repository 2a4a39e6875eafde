package com.cynovio.android.logger;

/** Log levels, lowest first. */
public enum LogLevel {
    NONE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL;

    /** The level of that name, ignoring case; the fallback for an unknown or null name. */
    public static LogLevel toLevel(String name, LogLevel fallback) {
        for (LogLevel level : values()) {
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return fallback;
    }
}
