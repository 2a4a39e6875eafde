/*
 * Bridges to the crash_handler native library. The static block tries once to load the library and
 * records the outcome. initialize creates a native handler for a dump path and keeps the listener,
 * and dispose frees the handler. onNativeCrash forwards a crash file path to the stored listener.
 */
package com.cynovio.android.crash.ndk;

import com.cynovio.android.CynoVioLog;

class JniNativeCrashApi implements NativeCrashApi {

    private static final String TAG = "JniNativeCrashApi";

    private static boolean sLibLoaded;

    static {
        // A load failure is logged instead of propagated, so the class still loads and sLibLoaded
        // makes every later method skip the native calls.
        boolean loaded;
        try {
            System.loadLibrary("crash_handler");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            CynoVioLog.e(TAG, "libcrash_handler could not be loaded."
                    + " This APK may not have been compiled for this device's architecture. NDK crashes will not be reported:\n"
                    + e.getLocalizedMessage());
            loaded = false;
        }
        sLibLoaded = loaded;
    }

    /**
     * Handle returned by nativeInit; 0 means no handler is held.
     */
    private long mCrashHandler;
    private NativeCrashListener mListener;

    @Override
    public boolean initialize(String destinationFilePath, NativeCrashListener listener) {
        if (sLibLoaded) {
            mCrashHandler = nativeInit(destinationFilePath);
        }
        // The listener is stored even when the library is missing or nativeInit returned 0. Only
        // the return value says whether a native handler exists.
        mListener = listener;

        return sLibLoaded && mCrashHandler != 0;
    }

    @Override
    public void dispose() {
        if (sLibLoaded && mCrashHandler != 0) {
            nativeDispose(mCrashHandler);
            // Cleared so a later dispose, such as the one in finalize, does not free it again.
            mCrashHandler = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @SuppressWarnings("JniMissingFunction")
    private native long nativeInit(String destinationFilePath);

    @SuppressWarnings("JniMissingFunction")
    private native void nativeDispose(long crashHandler);

    void onNativeCrash(String crashFilePath) {
        CynoVioLog.d(TAG, "Native crash has occurred: " + crashFilePath);
        // Copied to a local once, so the null check and the call use the same reference.
        NativeCrashListener listener = mListener;
        if (listener != null) {
            listener.onCrash(crashFilePath);
        }
    }
}
