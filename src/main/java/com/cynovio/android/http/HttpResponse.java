package com.cynovio.android.http;

/**
 * An HTTP answer. The clients create the response class given to them through its constructor
 * {@code (int code, String message, String body)}.
 */
public interface HttpResponse {

    int getCode();

    String getMessage();
}
