package com.cynovio.android.crash.ndk;

/** The native crash handler: writes a dump under the given directory and reports its path. */
interface NativeCrashApi {

    boolean initialize(String destinationFilePath, NativeCrashListener listener);

    void dispose();
}
