package com.pridalio.android.gamebase.activestate;

/** Told each time the SDK's active state is set. */
public interface ActiveStateListener {
    void onActiveStateChanged(boolean active);
}
