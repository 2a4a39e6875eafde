/*
 * An immutable value holding a crash's message, style, symbol method and dump, made through
 * Builder. The shared setters live in the generic Fields base, so ExceptionLog's builder can reuse
 * them while each setter still returns the concrete builder type for chaining. Builder adds a
 * byte-array overload that stores a binary dump as Base64 text.
 */
package com.cynovio.android.crash;

import android.util.Base64;

/** What a crash reporter found: a message, how the crash is read, and its dump as text. */
public final class CrashLog {

    private final String logMessage;
    private final String crashStyle;
    private final String crashSymbolMethod;
    private final String crashDumpData;

    /**
     * Copies the builder's fields once, so later builder calls do not change a built log; any
     * field never set stays null.
     */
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

    /** The crash's fields, which ExceptionLog's builder takes too. */
    public abstract static class Fields<B extends Fields<B>> {
        /**
         * Package-private, so builders in this package read these fields directly when they build.
         */
        String logMessage;
        String crashStyle;
        String crashSymbolMethod;
        String crashDumpData;

        Fields() {
        }

        public B setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return self();
        }

        public B setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return self();
        }

        public B setCrashSymbolMethod(String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return self();
        }

        public B setCrashDumpData(String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            // The unchecked cast holds as long as each subclass passes itself as B, as Builder and
            // ExceptionLog.Builder do.
            return (B) this;
        }
    }

    public static final class Builder extends Fields<Builder> {
        private Builder() {
        }

        /** A binary dump travels as Base64 text. */
        public Builder setCrashDumpData(byte[] crashDumpData) {
            // NO_WRAP leaves out line breaks, so the dump is one line of Base64; it replaces any
            // text dump set before.
            this.crashDumpData = Base64.encodeToString(crashDumpData, Base64.NO_WRAP);
            return this;
        }

        public CrashLog build() {
            return new CrashLog(this);
        }
    }
}
