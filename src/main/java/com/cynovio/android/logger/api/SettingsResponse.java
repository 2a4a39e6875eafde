package com.cynovio.android.logger.api;

import com.cynovio.android.http.HttpResponse;

import org.json.JSONException;

/** The settings API's HTTP answer; its body is read as a {@link SettingsResult}. */
class SettingsResponse implements HttpResponse {

    private final int code;
    private final String message;
    private final String body;

    SettingsResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    SettingsResult getResult() throws JSONException {
        return new SettingsResult(body);
    }

    @Override
    public String toString() {
        return code + " " + message + " " + body;
    }
}
