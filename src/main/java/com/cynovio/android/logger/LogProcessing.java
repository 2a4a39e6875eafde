package com.cynovio.android.logger;

import java.util.Map;

/** Steps a log passes through before the filters. */
public final class LogProcessing {

    private LogProcessing() {
    }

    public interface LogProcessor {
        /** The fields to add to the log; the receiver merges them in. */
        Map<String, Object> process(LogData log);
    }
}
