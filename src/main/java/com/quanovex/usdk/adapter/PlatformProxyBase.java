/*
 * Gives each platform call a default for adapters to override: a no-op for actions, empty text for
 * the mapping list, and false for the two status queries.
 */
package com.quanovex.usdk.adapter;

import com.quanovex.usdk.sdk.UsdkBase;

/** The platform calls the engine makes; each does nothing until an adapter overrides it. */
public class PlatformProxyBase extends UsdkBase {

    public void login(String custom_params_) {
    }

    public void loginWithLastLoggedInProvider(String custom_params_) {
    }

    public void logout(String custom_params_) {
    }

    public void withdraw(String custom_params_) {
    }

    public void addIDPMapping(String custom_params_) {
    }

    /**
     * Usdk.callMethod returns this to the engine as empty text, not null.
     */
    public String getIDPMappingList(String custom_params_) {
        return "";
    }

    public void pay(String pay_info_) {
    }

    public void queryProducts(String custom_params_) {
    }

    public void queryNonConsumedProducts(String custom_params_) {
    }

    public void showTerms(String custom_params_) {
    }

    /**
     * Takes no parameter, so Usdk.callMethod calls it directly when the engine passes a null
     * argument; the engine receives the text "false".
     */
    public boolean isTermsShowing() {
        return false;
    }

    public void showWebView(String custom_params_) {
    }

    public void openUserCenter(String custom_params_) {
    }

    public boolean isUserCenterSupported() {
        return false;
    }

    public void launchReview(String custom_params_) {
    }

    public void submitRoleInfo(String custom_params_) {
    }
}
