/*
 * Stands in as an IapModule for a store without purchase support. Every query answers with
 * IapErrors.unsupportedStore() and no data. A purchase flow reports a single failed item to the
 * listener set through setListener. Results are posted through UiThreadHelper instead of being
 * returned, matching the asynchronous delivery callers expect. initialize and dispose do nothing,
 * and isInitialized stays false.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.error.IapErrors
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseFlowParams
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResultItem

internal class NoOpIapModule(private val storeCode: String) : IapModule {
    /**
     * Only launchPurchaseFlow reads this. If no listener is set when the posted block runs, the
     * error is dropped.
     */
    private var listener: PurchaseResultListener? = null

    override val isInitialized: Boolean
        get() = false // always false

    override fun initialize() {
        // no op
    }

    override fun queryPurchases(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: PurchaseListener
    ) {
        UiThreadHelper.runOnUiThread {
            val error = IapErrors.unsupportedStore()
            listener.onPurchasesReceived(
                getStoreCode(),
                error,
                null
            )
        }
    }

    override fun queryPurchaseHistory(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: PurchaseListener
    ) {
        UiThreadHelper.runOnUiThread {
            val error = IapErrors.unsupportedStore()
            listener.onPurchasesReceived(
                storeCode,
                error,
                null
            )
        }
    }

    /**
     * The error item is built on the caller's thread and delivered later. The list holds exactly
     * one item, with a null receipt.
     */
    override fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams) {
        val error = IapErrors.unsupportedStore()
        val resultItem = PurchaseResultItem(error, null)
        val results = ArrayList<PurchaseResultItem>()
        results.add(resultItem)
        UiThreadHelper.runOnUiThread {
            listener?.onPurchasesUpdated(storeCode, results)
        }
    }

    override fun queryProductDetails(activity: Activity?, listener: ProductDetailsListener) {
        UiThreadHelper.runOnUiThread {
            val error = IapErrors.unsupportedStore()
            listener.onProductDetailsReceived(
                getStoreCode(),
                error,
                null,
                null
            )
        }
    }

    override fun querySubscriptionStatuses(
        activity: Activity?,
        includeExpiredSubscriptions: Boolean,
        listener: SubscriptionListener
    ) {
        UiThreadHelper.runOnUiThread {
            val error = IapErrors.unsupportedStore()
            listener.onSubscriptionStatusesReceived(
                storeCode,
                error,
                null
            )
        }
    }

    override fun setListener(listener: PurchaseResultListener) {
        this@NoOpIapModule.listener = listener
    }

    override fun getStoreCode(): String = storeCode

    /**
     * Does not clear the listener, so it stays set after dispose.
     */
    override fun dispose() {
        // no op
    }
}
