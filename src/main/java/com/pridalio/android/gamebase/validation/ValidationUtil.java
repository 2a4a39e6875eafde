/*
 * Argument checks that throw IllegalArgumentException naming the bad argument. checkNotNull
 * rejects null, and validateContext builds on it, also rejecting a non-activity context when one
 * is required.
 */
package com.pridalio.android.gamebase.validation;

import android.app.Activity;
import android.content.Context;

public final class ValidationUtil {

    private ValidationUtil() {
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " should not be null.");
        }
    }

    /** A context is required; with mustBeActivity it has to be an activity. */
    public static void validateContext(Context context, boolean mustBeActivity) {
        checkNotNull(context, "context");
        // An application context fails here when mustBeActivity is true.
        if (mustBeActivity && !(context instanceof Activity)) {
            throw new IllegalArgumentException("context should be an activity.");
        }
    }
}
