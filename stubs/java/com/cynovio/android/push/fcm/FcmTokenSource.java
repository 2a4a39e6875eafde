/*
 * Stand-in for the token source of Firebase Cloud Messaging (a service of its maker, which cannot
 * be had): one token per install, kept in the app's own preferences, so the token stays the same
 * until the app data is cleared.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FcmTokenSource {

    private static final String PREFERENCES_NAME = "fcm_token_source";
    private static final String KEY_TOKEN = "token";

    private FcmTokenSource() {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
