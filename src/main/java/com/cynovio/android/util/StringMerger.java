package com.cynovio.android.util;

/** Builds one string from two fragments, joining them in the order given. */
public final class StringMerger {

    private StringMerger() {
    }

    public static String mergeStrings(String first, String second) {
        return first + second;
    }
}
