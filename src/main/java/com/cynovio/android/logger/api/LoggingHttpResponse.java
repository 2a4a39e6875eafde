package com.cynovio.android.logger.api;

import com.cynovio.android.http.TextHttpResponse;

import org.json.JSONException;

/** The collector's HTTP answer; its body is read as a {@link LoggingResponse}. */
class LoggingHttpResponse extends TextHttpResponse {

    LoggingHttpResponse(int code, String message, String body) {
        super(code, message, body);
    }

    LoggingResponse getResponse() throws JSONException {
        return new LoggingResponse(getBody());
    }
}
