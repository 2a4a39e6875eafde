/*
 * Reports native crashes from dump files in the directory the DumpFileLocator returns. start()
 * deletes old .dmp files there, then initializes the NativeCrashApi with the directory's canonical
 * path and a listener. When a crash file path arrives, reportDumpFile reads the bytes through the
 * DumpFileHandler, wraps them in a CrashLog, sends it and deletes the file. The reporting flag is
 * true only while that listener runs, and isEnabled() returns it.
 */
package com.cynovio.android.crash.ndk;

import android.content.Context;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.CrashLog;
import com.cynovio.android.crash.CrashLogSender;
import com.cynovio.android.crash.CrashReporter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import storage.file.FileStore;

/**
 * {@link CrashReporter} implementation for native crashes.
 *
 * @see NativeCrashApi
 */
public class NativeCrashReporter implements CrashReporter {

    private static final String TAG = "NativeCrashReporter";

    private final NativeCrashApi crashApi;
    private final DumpFileLocator dumpLocator;
    private final DumpFileHandler dumpHandler;
    private final CrashLogSender logSender;
    /**
     * AtomicBoolean makes the value written inside the crash callback visible to other threads
     * that call isEnabled.
     */
    private final AtomicBoolean reporting;

    NativeCrashReporter(
            NativeCrashApi crashApi,
            DumpFileLocator dumpLocator,
            DumpFileHandler dumpHandler,
            CrashLogSender logSender
    ) {
        this.crashApi = crashApi;
        this.dumpLocator = dumpLocator;
        this.dumpHandler = dumpHandler;
        this.logSender = logSender;
        this.reporting = new AtomicBoolean(false);
    }

    /**
     * Creates the default crash reporter instance, which is using {@link JniNativeCrashApi}.
     *
     * @param context application context
     * @param sender  log sender
     * @return created instance
     */
    public static CrashReporter newDefaultReporter(Context context, CrashLogSender sender) {
        // Default wiring is the JNI api, a locator built on a FileStore for the context, and
        // file-based dump reading.
        FileStore storage = new FileStore(context);
        return new NativeCrashReporter(
                new JniNativeCrashApi(),
                new ContextDumpFileLocator(storage),
                new FileDumpHandler(),
                sender
        );
    }

    /**
     * Only plain files whose names end in .dmp are removed; subdirectories and other files stay. A
     * failed delete is logged and the loop moves on to the next file.
     */
    private void deleteDumpFiles(File parentDir) {
        // Removes previous crash dump files.
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith(".dmp")) {
                if (file.delete()) {
                    CynoVioLog.d(TAG, "Dump file has been deleted: " + file.getName());
                } else {
                    CynoVioLog.e(TAG, "Failed to delete dump file.");
                }
            }
        }
    }

    /**
     * Either early return, for a missing file or unreadable contents, happens before anything is
     * sent. The file is deleted only after send returns, and a failed delete is logged.
     */
    private void reportDumpFile(String crashFilePath) {
        File file = new File(crashFilePath);
        if (!file.exists()) {
            CynoVioLog.e(TAG, "Dump file does not exist.");
            return;
        }

        byte[] bytes = dumpHandler.readBytes(file);
        if (bytes == null) {
            CynoVioLog.e(TAG, "Dump file reading failed.");
            return;
        }

        CrashLog crashLog = CrashLog.builder()
                .setLogMessage("Native uncaught exception.")
                .setCrashStyle("android-cpp")
                .setCrashSymbolMethod("breakpad")
                .setCrashDumpData(bytes)
                .build();

        logSender.send(crashLog);

        if (dumpHandler.deleteFile(file)) {
            CynoVioLog.d(TAG, "Dump file has been deleted: " + file.getName());
        } else {
            CynoVioLog.e(TAG, "Failed to delete dump file.");
        }
    }

    @Override
    public boolean isEnabled() {
        return reporting.get();
    }

    @Override
    public void start() {
        // A null directory ends start() before the api is initialized, so no native handler is set
        // up.
        File dumpDir = dumpLocator.locate();
        if (dumpDir == null) {
            return;
        }

        try {
            // This cleanup runs before initialization, so any dump left from an earlier run is
            // deleted without being reported.
            deleteDumpFiles(dumpDir);

            NativeCrashListener nativeListener = new NativeCrashListener() {
                @Override
                public void onCrash(String crashFilePath) {
                    // isEnabled reads true for the span of this report.
                    reporting.set(true);
                    reportDumpFile(crashFilePath);
                    reporting.set(false);
                }
            };

            // getCanonicalPath can throw IOException. The catch below then skips initialization
            // and no listener is registered.
            crashApi.initialize(dumpDir.getCanonicalPath(), nativeListener);
        } catch (IOException e) {
            CynoVioLog.e(TAG, "Failed to initialize native crash reporter.", e);
        }
    }
}
