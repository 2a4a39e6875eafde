package com.cynovio.android.logger;

/** A logger of one app key, made by {@link LoggerManager}. */
public interface Logger {

    void log(LogEntry log);

    void setLoggerListener(CynoVioLoggerListener listener);
}
