package com.pridalio.android.gamebase.base.purchase;

/** A product of the IAP console; the store's name and price when it comes from the store. */
public class PurchasableItem {
    public long itemSeq;
    public String gamebaseProductId;
    public String marketItemId;
    public String productType;
    public String itemName;
    public String localizedPrice;

    @Override
    public String toString() {
        return "PurchasableItem{itemSeq=" + itemSeq + ", gamebaseProductId=" + gamebaseProductId
                + ", marketItemId=" + marketItemId + ", productType=" + productType + ", itemName=" + itemName
                + ", localizedPrice=" + localizedPrice + "}";
    }
}
