/*
 * Runs a single permission request. onCreate reads the list from the intent extra and asks for it,
 * the result callback sorts the answers into granted or denied, and report() forwards one outcome
 * to PermissionsUtil and finishes. The reported flag keeps onDestroy from adding a DESTROY outcome
 * after an answer was already sent.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.util.PermissionsUtil;
import com.pridalio.android.gamebase.base.util.PermissionsUtil.RequestResultType;
import com.pridalio.android.gamebase.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no UI of its own: asks for the permissions in {@link PermissionsUtil#PERMISSIONS_KEY}, hands
 * the answer to {@link PermissionsUtil#handleRequestResult} and finishes.
 */
public class GetPermissionsActivity extends Activity {
    /**
     * Ties the result callback to this activity's own request; answers carrying any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 7301;

    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the request is still pending: its answer comes to this instance.
        if (savedInstanceState != null) {
            return;
        }
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(PermissionsUtil.PERMISSIONS_KEY);
        // A missing or empty list fails at once, before any system dialog is shown.
        if (permissions == null || permissions.isEmpty()) {
            report(RequestResultType.FAIL, new IllegalArgumentException("no permissions to request"));
            return;
        }
        PermissionRequester.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request answers with no results: nothing was granted.
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Any denial fails the whole request: permissions [CAMERA, RECORD_AUDIO] with grants
        // [GRANTED, DENIED] report FAIL listing RECORD_AUDIO.
        if (permissions.length > 0 && denied.isEmpty()) {
            report(RequestResultType.SUCCESS, null);
        } else {
            report(RequestResultType.FAIL, new SecurityException("permissions denied: " + denied));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing() tells a real close from a configuration change, after which the recreated
        // instance still awaits the answer; report() itself calls finish(), and reported stops
        // that from reporting twice.
        if (!reported && isFinishing()) {
            report(RequestResultType.DESTROY, new IllegalStateException("closed before the permission answer"));
        }
    }

    private void report(RequestResultType type, Exception exception) {
        reported = true;
        PermissionsUtil.handleRequestResult(type, exception);
        finish();
    }
}
