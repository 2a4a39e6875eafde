/*
 * Stand-in for the packer's native library, which this machine does not have. Loading it binds
 * the native PlatformMainActivity.onCreate to stubs/native/nativesecurity.c, which calls through to
 * the superclass's onCreate; classes2ab0 does nothing.
 */
package com.zdosm;

public class NativeSecurity {

    static {
        System.loadLibrary("nativesecurity");
    }

    public static void classes2ab0(int index) {
    }
}
