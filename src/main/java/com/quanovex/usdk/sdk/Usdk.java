package com.quanovex.usdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quanovex.usdk.config.UsdkConfig;
import com.quanovex.usdk.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge between the engine and the adapters: creates the adapters named in sdk_config.json
 * (module "usdk", key "adapters"), hands them the lifecycle, and runs the engine's calls.
 */
public class Usdk {

    private static final String TAG = "USDK";

    private static final List<UsdkBase> sAdapters = new ArrayList<>();

    public static void attachBaseContext(Context base) {
        sAdapters.clear();
        for (String className : UsdkConfig.getInstance().getStringArray("usdk", "adapters")) {
            try {
                sAdapters.add((UsdkBase) Class.forName(className).getDeclaredConstructor().newInstance());
                Log.i(TAG, "adapter created: " + className);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "adapter not created: " + className, e);
            }
        }
        for (UsdkBase adapter : sAdapters) adapter.OnAttachBaseContext(base);
    }

    public static void applicationOnCreate(Application application) {
        for (UsdkBase adapter : sAdapters) adapter.OnApplicationOnCreate(application);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        for (UsdkBase adapter : sAdapters) adapter.OnCreate(activity, savedInstanceState);
    }

    public static void onResume() {
        for (UsdkBase adapter : sAdapters) adapter.OnResume();
    }

    public static void onPause() {
        for (UsdkBase adapter : sAdapters) adapter.OnPause();
    }

    public static void onDestroy() {
        for (UsdkBase adapter : sAdapters) adapter.OnDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UsdkBase adapter : sAdapters) adapter.OnActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed() {
        for (UsdkBase adapter : sAdapters) adapter.OnBackPressed();
    }

    /**
     * The engine's call of an adapter method: the adapter by its class name (full or simple), the
     * method by name, with no argument when none is given and a method without one exists, else
     * with the one string argument. Returns the method's result as text, or null.
     */
    public static String callMethod(String adapterName, String methodName, String arg) {
        for (UsdkBase adapter : sAdapters) {
            Class<?> c = adapter.getClass();
            if (!c.getName().equals(adapterName) && !c.getSimpleName().equals(adapterName)) continue;
            Object result = arg == null && ReflectionUtils.isExistMethod(adapter, methodName)
                    ? ReflectionUtils.invokeMethod(adapter, methodName, new Class<?>[0])
                    : ReflectionUtils.invokeMethod(adapter, methodName, new Class<?>[]{String.class}, arg == null ? "" : arg);
            return result == null ? null : String.valueOf(result);
        }
        Log.e(TAG, "no adapter named " + adapterName);
        return null;
    }
}
