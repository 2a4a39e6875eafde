package com.cynovio.android.logger.api;

import com.cynovio.android.http.HttpResponse;

import org.json.JSONException;

/** The collector's HTTP answer; its body is read as a {@link LoggingResponse}. */
class LoggingHttpResponse implements HttpResponse {

    private final int code;
    private final String message;
    private final String body;

    LoggingHttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    LoggingResponse getResponse() throws JSONException {
        return new LoggingResponse(body);
    }

    @Override
    public String toString() {
        return code + " " + message + " " + body;
    }
}
