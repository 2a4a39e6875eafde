/*
 * Stand-in for the ONE store installer (outside code that cannot be had): the real one installs
 * the ONE store app or its service so that the store's payments can run. Here no store app can be
 * installed, so the listener is told at once that the store is not installed.
 */
package com.pridalio.android.gamebase.purchase.toastiap.install;

import android.app.Activity;

public final class OneStoreInstaller {

    private OneStoreInstaller() {
    }

    public static void install(Activity activity, InstallListener listener) {
        listener.onInstallResult(new InstallResult("The ONE store app is not installed on this device."));
    }
}
