package com.cynovio.android.crash.session;

/** The id of the app's current session, which crash logs carry. */
public interface SessionProvider {

    String getSessionId();

    boolean isStarted();
}
