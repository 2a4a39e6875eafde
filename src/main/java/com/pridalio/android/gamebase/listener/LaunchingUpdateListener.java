package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/** Told of each launching information from the server, and of each failure to get it. */
public interface LaunchingUpdateListener {

    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);

    default void onGetLaunchingFailed(GamebaseException exception) {
    }
}
