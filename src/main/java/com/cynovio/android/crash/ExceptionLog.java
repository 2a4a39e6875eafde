/*
 * An ExceptionLog is a LogEntry whose crash details are stored as data entries. Its Builder reuses
 * CrashLog.Fields for the message, style, symbol method and dump, and adds the log type, level,
 * session, transaction id and user fields. build checks the required fields first, then writes
 * each crash field that was set under its own key.
 */
package com.cynovio.android.crash;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

import java.util.Map;
import java.util.UUID;

/** A log of an exception: the log's fields and the crash's style, symbol method, dump and session. */
public class ExceptionLog extends LogEntry {

    /**
     * Lets subclasses build from an existing log through LogEntry's copying constructor.
     */
    protected ExceptionLog(ExceptionLog log) {
        super(log);
    }

    private ExceptionLog(String logType, LogLevel level, String logMessage, String transactionId, Map<String, Object> userFields) {
        super(logType, level, logMessage, transactionId, userFields);
    }

    public static class Builder extends CrashLog.Fields<Builder> {

        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.ERROR;
        private String sessionId;
        /**
         * Each builder gets a new random transaction id, so logs from separate builders differ
         * unless an id is set.
         */
        private String transactionId = UUID.randomUUID().toString();
        private Map<String, Object> userFields;

        public Builder() {
            // An empty message is the default, so build passes its message check when no message
            // is given; setting null makes build fail.
            logMessage = "";
        }

        public Builder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public ExceptionLog build() {
            // All checks run before anything is built, so a missing type, level, message or
            // transaction id fails with its message and no log is made.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(transactionId, "Transaction ID cannot be null or empty.");

            ExceptionLog log = new ExceptionLog(logType, logLevel, logMessage, transactionId, null);
            log.setUserFields(userFields);
            putIfSet(log, "crashStyle", crashStyle);
            putIfSet(log, "crashSymbolMethod", crashSymbolMethod);
            putIfSet(log, "crashDumpData", crashDumpData);
            putIfSet(log, "sessionID", sessionId);
            return log;
        }

        /**
         * Skips null values, so an unset field leaves no key in the log's data; an empty string is
         * still stored.
         */
        private static void putIfSet(ExceptionLog log, String key, String value) {
            if (value != null) {
                log.setData(key, value);
            }
        }
    }
}
