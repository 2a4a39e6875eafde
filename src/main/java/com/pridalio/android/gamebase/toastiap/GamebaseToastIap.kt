package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.content.Context
import com.cynovio.android.iap.IapResult
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.AnalyticsTracker
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModule
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModuleImpl
import com.pridalio.android.gamebase.purchase.toastiap.module.NoOpIapModule
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseResultListener
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseFlowParams
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResultItem
import org.json.JSONObject

/**
 * The platform SDK's purchases: the IAP module of the game's store, with the store's app key from
 * the launching answer's IAP id map and the IAP server at the launching host "iap". A product id
 * is the IAP console's; the IAP server maps it to the store's item. One purchase runs at a time.
 * The purchases go to the IAP server, so the platform server's web socket is not used here.
 */
internal class GamebaseToastIap(
    activity: Activity,
    @Suppress("UNUSED_PARAMETER") webSocket: GamebaseWebSocket,
    private val configuration: GamebaseToastIapConfiguration
) : GamebaseSystemInfo.OnSystemInfoListener {

    private val context: Context = activity.applicationContext
    @Volatile
    private var module: IapModule? = null
    private var internalReport: GamebaseInternalReport? = null
    private var analyticsTracker: AnalyticsTracker? = null
    /** The callback of the purchase in progress. */
    private var purchaseCallback: GamebaseDataCallback<PurchasableReceipt>? = null
    private val resultListener = PurchaseResultListener { _, results -> onPurchasesUpdated(results) }

    /**
     * Starts the module of the configured store. The module starts on the UI thread: called from
     * another thread, it starts there later, calls made before then answer not initialized, and a
     * failure to start is only logged.
     */
    fun initialize(): GamebaseException? = start(configuration.storeCode)

    fun release() {
        val old = module ?: return
        module = null
        UiThreadHelper.runOnUiThread { old.dispose() }
    }

    fun setInternalReport(report: GamebaseInternalReport) {
        internalReport = report
    }

    fun setAnalyticsTracker(tracker: AnalyticsTracker) {
        analyticsTracker = tracker
    }

    /** A new store code (Purchase.setStoreCode) swaps the module for that store's. */
    override fun onSystemInfoUpdate(systemInfo: GamebaseSystemInfo) {
        val current = module ?: return
        val storeCode = systemInfo.storeCode
        if (storeCode == null || storeCode == current.getStoreCode()) return
        release()
        start(storeCode)
    }

    fun requestPurchase(activity: Activity, productId: String, productName: String?, callback: GamebaseDataCallback<PurchasableReceipt>) {
        if (purchaseCallback != null) {
            callback.onCallback(null, newError(PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING, "Another purchase is in progress."))
            return
        }
        purchaseCallback = callback
        val payload = productName?.let { JSONObject().put("productName", it).toString() }
        callModule { it.launchPurchaseFlow(activity, PurchaseFlowParams(productId, payload, null)) }?.let {
            purchaseCallback = null
            callback.onCallback(null, it)
        }
    }

    /** Buys the IAP console's item of that seq. */
    fun requestPurchase(activity: Activity, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>) {
        callModule { module ->
            module.queryProductDetails(activity) { _, result, _, iapProducts ->
                val item = iapProducts?.firstOrNull { it.itemSeq == itemSeq }
                when {
                    !result.isSuccess -> callback.onCallback(null, toError(result))
                    item == null -> callback.onCallback(null, newError(PURCHASE_NOT_EXIST_PRODUCT_ID, "No item of seq $itemSeq."))
                    else -> requestPurchase(activity, item.gamebaseProductId, null, callback)
                }
            }
        }?.let { callback.onCallback(null, it) }
    }

    fun requestItemListOfNotConsumed(
        activity: Activity,
        purchasableConfiguration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        callModule { module ->
            module.queryPurchases(activity, purchasableConfiguration) { _, result, purchases -> answer(callback, result, purchases) }
        }?.let { callback.onCallback(null, it) }
    }

    fun requestActivatedPurchases(
        activity: Activity,
        purchasableConfiguration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) {
        callModule { module ->
            module.queryPurchaseHistory(activity, purchasableConfiguration) { _, result, purchases -> answer(callback, result, purchases) }
        }?.let { callback.onCallback(null, it) }
    }

    /** The IAP console's items that the store sells, with the store's names and prices. */
    fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) {
        callModule { module ->
            module.queryProductDetails(activity) { _, result, productDetails, _ -> answer(callback, result, productDetails) }
        }?.let { callback.onCallback(null, it) }
    }

    fun requestItemListAtIAPConsole(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) {
        callModule { module ->
            module.queryProductDetails(activity) { _, result, _, iapProducts -> answer(callback, result, iapProducts) }
        }?.let { callback.onCallback(null, it) }
    }

    /** The active subscriptions; the configuration has no option for them. */
    fun requestSubscriptionsStatus(
        activity: Activity,
        @Suppress("UNUSED_PARAMETER") purchasableConfiguration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
    ) {
        callModule { module ->
            module.querySubscriptionStatuses(activity, false) { _, result, statuses -> answer(callback, result, statuses) }
        }?.let { callback.onCallback(null, it) }
    }

    /**
     * The purchases of every store that were paid and checked but not consumed yet, for the game to
     * give again; no store purchase is left unchecked here, so the fail list is empty.
     */
    fun requestRetryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>) {
        val allStores = PurchasableConfiguration.newBuilder().setAllStores(true).build()
        callModule { module ->
            module.queryPurchases(activity, allStores) { _, result, purchases ->
                val retried = purchases?.let {
                    PurchasableRetryTransactionResult().apply {
                        successList = it
                        failList = emptyList()
                    }
                }
                answer(callback, result, retried)
            }
        }?.let { callback.onCallback(null, it) }
    }

    private fun start(storeCode: String?): GamebaseException? {
        val appKey = configuration.iapIdMap?.get(storeCode)
        val url = configuration.url
        // Google Play is the only store whose library this app has. Another store, or one without
        // an app key, gets the module that answers every call as unsupported.
        val newModule: IapModule = if ("GG".equals(storeCode, ignoreCase = true) && !appKey.isNullOrEmpty() && !url.isNullOrEmpty()) {
            IapModuleImpl(context, appKey, storeCode!!, configuration.zoneType ?: "real", url)
        } else {
            Logger.w(TAG, "No in-app purchase for the store '$storeCode' here: purchases answer unsupported.")
            NoOpIapModule(storeCode ?: "")
        }
        newModule.setListener(resultListener)
        module = newModule
        var error: GamebaseException? = null
        UiThreadHelper.runOnUiThread {
            try {
                newModule.initialize()
            } catch (e: RuntimeException) {
                Logger.e(TAG, "Failed to initialize the IAP module.", e)
                error = GamebaseError.newError(DOMAIN, PURCHASE_NOT_INITIALIZED, e)
            }
        }
        return error
    }

    /** Runs a module call; a module not started yet gives the not-initialized error. */
    private inline fun callModule(block: (IapModule) -> Unit): GamebaseException? = try {
        block(module ?: throw GbIapServiceNotInitException("The IAP module is not initialized."))
        null
    } catch (e: GbIapServiceNotInitException) {
        GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_INITIALIZED, e.message ?: "", e).also(::report)
    }

    private fun onPurchasesUpdated(results: List<PurchaseResultItem>) {
        val callback = purchaseCallback
        if (callback == null) {
            Logger.w(TAG, "A purchase result came with no purchase requested.")
            return
        }
        purchaseCallback = null
        val item = results.firstOrNull()
        val receipt = item?.receipt
        if (receipt != null) {
            callback.onCallback(receipt, null)
        } else {
            val error = item?.let { toError(it.result) } ?: newError(PURCHASE_UNKNOWN_ERROR, "The purchase gave no receipt.")
            callback.onCallback(null, error)
        }
    }

    private fun <T> answer(callback: GamebaseDataCallback<T>, result: IapResult, data: T?) {
        val error = toError(result)
        callback.onCallback(if (error == null) data else null, error)
    }

    /** The user's cancel and the IAP failures keep their own codes; the IAP result code goes along as an extra. */
    private fun toError(result: IapResult): GamebaseException? {
        if (result.isSuccess) return null
        val code = when (result.code) {
            IapResult.USER_CANCELED -> PURCHASE_USER_CANCELED
            IapResult.PRODUCT_NOT_EXIST -> PURCHASE_NOT_EXIST_PRODUCT_ID
            IapResult.FEATURE_NOT_SUPPORTED, IapResult.STORE_NOT_SUPPORTED -> PURCHASE_NOT_SUPPORTED
            else -> PURCHASE_EXTERNAL_LIBRARY_ERROR
        }
        return newError(code, "${result.message} (IAP result ${result.code})").apply {
            putExtra(EXTRA_IAP_RESULT_CODE, result.code.toString())
        }
    }

    /** Each failure the game is answered goes to the internal report, but the user's cancel. */
    private fun newError(code: Int, message: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, code, message).also(::report)

    private fun report(error: GamebaseException) {
        if (error.code != PURCHASE_USER_CANCELED) internalReport?.report(DOMAIN, "purchase failed", error)
    }

    companion object {
        private const val TAG = "GamebaseToastIap"
        private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

        const val PURCHASE_NOT_INITIALIZED = 4001
        const val PURCHASE_USER_CANCELED = 4002
        const val PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003
        const val PURCHASE_NOT_EXIST_PRODUCT_ID = 4004
        const val PURCHASE_EXTERNAL_LIBRARY_ERROR = 4009
        const val PURCHASE_NOT_SUPPORTED = 4010
        const val PURCHASE_UNKNOWN_ERROR = 4999

        /** The extra of a purchase error that holds the IAP result code (the store's own for a store failure). */
        const val EXTRA_IAP_RESULT_CODE = "iapResultCode"
    }
}
