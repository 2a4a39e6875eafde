package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseFlowParams

/** One store's in-app purchases for the platform SDK. */
internal interface IapModule {
    val isInitialized: Boolean

    fun initialize()

    /** The purchases the server checked and the game has not consumed yet. */
    fun queryPurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener)

    /** The subscription purchases still active. */
    fun queryPurchaseHistory(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener)

    /** The outcome goes to the listener given to [setListener]. */
    fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams)

    fun queryProductDetails(activity: Activity?, listener: ProductDetailsListener)

    fun querySubscriptionStatuses(activity: Activity?, includeExpiredSubscriptions: Boolean, listener: SubscriptionListener)

    fun setListener(listener: PurchaseResultListener)

    fun getStoreCode(): String

    fun dispose()
}
