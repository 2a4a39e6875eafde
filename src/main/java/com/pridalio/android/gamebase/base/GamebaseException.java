/*
 * Checked exception carrying the raising domain, an integer code, and a map of string extras
 * alongside the usual message and cause. Extras are added after construction with putExtra and
 * read back by key, null when absent. toString lists extras and cause only when present, so an
 * error with neither prints just domain, code and message.
 */
package com.pridalio.android.gamebase.base;

import java.util.HashMap;
import java.util.Map;

/** An error of the platform SDK: the domain that raised it, its code and message. */
public class GamebaseException extends Exception {

    private final String domain;
    private final int code;
    private final Map<String, String> extras = new HashMap<>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return "GamebaseException{domain=" + domain + ", code=" + code + ", message=" + getMessage()
                + (extras.isEmpty() ? "" : ", extras=" + extras) + (getCause() == null ? "" : ", cause=" + getCause()) + "}";
    }
}
