package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** A product registered on the IAP console: the game's product id and the store's item id. */
public class IapProduct {
    private final long productSeq;
    private final String productId;
    private final String marketItemId;
    private final String productType;
    private final String productName;

    IapProduct(JSONObject json) throws JSONException {
        productSeq = json.getLong("productSeq");
        productId = json.getString("productId");
        marketItemId = json.getString("marketItemId");
        productType = json.getString("productType");
        productName = json.optString("productName");
    }

    public long getProductSeq() {
        return productSeq;
    }

    public String getProductId() {
        return productId;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    /** CONSUMABLE, NON_CONSUMABLE, NON_RENEWABLE, AUTO_RENEWABLE or CONSUMABLE_AUTO_RENEWABLE. */
    public String getProductType() {
        return productType;
    }

    public String getProductName() {
        return productName;
    }
}
