/*
 * Creates one random UUID session id per provider, waiting until at least one activity exists.
 * start() generates the id at once when ActivityLifecycleTracker already counts a created
 * activity. Otherwise it registers a callback that unregisters itself on the first
 * onActivityCreated and generates the id then. Subclasses decide how the id is stored through
 * storeSessionId.
 */
package com.cynovio.android.crash.session;

import android.app.Activity;
import android.os.Bundle;

import com.cynovio.android.application.ActivityLifecycleTracker;

import java.util.UUID;

public abstract class AbstractSessionProvider implements SessionProvider {

    /**
     * Stays null until generateSessionId runs, so getSessionId returns null before the session
     * starts.
     */
    private String sessionId;
    private boolean started = false;

    private void generateSessionId() {
        // The guard keeps generation to once per instance. If start() runs twice before any
        // activity exists, two callbacks are registered and the second one returns here.
        if (started) {
            return;
        }

        sessionId = UUID.randomUUID().toString();
        // Storage happens before started flips, so the id is stored before isStarted() returns
        // true.
        storeSessionId(sessionId);

        started = true;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    protected abstract void storeSessionId(String sessionId);

    @Override
    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            generateSessionId();
        } else {
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Unregistering first means that activities created later no longer reach this
                    // callback.
                    ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                    generateSessionId();
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }
}
