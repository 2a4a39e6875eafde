/*
 * Builds exception logs whose level is always FATAL. The Builder collects fields, checks the
 * required ones and passes them to the protected constructor. That constructor feeds every field
 * into ExceptionLog.Builder with LogLevel.FATAL fixed and hands the result to the superclass
 * constructor. A second, package-private constructor takes an already built ExceptionLog instead.
 */
package com.cynovio.android.crash;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

import java.util.Map;

public class FatalExceptionLog extends ExceptionLog {
    /**
     * Unlike the other constructor, this one sets no level itself, so the log keeps whatever level
     * the given ExceptionLog carries.
     */
    FatalExceptionLog(ExceptionLog base) {
        super(base);
    }

    protected FatalExceptionLog(String logType, String logMessage, String crashStyle, String crashSymbolMethod,
                                String crashDumpData, String transactionId, String sessionId, Map<String, Object> userFields) {
        // The level is pinned here, so no caller of this constructor can choose one. Each argument
        // maps one-to-one onto the ExceptionLog.Builder setter of the same name.
        super(new ExceptionLog.Builder()
                .setLogType(logType)
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(logMessage)
                .setCrashStyle(crashStyle)
                .setCrashSymbolMethod(crashSymbolMethod)
                .setCrashDumpData(crashDumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * FatalExceptionLog build pattern builder.
     */
    public static final class Builder {

        /**
         * Every field stays null until its setter runs; build() checks only some of them.
         */
        private String logType;

        private String logMessage;

        private String crashStyle;

        private String crashSymbolMethod;

        private String crashDumpData;

        private String transactionId;

        private String sessionId;

        private Map<String, Object> userFields;

        public FatalExceptionLog.Builder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public FatalExceptionLog.Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public FatalExceptionLog.Builder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public FatalExceptionLog.Builder setCrashSymbolMethod(String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        public FatalExceptionLog.Builder setCrashDumpData(String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        public FatalExceptionLog.Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public FatalExceptionLog.Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * The map is stored as given and is not checked by build(), so null is accepted.
         */
        public FatalExceptionLog.Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Each call creates a new log from the current fields, so one builder can produce several
         * logs.
         */
        public FatalExceptionLog build() {
            // Six fields go through Validate.notNullOrEmpty, in this order: logType, logMessage,
            // crashStyle, crashSymbolMethod, crashDumpData and transactionId. sessionId and
            // userFields are passed on even when null.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNullOrEmpty(logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
            Validate.notNullOrEmpty(crashSymbolMethod, "Crash symbol method cannot be null or empty.");
            Validate.notNullOrEmpty(crashDumpData, "Crash dump data cannot be null or empty.");
            Validate.notNullOrEmpty(transactionId, "Transaction ID cannot be null or empty.");

            // The argument order matches the protected constructor, with transactionId before
            // sessionId.
            return new FatalExceptionLog(logType, logMessage, crashStyle, crashSymbolMethod, crashDumpData,
                    transactionId, sessionId, userFields);
        }
    }
}
