/*
 * Fixed messages and prebuilt BillingResult values for failures that arise in the SDK's own
 * billing code, not in the store's answer.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

/** Results and messages for the outcomes raised here rather than by the billing library. */
final class BillingErrors {
    static final String missingResultMessage = "The billing request returned no result.";
    static final String timeoutMessage = "Timed out waiting for the billing result.";
    /**
     * Uses the library's SERVICE_DISCONNECTED code rather than ERROR for a client that is not
     * ready.
     */
    static final BillingResult clientNotReadyResult =
            BillingResultUtils.createResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing client is not ready.");
    static final BillingResult connectedResult =
            BillingResultUtils.createResult(BillingResponseCode.OK, "The billing service is already connected.");

    private BillingErrors() {
    }
}
