package com.cynovio.android.crash;

/** Sends what a crash reporter found. */
public interface CrashLogSender {

    void send(CrashLog crashLog);
}
