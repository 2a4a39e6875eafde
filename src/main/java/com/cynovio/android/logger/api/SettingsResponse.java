package com.cynovio.android.logger.api;

import com.cynovio.android.http.TextHttpResponse;

import org.json.JSONException;

/** The settings API's HTTP answer; its body is read as a {@link SettingsResult}. */
class SettingsResponse extends TextHttpResponse {

    SettingsResponse(int code, String message, String body) {
        super(code, message, body);
    }

    boolean isSuccessful() {
        return getCode() >= 200 && getCode() < 300;
    }

    SettingsResult getResult() throws JSONException {
        return new SettingsResult(getBody());
    }
}
