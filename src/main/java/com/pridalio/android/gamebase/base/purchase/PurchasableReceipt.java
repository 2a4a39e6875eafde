package com.pridalio.android.gamebase.base.purchase;

/** A purchase the IAP server checked: what the game hands to its server to give the item. */
public class PurchasableReceipt {
    public long paymentSeq;
    public String gamebaseProductId;
    public String productType;
    public String userId;
    public String purchaseToken;
    public String storeCode;

    @Override
    public String toString() {
        return "PurchasableReceipt{paymentSeq=" + paymentSeq + ", gamebaseProductId=" + gamebaseProductId
                + ", productType=" + productType + ", userId=" + userId + ", purchaseToken=" + purchaseToken
                + ", storeCode=" + storeCode + "}";
    }
}
