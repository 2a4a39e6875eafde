/*
 * Callback types through which the IAP module answers. Each one receives the store code. All but
 * the purchase-result listener also receive an IapResult and data already converted to the
 * platform SDK's types. As fun interfaces they can be passed as Kotlin lambdas, as
 * GamebaseToastIap does.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResultItem

internal fun interface PurchaseListener {
    /**
     * The list is nullable, and GamebaseToastIap passes it on only when the result converts to no
     * error.
     */
    fun onPurchasesReceived(storeCode: String, result: IapResult, purchases: ArrayList<PurchasableReceipt>?)
}

internal fun interface ProductDetailsListener {
    /** The items the store sells, and every item of the IAP console. */
    fun onProductDetailsReceived(
        storeCode: String,
        result: IapResult,
        productDetails: ArrayList<PurchasableItem>?,
        iapProducts: ArrayList<PurchasableItem>?
    )
}

internal fun interface SubscriptionListener {
    fun onSubscriptionStatusesReceived(storeCode: String, result: IapResult, statuses: ArrayList<PurchasableSubscriptionStatus>?)
}

internal fun interface PurchaseResultListener {
    /**
     * There is no overall IapResult here; each item carries its own, and GamebaseToastIap reads
     * only the first item.
     */
    fun onPurchasesUpdated(storeCode: String, results: List<PurchaseResultItem>)
}
