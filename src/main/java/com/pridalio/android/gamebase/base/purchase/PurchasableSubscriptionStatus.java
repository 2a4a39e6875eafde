/*
 * Plain mutable record of one subscription: five public fields, filled by the caller without
 * checks, and a toString that prints all of them in declaration order.
 */
package com.pridalio.android.gamebase.base.purchase;

/** The state of a subscription purchase: 0 while active, 13 once expired. */
public class PurchasableSubscriptionStatus {
    public String gamebaseProductId;
    public long paymentSeq;
    public String purchaseToken;
    public int statusCode;
    public long expiryTime;

    @Override
    public String toString() {
        return "PurchasableSubscriptionStatus{gamebaseProductId=" + gamebaseProductId + ", paymentSeq=" + paymentSeq
                + ", purchaseToken=" + purchaseToken + ", statusCode=" + statusCode + ", expiryTime=" + expiryTime + "}";
    }
}
