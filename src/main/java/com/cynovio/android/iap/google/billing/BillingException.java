/*
 * Carries a billing failure with a store response code so callers can map it to an IapResult.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/** A billing request that failed, with the store's response code. */
public class BillingException extends Exception {
    private final int responseCode;

    /**
     * With only a message, the code is the library's generic ERROR.
     */
    public BillingException(String message) {
        super(message);
        responseCode = BillingClient.BillingResponseCode.ERROR;
    }

    public BillingException(BillingResult result) {
        super(result.getDebugMessage());
        responseCode = result.getResponseCode();
    }

    public int getResponseCode() {
        return responseCode;
    }
}
