/*
 * Keeps an atomic active flag and pushes each change to the system info singleton and to
 * registered active-state listeners. The constructor starts it inactive, which already informs
 * system info. Listeners added later see only subsequent setActive calls.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.activestate.ActiveStateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

final class LaunchingInfoStore implements LaunchingUpdateListener {
    public static final boolean DEBUG = false;

    private final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Copy-on-write set: duplicates are ignored, and notification iterates over a snapshot, so
     * listeners may be added or removed during a notification.
     */
    private final Set<ActiveStateListener> listeners = new CopyOnWriteArraySet<ActiveStateListener>();

    public LaunchingInfoStore() {
        setActive(false);
    }

    public void addListener(ActiveStateListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    public boolean isActive() {
        return active.get();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(ActiveStateListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    public void notifyListeners(boolean active) {
        for (ActiveStateListener listener : listeners) {
            listener.onActiveStateChanged(active);
        }
    }

    /**
     * Sets active status.
     *
     * @param active Whether it is in active status
     */
    public void setActive(final boolean active) {
        // The flag is updated before notifying, so listeners that read isActive see the new value.
        // Setting an unchanged value still notifies everyone.
        this.active.set(active);

        GamebaseSystemInfo.getInstance().setActive(active);
        notifyListeners(active);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // nothing to do
    }
}
