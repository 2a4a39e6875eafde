package com.cynovio.android.push;

import android.content.Context;
import android.net.Uri;

import com.cynovio.android.push.fcm.FcmTokenSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
    private static final int TIMEOUT_MILLIS = 10_000;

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
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new PushException("HTTP " + status + " from the push server");
            }
            JSONObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(read(in));
            }
            JSONObject header = answer.getJSONObject("header");
            if (!header.getBoolean("isSuccessful")) {
                throw new PushException("Push server: " + header.optInt("resultCode") + " " + header.optString("resultMessage"));
            }
            return answer.getJSONObject("result");
        } catch (IOException e) {
            throw new PushException("Push server unreachable: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new PushException("Unreadable answer from the push server: " + e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
