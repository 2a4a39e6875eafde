package com.cynovio.android.iap;

/** The result of one purchase: the purchase the server checked, when it succeeded. */
public class IapPurchaseResult extends IapResult {
    private final IapPurchase purchase;

    public IapPurchaseResult(IapResult result, IapPurchase purchase) {
        super(result.getCode(), result.getMessage());
        this.purchase = purchase;
    }

    public IapPurchase getPurchase() {
        return purchase;
    }
}
