package com.quanovex.usdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Base of every adapter that Usdk creates from sdk_config.json. Usdk hands it the application and
 * activity lifecycle; the engine calls its public methods by name.
 */
public class UsdkBase {

    /** The engine object that receives every adapter event. */
    public static final String UNITY_RECEIVER = "UsdkCallBack";

    protected final String TAG = getClass().getSimpleName();

    protected Activity mActivity;

    protected void OnAttachBaseContext(Context base) {
    }

    protected void OnApplicationOnCreate(Application application) {
    }

    public void OnCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void OnResume() {
    }

    public void OnPause() {
    }

    public void OnDestroy() {
    }

    protected void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void OnBackPressed() {
    }

    protected void info(String msg) {
        Log.i(TAG, msg);
    }

    protected void error(String msg) {
        Log.e(TAG, msg);
    }

    // The event name is the engine method that receives it; the JSON text is its argument.
    protected void sendCallBack2Unity(String event) {
        sendCallBack2Unity(event, "");
    }

    protected void sendCallBack2Unity(String event, String json) {
        info("sendCallBack2Unity - " + event + ": " + json);
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, event, json);
    }
}
