/*
 * Keeps a static count of activities created and not yet destroyed, and passes each lifecycle
 * event on to callbacks registered here. Nothing is seen until initialize installs a single
 * Dispatcher on the Application. For each event the Dispatcher first updates the count and then
 * calls every registered callback in the order they were added. The callbacks sit in a
 * copy-on-write list, so they can be added or removed from another thread, or from inside a
 * callback, without breaking a dispatch already running.
 */
package com.cynovio.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows the application's activities once {@link #initialize(Context)} has run: counts the live
 * ones and hands each lifecycle call to the registered callbacks.
 */
public final class ActivityLifecycleTracker {

    public interface ActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    /**
     * A callback added twice is called twice for each event; unregistering it removes one of the
     * two.
     */
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Counts only creations and destructions that the Dispatcher sees after initialize has run.
     */
    private static final AtomicInteger createdActivityCount = new AtomicInteger();
    /**
     * Written only inside synchronized initialize; once it is non-null, any later initialize call
     * returns early.
     */
    private static Application application;

    private ActivityLifecycleTracker() {
    }

    /** Registers with the application once; later calls do nothing. */
    public static synchronized void initialize(Context context) {
        if (application != null) {
            return;
        }
        // The cast throws ClassCastException if the application context is not an Application.
        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Dispatcher());
    }

    /** Activities created and not yet destroyed. */
    public static int getCreatedActivityCount() {
        return createdActivityCount.get();
    }

    public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * The single listener registered with the Application; it passes each event on unchanged to
     * the tracker's callbacks.
     */
    private static class Dispatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Incremented before the callbacks run, so a callback's onActivityCreated already sees
            // this activity in the count.
            createdActivityCount.incrementAndGet();
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivitySaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Decremented before the callbacks run, so onActivityDestroyed callbacks see a count
            // that no longer includes this activity.
            createdActivityCount.decrementAndGet();
            for (ActivityLifecycleCallbacks callback : callbacks) callback.onActivityDestroyed(activity);
        }
    }
}
