/*
 * Adapts IapService's callback interfaces to Kotlin function types. Each method forwards its call
 * to the service and relays the callback's arguments unchanged, so IAP code can pass lambdas. The
 * wrapper holds no state beyond the service it was given. setUserId, launchPurchaseFlow and
 * dispose pass straight through and return whatever the service returns.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapPurchaseFlowParams
import com.cynovio.android.iap.IapQueryPurchasesParams
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapSubscriptionStatus

/** The cloud SDK's service with Kotlin callbacks. */
internal class IapServiceWrapper(private val service: IapService) {

    fun setUserId(userId: String?) = service.setUserId(userId)

    /**
     * startSetup returns before setup finishes, and its IapResult arrives later through the
     * callback.
     */
    fun startSetup(callback: (IapResult) -> Unit) = service.startSetup { callback(it) }

    fun queryPurchases(activity: Activity?, params: IapQueryPurchasesParams, callback: (IapResult, List<IapPurchase>?) -> Unit) =
        service.queryPurchases(activity, params) { result, purchases -> callback(result, purchases) }

    fun queryPurchaseHistory(activity: Activity?, params: IapQueryPurchasesParams, callback: (IapResult, List<IapPurchase>?) -> Unit) =
        service.queryPurchaseHistory(activity, params) { result, purchases -> callback(result, purchases) }

    /**
     * This takes no callback, so this wrapper returns no purchase outcome for it.
     */
    fun launchPurchaseFlow(activity: Activity, params: IapPurchaseFlowParams) = service.launchPurchaseFlow(activity, params)

    /**
     * The callback gets two lists: the store's product details and the IAP console's products.
     * They line up with the two lists that ProductDetailsListener passes on.
     */
    fun queryProductDetails(activity: Activity?, callback: (IapResult, List<IapProductDetails>?, List<IapProduct>?) -> Unit) =
        service.queryProductDetails(activity) { result, details, products -> callback(result, details, products) }

    fun querySubscriptionStatuses(
        activity: Activity?,
        includeExpiredSubscriptions: Boolean,
        callback: (IapResult, List<IapSubscriptionStatus>?) -> Unit
    ) = service.querySubscriptionStatuses(activity, includeExpiredSubscriptions) { result, statuses -> callback(result, statuses) }

    fun dispose() = service.dispose()
}
