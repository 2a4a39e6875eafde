/*
 * Parses one subscription's state from the IAP server's JSON into read-only fields.
 */
package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** The state of one subscription purchase, as the IAP server keeps it. */
public class IapSubscriptionStatus {
    private final String productId;
    private final long paymentSeq;
    private final String purchaseToken;
    private final int statusCode;
    private final long expiryTime;

    /**
     * All five keys are required: a missing key, or a value getInt or getLong cannot convert,
     * throws JSONException and no object is made.
     */
    IapSubscriptionStatus(JSONObject json) throws JSONException {
        productId = json.getString("productId");
        paymentSeq = json.getLong("paymentSeq");
        purchaseToken = json.getString("purchaseToken");
        // Kept as the server's raw number; nothing here maps it to a named state.
        statusCode = json.getInt("statusCode");
        expiryTime = json.getLong("expiryTime");
    }

    public String getProductId() {
        return productId;
    }

    public long getPaymentSeq() {
        return paymentSeq;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** 0 while active; 13 once expired. */
    public int getStatusCode() {
        return statusCode;
    }

    public long getExpiryTime() {
        return expiryTime;
    }
}
