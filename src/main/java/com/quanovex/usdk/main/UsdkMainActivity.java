package com.quanovex.usdk.main;

import android.content.Intent;
import android.os.Bundle;

import com.quanovex.usdk.sdk.Usdk;
import com.unity3d.player.UnityPlayerActivity;

/** The engine's activity; hands its lifecycle to every adapter through Usdk. */
public class UsdkMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Usdk.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Usdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Usdk.onPause();
    }

    @Override
    protected void onDestroy() {
        Usdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Usdk.onActivityResult(requestCode, resultCode, data);
    }

    // The back key goes to the adapters; the engine, not the activity, decides whether to leave.
    @Override
    public void onBackPressed() {
        Usdk.onBackPressed();
    }
}
