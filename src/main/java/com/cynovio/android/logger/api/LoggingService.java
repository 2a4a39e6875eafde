package com.cynovio.android.logger.api;

/** Sends logs to the log collector. */
public interface LoggingService {

    LoggingResponse send(LoggingRequest request) throws LoggingException;

    /** The service that posts to the collector over HTTP. */
    static LoggingService newInstance() {
        return new LoggingClient();
    }
}
