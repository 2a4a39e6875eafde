package com.pridalio.android.gamebase.toastlogger;

/** The game's logger: its app key on the log collector, and whether crashes are reported. */
public final class LoggerConfiguration {

    private final String appKey;
    private final boolean enableCrashReporter;

    public LoggerConfiguration(String appKey) {
        this(appKey, true);
    }

    public LoggerConfiguration(String appKey, boolean enableCrashReporter) {
        this.appKey = appKey;
        this.enableCrashReporter = enableCrashReporter;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isEnableCrashReporter() {
        return enableCrashReporter;
    }
}
