/* Part of the ONE store installer stand-in (see OneStoreInstaller). */
package com.pridalio.android.gamebase.purchase.toastiap.install;

public interface InstallListener {
    void onInstallResult(InstallResult result);
}
