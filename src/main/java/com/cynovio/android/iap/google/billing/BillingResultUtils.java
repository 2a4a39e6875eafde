/*
 * Helpers for reading and building BillingResult values. Only response code OK counts as success,
 * so isFailure is true for every other code, including ones such as ITEM_ALREADY_OWNED.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class BillingResultUtils {
    static BillingResult createResult(int responseCode, String message) {
        return BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(message)
                .build();
    }

    public static boolean isFailure(BillingResult result) {
        return !isSuccess(result);
    }

    public static boolean isSuccess(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

}
