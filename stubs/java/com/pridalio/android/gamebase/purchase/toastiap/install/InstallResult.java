/* Part of the ONE store installer stand-in (see OneStoreInstaller). */
package com.pridalio.android.gamebase.purchase.toastiap.install;

public final class InstallResult {
    private final String description;

    public InstallResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
