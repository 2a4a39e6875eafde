/*
 * Writes a user id as one-key JSON text for the store's profile field; parse reads it back.
 */
package com.cynovio.android.iap.google;

import org.json.JSONException;
import org.json.JSONObject;

/** The purchase's owner as Google Play keeps it: the obfuscated profile id, a small JSON text. */
public class ObfuscatedProfile {
    private final String userId;

    public ObfuscatedProfile(String userId) {
        this.userId = userId;
    }

    public static ObfuscatedProfile parse(String text) throws JSONException {
        // A text without "u" gives null here and is rejected below; text that is not JSON throws
        // JSONException first.
        String userId = new JSONObject(text).optString("u", null);
        if (userId == null) throw new IllegalArgumentException("The profile has no user id.");
        return new ObfuscatedProfile(userId);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // For a user id "abc" this yields {"u":"abc"}.
        try {
            return new JSONObject().put("u", userId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
