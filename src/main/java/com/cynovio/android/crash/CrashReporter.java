package com.cynovio.android.crash;

/** Watches for one kind of crash once started. */
public interface CrashReporter {

    boolean isEnabled();

    void start();
}
