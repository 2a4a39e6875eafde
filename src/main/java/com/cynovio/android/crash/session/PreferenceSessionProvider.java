package com.cynovio.android.crash.session;

import android.content.Context;

/** Keeps the latest session id in the app's preferences, where it outlives the process. */
public class PreferenceSessionProvider extends AbstractSessionProvider {

    private static final String PREFERENCES = "com.cynovio.android.crash.session";
    private static final String SESSION_ID = "sessionId";

    private final Context context;

    public PreferenceSessionProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void storeSessionId(String sessionId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(SESSION_ID, sessionId).apply();
    }
}
