package com.pridalio.android.gamebase.base.purchase;

import java.util.List;

/** The purchases a retry found paid and checked, and those it could not finish. */
public class PurchasableRetryTransactionResult {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;

    @Override
    public String toString() {
        return "PurchasableRetryTransactionResult{successList=" + successList + ", failList=" + failList + "}";
    }
}
