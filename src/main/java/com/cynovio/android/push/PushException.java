package com.cynovio.android.push;

/** A push server call that failed: unreachable, refused, or answered with a failure. */
public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
