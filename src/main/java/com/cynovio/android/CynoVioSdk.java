/*
 * Process-wide static settings that the rest of the SDK reads: the application context, the debug
 * flag that CynoVioLog checks, the current user id and the optional policies. The fields are
 * volatile, so a value set on one thread is seen by readers on others, but updates to separate
 * fields are not grouped or ordered together.
 */
package com.cynovio.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The cloud SDK's shared state: the application context, debug mode, user and policies. */
public final class CynoVioSdk {

    private static final String SDK_VERSION = "1.0.0";

    private static volatile Context applicationContext;
    private static volatile boolean debugMode;
    private static volatile String userId;
    private static volatile List<String> optionalPolicies = Collections.emptyList();

    private CynoVioSdk() {
    }

    public static void initialize(Context context) {
        // Keeps the application context, not the one passed in, so an activity given here is not
        // held for the life of the process.
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setOptionalPolicies(List<String> policies) {
        // Copies the list before wrapping it, so later changes to the caller's list don't show
        // here; a null list throws NullPointerException.
        optionalPolicies = Collections.unmodifiableList(new ArrayList<>(policies));
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
