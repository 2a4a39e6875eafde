/*
 * Forwards crash-report settings from the Unity side to Bugly's CrashReport. The base Context
 * captured in OnAttachBaseContext is what every Bugly call receives, so that hook must run before
 * initCrashReport or any setter. Every Bugly call is posted to the UI thread through mActivity.
 * initCrashReport sets up reporting once from a JSON blob, and the four setters change single
 * fields afterwards.
 */
package com.quanovex.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quanovex.usdk.sdk.UsdkBase;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyAgentEx extends UsdkBase {


    /**
     * Base context from OnAttachBaseContext; stays null until that hook runs.
     */
    private Context mContext;

    @Override
    protected void OnAttachBaseContext(Context base) {
        this.mContext = base;
    }

    @Override
    public void OnCreate(Activity activity, Bundle bundle) {
        super.OnCreate(activity,bundle);
    }

    /**
     * Reads DeviceId, DeviceModel, Channel and AppVersion. optString turns a missing key into "",
     * and the checks in run() skip empty values, so Bugly keeps its own defaults for them.
     * Malformed JSON only prints a stack trace, and Bugly is then never initialized by this call.
     */
    public void initCrashReport( String sdkInfoJson ){
        String deviceId;
        String deviceModel;
        String appChannel;
        String appVersion;

        try {
            Log.i(TAG, "Init Crash Report: " + sdkInfoJson);
            JSONObject jsonObject = new JSONObject(sdkInfoJson);
            deviceId = jsonObject.optString("DeviceId", "");
            deviceModel = jsonObject.optString("DeviceModel", "");
            appChannel = jsonObject.optString("Channel", "");
            appVersion = jsonObject.optString("AppVersion", "");
            // The strategy is built and initCrashReport is called inside this Runnable, so
            // initialization happens later on the UI thread, not before this method returns.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
                    if( !deviceId.equals("") ) { strategy.setDeviceID(deviceId); }
                    if( !deviceModel.equals("") ) { strategy.setDeviceModel(deviceModel); }
                    if( !appChannel.equals("") ) { strategy.setAppChannel(appChannel); }
                    if( !appVersion.equals("") ) { strategy.setAppVersion(appVersion); }
                    CrashReport.initCrashReport(mContext, strategy);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts the channel change to the UI thread, so it may run after this method returns.
     */
    public void setAppChannel(final String appChannel) {
        Log.i(TAG, "Set Bugly App Channel: " + appChannel);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.setAppChannel(mContext, appChannel);
            }
        });

    }

    public void setAppVersion(final String appVersion) {
        Log.i(TAG, "Set Bugly App Version: " + appVersion);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.setAppVersion(mContext, appVersion);
            }
        });
    }

    public void setDeviceId(final String deviceId) {
        Log.i(TAG, "Set Bugly Device Id: " + deviceId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.setDeviceId(mContext, deviceId);
            }
        });
    }

    public void setDeviceModel(final String model) {
        Log.i(TAG, "Set Bugly Device Model: " + model);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.setDeviceModel(mContext, model);
            }
        });
    }
}
