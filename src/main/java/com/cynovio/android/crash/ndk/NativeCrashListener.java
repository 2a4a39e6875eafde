/*
 * Callback that is told the path of the dump file the native crash handler wrote.
 */
package com.cynovio.android.crash.ndk;

interface NativeCrashListener {

    void onCrash(String crashFilePath);
}
