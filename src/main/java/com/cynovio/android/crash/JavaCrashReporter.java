/*
 * Turns uncaught Java throwables into crash logs and passes them to a sender. start() registers a
 * listener with the JavaCrashApi. When that listener fires, reportCrash builds a CrashLog from the
 * throwable and the converter's output and sends it through the CrashLogSender. isEnabled() just
 * reports the api's own state.
 */
package com.cynovio.android.crash;

/**
 * {@link CrashReporter} implementation for Java crashes.
 *
 * @see CrashReporter
 */
public class JavaCrashReporter implements CrashReporter {

    private final JavaCrashApi api;
    private final ThrowableConverter converter;
    private final CrashLogSender sender;

    public JavaCrashReporter(
            JavaCrashApi api,
            ThrowableConverter converter,
            CrashLogSender sender) {
        this.api = api;
        this.converter = converter;
        this.sender = sender;
    }

    /**
     * Creates a crash reporter instance for Java.
     *
     * @param converter throwable -> dump data converter
     * @param sender    log sender
     * @return created instance
     */
    public static JavaCrashReporter create(ThrowableConverter converter, CrashLogSender sender) {
        // Uses DefaultJavaCrashApi; the public constructor lets a different api be supplied.
        return new JavaCrashReporter(new DefaultJavaCrashApi(), converter, sender);
    }

    /**
     * The message is Throwable.toString(), which is the class name followed by the localized
     * message when there is one. The dump data comes from the converter.
     */
    private void reportCrash(Throwable throwable) {
        CrashLog crashLog = CrashLog.builder()
                .setLogMessage(throwable.toString())
                .setCrashStyle("android-java")
                .setCrashSymbolMethod("proguard")
                .setCrashDumpData(converter.convert(throwable))
                .build();

        sender.send(crashLog);
    }

    @Override
    public boolean isEnabled() {
        return api.isEnabled();
    }

    @Override
    public void start() {
        // The listener exists only after start(), so no throwable is reported before start() has
        // been called.
        JavaCrashApi.Listener exceptionListener = new JavaCrashApi.Listener() {
            @Override
            public void onCrash(Throwable throwable) {
                reportCrash(throwable);
            }
        };
        api.setListener(exceptionListener);
    }
}
