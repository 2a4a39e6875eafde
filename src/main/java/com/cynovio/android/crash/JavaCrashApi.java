package com.cynovio.android.crash;

/** Where uncaught Java exceptions are heard. */
public interface JavaCrashApi {

    boolean isEnabled();

    void setListener(Listener listener);

    interface Listener {
        void onCrash(Throwable throwable);
    }
}
