package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener;

/**
 * Receives the activity results that the game hands to Gamebase. The sign-in providers get theirs
 * through the auth module, and the web view screens receive their own, so no other screen waits
 * for one: each result is logged.
 */
public final class ActivityResultRouter implements LaunchingUpdateListener {

    private static final String TAG = "ActivityResultRouter";

    private Context context;

    void initialize(Context context) {
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Launching changes nothing that results are routed by.
    }
}
