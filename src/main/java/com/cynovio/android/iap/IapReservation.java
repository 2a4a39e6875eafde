package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase the IAP server reserved before the store's payment: the store item to pay for. */
public class IapReservation {
    private final long paymentSeq;
    private final String marketItemId;
    private final String productType;

    IapReservation(JSONObject json) throws JSONException {
        paymentSeq = json.getLong("paymentSeq");
        marketItemId = json.getString("marketItemId");
        productType = json.getString("productType");
    }

    public long getPaymentSeq() {
        return paymentSeq;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public String getProductType() {
        return productType;
    }
}
