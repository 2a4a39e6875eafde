/*
 * Application subclass that loads UsdkConfig and passes the base context to Usdk in
 * attachBaseContext, then calls Usdk.applicationOnCreate in onCreate.
 */
package com.quanovex.usdk.main;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quanovex.usdk.config.UsdkConfig;
import com.quanovex.usdk.sdk.Usdk;

public class UsdkApplication extends Application {

    private static final String TAG = "USDK";


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i(TAG, "attachBaseContext");

        // Loading the config before Usdk.attachBaseContext means any UsdkConfig reads made from
        // that point on see the file's contents.
        UsdkConfig.getInstance().initialize(base);

        Usdk.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        Usdk.applicationOnCreate(this);
    }
}
