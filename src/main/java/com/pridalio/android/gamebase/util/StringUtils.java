/*
 * Null-tolerant emptiness check: both methods return true for null or a zero-length string.
 */
package com.pridalio.android.gamebase.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }
}
