/*
 * Gives each analytics event a no-op method taking one parameter string, so an adapter subclass
 * overrides only the events it reports, and Usdk.callMethod finds every name by reflection.
 */
package com.quanovex.usdk.adapter;

import com.quanovex.usdk.sdk.UsdkBase;

/** The analytics calls the engine makes; each does nothing until an adapter overrides it. */
public class AppLogProxyBase extends UsdkBase {

    /**
     * None of these has a no-argument form, so Usdk.callMethod passes a null argument from the
     * engine as an empty string.
     */
    public void logRegister(String custom_params_) {
    }

    public void logLogin(String custom_params_) {
    }

    public void logCreateRole(String custom_params_) {
    }

    public void logRoleLevelUp(String custom_params_) {
    }

    public void logPay(String custom_params_) {
    }

    public void logFirstPay(String custom_params_) {
    }

    public void logSpendDiamond(String custom_params_) {
    }

    public void logBeginGuide(String custom_params_) {
    }

    public void logFinishGuide(String custom_params_) {
    }

    public void logPassStage(String custom_params_) {
    }

    public void logBeginDownloadAssets(String custom_params_) {
    }

    public void logFinishDownloadAssets(String custom_params_) {
    }
}
