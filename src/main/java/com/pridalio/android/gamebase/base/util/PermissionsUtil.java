/*
 * Checks and requests Android runtime permissions. requestPermissions stores the caller's callback
 * in a single static slot and starts GetPermissionsActivity with the permission list. When
 * handleRequestResult is called with an outcome, it takes the callback out of the slot under LOCK
 * and reports success or failure. Only one request is tracked at a time: a new request replaces a
 * callback that has not fired, and that earlier callback is never called. The remaining methods
 * are plain checks against the manifest or the current grant state.
 */
package com.pridalio.android.gamebase.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.error.ParameterError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";
    private static final String DOMAIN = "com.pridalio.android.gamebase.base.PermissionsUtil";

    /**
     * Intent extra key under which the permission list is passed to GetPermissionsActivity.
     */
    public static final String PERMISSIONS_KEY = "permissions";

    /**
     * Only SUCCESS leads to onSuccess; FAIL and DESTROY both lead to onFailure.
     */
    public enum RequestResultType {
        SUCCESS,
        FAIL,
        DESTROY
    }

    public interface PermissionCallback {
        void onSuccess();

        void onFailure(GamebaseException e);
    }

    private static final Object LOCK = new Object();
    /**
     * Guarded by LOCK; holds at most one callback, set by requestPermissions and cleared by
     * handleRequestResult.
     */
    private static PermissionCallback pendingCallback;

    /**
     * Tells whether the app's manifest requests the permission, not whether it is granted; false
     * when there is no list or the package info cannot be read.
     */
    public static Boolean containsPermission(Context context, String permission) {
        List<String> requestedPermissions = getRequestedPermissions(context);
        if (requestedPermissions.isEmpty()) {
            return false;
        }
        return requestedPermissions.contains(permission);
    }

    private static List<String> getRequestedPermissions(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String[] permissions = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null)
                permissions = packageInfo.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                return Arrays.asList(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "PackageManager Name not found: " + e);
        }
        return new ArrayList<>();
    }

    public static void requestPermissions(Context context, List<String> permissions, PermissionCallback callback) {
        Logger.d(TAG, "requestPermission" + " permissions : " + permissions);

        // Bad input is reported through the callback at once, no activity starts, and any pending
        // callback stays in place.
        if (permissions == null || permissions.isEmpty()) {
            Logger.w(TAG, "Please put permissions in array.");
            if (callback != null) {
                callback.onFailure(GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, "Please put permissions in array."));
            }
            return;
        }

        synchronized (LOCK) {
            pendingCallback = callback;
        }

        // Copied into an ArrayList because putStringArrayListExtra needs that type.
        ArrayList<String> permissionList = new ArrayList<>(permissions);

        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(PERMISSIONS_KEY, permissionList);
        // A context other than an activity (e.g. the application) can start an activity only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void handleRequestResult(RequestResultType type, Exception exception) {
        Logger.d(TAG, "onRequestPermission(" + type.toString() + ")");
        synchronized (LOCK) {
            // Results that arrive with no pending callback are ignored. Each stored callback fires
            // at most once because it is cleared before it is called, so a request that the
            // callback starts keeps its own.
            PermissionCallback callback = pendingCallback;
            if (callback == null) {
                return;
            }
            pendingCallback = null;

            // The callback runs while LOCK is held, so a requestPermissions call from another
            // thread waits until it returns.
            if (type == RequestResultType.SUCCESS) {
                callback.onSuccess();
            } else {
                callback.onFailure(GamebaseError.newError(DOMAIN, 5, exception));
            }
        }
    }

    /**
     * permissions must be non-null, and an empty list returns false. On API 23 and above the
     * method returns false at the first permission not granted: for example, a granted CAMERA
     * followed by a denied RECORD_AUDIO gives false. Below API 23 it returns true without checking
     * anything.
     */
    public static boolean checkPermissions(Context context, List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");
        if (permissions.isEmpty()) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w(TAG, "requestPermissions : " + permission);
                    return false;
                }
            }
        } else {
            Logger.d(TAG, "Can't check permissions under OS 6.0.");
        }
        return true;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Checks one permission on any API level, without checkPermissions' empty-list or version
        // handling.
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
