package com.pridalio.android.gamebase;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;

/** Hands the application context to the cloud SDK that the platform SDK uses. */
public final class ContextInitializer {

    private static final ContextInitializer INSTANCE = new ContextInitializer();

    private ContextInitializer() {
    }

    public static ContextInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        CynoVioSdk.initialize(context);
    }
}
