package com.cynovio.android.crash;

import android.util.Base64;

/** What a crash reporter found: a message, how the crash is read, and its dump as text. */
public final class CrashLog {

    private final String logMessage;
    private final String crashStyle;
    private final String crashSymbolMethod;
    private final String crashDumpData;

    private CrashLog(Builder builder) {
        this.logMessage = builder.logMessage;
        this.crashStyle = builder.crashStyle;
        this.crashSymbolMethod = builder.crashSymbolMethod;
        this.crashDumpData = builder.crashDumpData;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getCrashStyle() {
        return crashStyle;
    }

    public String getCrashSymbolMethod() {
        return crashSymbolMethod;
    }

    public String getCrashDumpData() {
        return crashDumpData;
    }

    public static final class Builder {
        private String logMessage;
        private String crashStyle;
        private String crashSymbolMethod;
        private String crashDumpData;

        private Builder() {
        }

        public Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setCrashSymbolMethod(String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        public Builder setCrashDumpData(String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        /** A binary dump travels as Base64 text. */
        public Builder setCrashDumpData(byte[] crashDumpData) {
            this.crashDumpData = Base64.encodeToString(crashDumpData, Base64.NO_WRAP);
            return this;
        }

        public CrashLog build() {
            return new CrashLog(this);
        }
    }
}
