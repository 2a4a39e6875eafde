/*
 * Static string checks used by other utilities; null and zero-length strings both count as empty.
 */
package com.cynovio.android.util;

public final class TextUtil {

    private TextUtil() {
    }

    /** Null counts as empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
