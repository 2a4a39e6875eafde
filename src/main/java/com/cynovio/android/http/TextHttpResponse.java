package com.cynovio.android.http;

/** An HTTP answer with its body as text; the answers that read their body further extend it. */
public class TextHttpResponse implements HttpResponse {

    private final int code;
    private final String message;
    private final String body;

    public TextHttpResponse(int code, String message, String body) {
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

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return code + " " + message + " " + body;
    }
}
