/*
 * Maps the IAP SDK's purchases, products and subscription statuses onto the platform SDK's
 * receipt, item and status objects, field by field. Each mapper returns null when a required id is
 * null or empty, so an incomplete entry gives no object instead of a half-filled one. The
 * product-details overload first runs the product overload, then lays the store's title and
 * localized price over its result.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

/** The cloud SDK's purchases and products as the platform SDK's; one without its ids gives null. */
internal object PurchasableConverter {

    fun toPurchasableReceipt(purchase: IapPurchase): PurchasableReceipt? {
        // Both ids are required. For example, a purchase with productId "p1" and an empty token
        // gives null.
        if (purchase.purchaseToken.isNullOrEmpty() || purchase.productId.isNullOrEmpty()) return null
        return PurchasableReceipt().apply {
            paymentSeq = purchase.paymentSeq
            gamebaseProductId = purchase.productId
            productType = purchase.productType
            userId = purchase.userId
            purchaseToken = purchase.purchaseToken
            storeCode = purchase.storeCode
        }
    }

    /**
     * Because it delegates to the IapProduct overload, details whose product has no id also give
     * null. The store's title replaces the console name only when it is non-null, while
     * localizedPrice is set even when it is null.
     */
    fun toPurchasableItem(details: IapProductDetails): PurchasableItem? =
        toPurchasableItem(details.product)?.apply {
            itemName = details.productTitle ?: itemName
            localizedPrice = details.localizedPrice
        }

    fun toPurchasableItem(product: IapProduct): PurchasableItem? {
        if (product.productId.isNullOrEmpty()) return null
        return PurchasableItem().apply {
            itemSeq = product.productSeq
            gamebaseProductId = product.productId
            marketItemId = product.marketItemId
            productType = product.productType
            itemName = product.productName
        }
    }

    fun toPurchasableSubscriptionStatus(status: IapSubscriptionStatus): PurchasableSubscriptionStatus? {
        // Only the token is checked. A status with a token but no product id still converts, with
        // gamebaseProductId left null.
        if (status.purchaseToken.isNullOrEmpty()) return null
        return PurchasableSubscriptionStatus().apply {
            gamebaseProductId = status.productId
            paymentSeq = status.paymentSeq
            purchaseToken = status.purchaseToken
            statusCode = status.statusCode
            expiryTime = status.expiryTime
        }
    }
}
