/*
 * Logs what it is told and keeps no state. Every active-state change is logged at debug level. A
 * launching update is logged at info level only when its status code is not playable, so calls may
 * come in any order or any number of times.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.activestate.ActiveStateListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener;

/** Follows the session: whether the SDK is active, and whether launching lets the game be played. */
final class SessionStateObserver implements ActiveStateListener, LaunchingUpdateListener {

    private static final String TAG = "SessionStateObserver";

    @Override
    public void onActiveStateChanged(boolean active) {
        Logger.d(TAG, "active: " + active);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        LaunchingStatus status = launchingInfo.getStatus();
        // Only the status code decides; a playable code logs nothing.
        if (!LaunchingStatus.isPlayable(status.getCode())) {
            Logger.i(TAG, "The game may not be played now: " + status);
        }
    }
}
