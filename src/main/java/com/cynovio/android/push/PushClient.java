package com.cynovio.android.push;

import android.content.Context;
import android.net.Uri;

import com.cynovio.android.http.JsonRequest;
import com.cynovio.android.push.fcm.FcmTokenSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The device's push token from the push type's token source, and the push server's token API at
 * the server URL. The server keeps each token a user registers, with the user's settings:
 * {"pushType","token","userId","deviceCountryCode","agreement":{...},"notificationOptions":{...}}.
 * Each answer is {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}. The calls
 * block: run them off the UI thread.
 */
public class PushClient {
    private static final String TAG = "PushClient";
    private static final String PUSH_TYPE_FCM = "FCM";

    private final String baseUrl;
    private final String pushType;

    public PushClient(String serverUrl, String pushType) {
        baseUrl = (serverUrl.endsWith("/") ? serverUrl : serverUrl + "/") + "v1/";
        this.pushType = pushType;
    }

    /** The device's token; null when the token source has none. FCM is the only token source here. */
    public String getToken(Context context) throws PushException {
        if (!PUSH_TYPE_FCM.equalsIgnoreCase(pushType)) {
            throw new PushException("No token source for the push type " + pushType + ".");
        }
        return FcmTokenSource.getToken(context);
    }

    /** Registers the token info for its user; answers what the server keeps. */
    public JSONObject registerToken(JSONObject tokenInfo) throws PushException {
        return call("POST", "tokens", tokenInfo);
    }

    /** What the server keeps for the user's token; a token not registered for the user fails. */
    public JSONObject queryToken(String userId, String token) throws PushException {
        return call("GET", "tokens?pushType=" + Uri.encode(pushType) + "&token=" + Uri.encode(token)
                + "&userId=" + Uri.encode(userId), null);
    }

    private JSONObject call(String method, String path, JSONObject body) throws PushException {
        PushLog.d(TAG, method + " " + baseUrl + path);
        try {
            return JsonRequest.answer(method, baseUrl + path, body,
                    status -> new PushException("HTTP " + status + " from the push server"),
                    (code, message) -> new PushException("Push server: " + code + " " + message)).getJSONObject("result");
        } catch (IOException e) {
            throw new PushException("Push server unreachable: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new PushException("Unreadable answer from the push server: " + e.getMessage(), e);
        }
    }
}
