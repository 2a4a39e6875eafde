/*
 * Holds one purchase as the IAP server returns it in JSON; the constructor reads each field once
 * and the object is read-only afterwards.
 */
package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** A store purchase the IAP server checked and keeps. */
public class IapPurchase {
    private final long paymentSeq;
    private final String productId;
    private final String productType;
    private final String userId;
    private final String storeCode;
    private final String purchaseToken;
    private final String purchaseType;

    /**
     * getString and getLong throw JSONException when a required key is missing or cannot be
     * converted, so a partial record never produces an object.
     */
    IapPurchase(JSONObject json) throws JSONException {
        paymentSeq = json.getLong("paymentSeq");
        productId = json.getString("productId");
        productType = json.getString("productType");
        userId = json.getString("userId");
        storeCode = json.getString("storeCode");
        purchaseToken = json.getString("purchaseToken");
        // The only optional field: a missing key leaves null instead of throwing.
        purchaseType = json.optString("purchaseType", null);
    }

    public long getPaymentSeq() {
        return paymentSeq;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getUserId() {
        return userId;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** "Promo" for a promotion code's purchase, else null. */
    public String getPurchaseType() {
        return purchaseType;
    }
}
