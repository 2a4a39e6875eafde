/*
 * Wraps an SDK in-app purchase service for one store code and turns its callbacks into the
 * gamebase purchasable types. initialize() builds the service with purchasesUpdatedListener,
 * starts setup and sets the initialized flag. Each service-backed query or purchase then goes
 * through requireService(), which throws before initialize() and after dispose(). Purchase results
 * arrive asynchronously in purchasesUpdatedListener, which converts them and forwards them to the
 * listener given to setListener. launchPurchaseFlow stores its activity so that this listener can
 * start the ONESTORE installer. initialize, requireService, dispose and the isInitialized getter
 * all lock on this instance.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import android.content.Context
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.IapConfiguration
import com.cynovio.android.iap.IapLog
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapPurchaseFlowParams
import com.cynovio.android.iap.IapQueryPurchasesParams
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapServices
import com.cynovio.android.util.UiThreadHelper
import com.cynovio.android.util.Validate
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.error.IapErrors
import com.pridalio.android.gamebase.purchase.toastiap.install.InstallListener
import com.pridalio.android.gamebase.purchase.toastiap.install.InstallResult
import com.pridalio.android.gamebase.purchase.toastiap.install.OneStoreInstaller
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseFlowParams
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResultItem
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException

internal class IapModuleImpl(
    context: Context,
    val appKey: String,
    private val storeCode: String,
    val serviceZone: String,
    private val serverUrl: String,
) : IapModule {
    /**
     * Keeping the application context rather than the passed one means the module does not hold an
     * Activity for its whole lifetime.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Null before initialize() and after dispose(); requireService() throws while it is null.
     */
    private var service: IapServiceWrapper? = null
    /**
     * Cleared by dispose(), so the safe call in purchasesUpdatedListener drops any updates that
     * arrive after that.
     */
    private var listener: PurchaseResultListener? = null
    /**
     * Set only by launchPurchaseFlow and read only by purchasesUpdatedListener to host the
     * ONESTORE installer.
     */
    private var activity: Activity? = null
    private var initialized = false
    /**
     * The SDK calls this with the results of a purchase flow. Each result becomes one
     * PurchaseResultItem, in input order. An item carries a receipt only when its result succeeded
     * and has a purchase that converts. Example: a successful result with a purchase plus a failed
     * result with code 302 gives two items, the second with a null receipt, and sets needInstall.
     */
    private val purchasesUpdatedListener = IapService.PurchasesUpdatedListener { purchaseResults ->
        val resultList: MutableList<PurchaseResultItem> = mutableListOf()
        var needInstall = false
        for (purchaseResult in purchaseResults) {
            var receipt: PurchasableReceipt? = null
            if (purchaseResult.isSuccess) {
                val purchase: IapPurchase? = purchaseResult.purchase
                if (purchase != null) {
                    receipt = PurchasableConverter.toPurchasableReceipt(purchase)
                }
            }
            val resultItem = PurchaseResultItem(purchaseResult, receipt)
            resultList.add(resultItem)

            // One result with code 302 is enough, and the installer runs at most once per batch
            // however many results match.
            if (purchaseResult.code == 302) {
                needInstall = true
            }
        }
        // The installer starts before the listener is notified. It is skipped when no purchase
        // flow has stored an activity or when that activity is finishing.
        if (storeCode == "ONESTORE" && needInstall) {
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    OneStoreInstaller.install(activity, InstallResultLogger())
                }
            }
        }
        listener?.onPurchasesUpdated(storeCode, resultList)
    }

    /**
     * This logger and OneStoreInstallResultLogger only log the installer's result description.
     */
    private class InstallResultLogger : InstallListener {
        override fun onInstallResult(result: InstallResult) {
            IapLog.i(TAG, "Install Result : ${result.description}")
        }
    }

    private class OneStoreInstallResultLogger : InstallListener {
        override fun onInstallResult(result: InstallResult) {
            IapLog.i(TAG, "Install Result : ${result.description}")
        }
    }

    /**
     * The getter is synchronized so it reads the flag under the same lock that initialize() and
     * dispose() write it with.
     */
    override val isInitialized: Boolean
        @Synchronized
        get() = initialized

    /**
     * Must run on the UI thread. A second call before dispose() throws IllegalStateException
     * because service is already set.
     */
    @Synchronized
    override fun initialize() {
        IapLog.i(TAG, "Initialize the TOAST In-app purchase service (${getStoreCode()}).")
        Validate.runningOnUiThread("ToastIapModule#initialize() method should be called from the UI thread")
        if (service != null) {
            throw IllegalStateException("_service is already created.")
        }
        val sdkService = IapServices.newService(
            IapConfiguration.newBuilder(appContext)
                .setAppKey(appKey)
                .setStoreCode(getStoreCode())
                .setServiceZone(toServiceZone(serviceZone))
                .setServerUrl(serverUrl)
                .setPurchasesUpdatedListener(purchasesUpdatedListener)
                .build()
        )
        // The initialized flag is set as soon as setup starts, without waiting for the
        // asynchronous setup result. A failed setup is only logged and leaves the module marked
        // initialized.
        service = IapServiceWrapper(sdkService).apply {
            // The user id is set again on every requireService call, so a later change of
            // CynoVioSdk user id reaches each request.
            setUserId(CynoVioSdk.getUserId())
            startSetup { result: IapResult ->
                if (result.isSuccess) {
                    IapLog.d(TAG, "In-app purchase service setup process successful (${getStoreCode()}).")
                } else {
                    IapLog.e(
                        TAG,
                        "Failed to setup in-app purchase service (${getStoreCode()}): ${result.toJsonPrettyString()}"
                    )
                }
            }
        }
        initialized = true
    }

    /**
     * For stores other than "GG", a query that is not for all stores fails as an unsupported
     * feature, and a null activity fails as an invalid parameter. Both errors are posted through
     * UiThreadHelper without touching the service, so they work even before initialize(). For "GG"
     * the activity may be null.
     */
    override fun queryPurchases(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: PurchaseListener
    ) {
        if (!"GG".equals(storeCode, ignoreCase = true)) {
            if (!configuration.isAllStores) {
                UiThreadHelper.runOnUiThread {
                    val error: IapResult = IapErrors.unsupportedFeature(
                        "Subscription products are currently supported by Google Play Store only."
                    )
                    listener.onPurchasesReceived(
                        getStoreCode(),
                        error,
                        null
                    )
                }
                return
            } else if (activity == null) {
                val error = IapErrors.invalidParameter("Activity cannot be null.")
                UiThreadHelper.runOnUiThread {
                    listener.onPurchasesReceived(
                        getStoreCode(),
                        error,
                        null
                    )
                }
                return
            }
        }
        val params = IapQueryPurchasesParams.newBuilder()
            .setQueryAllStores(configuration.isAllStores)
            .build()

        requireService().queryPurchases(
            activity,
            params
        ) { result, purchases ->
            var purchasables: ArrayList<PurchasableReceipt>? = null
            // Purchases that convert to null are dropped. A failed result or null purchases gives
            // the listener null instead of an empty list.
            if (result.isSuccess && purchases != null) {
                purchasables = mutableListOf<PurchasableReceipt>().apply {
                    for (purchase in purchases) {
                        PurchasableConverter.toPurchasableReceipt(purchase)?.let {
                            add(it)
                        }
                    }
                }.let { ArrayList(it) }
            }
            listener.onPurchasesReceived(
                getStoreCode(),
                result,
                purchasables
            )
        }
    }

    /**
     * Unlike queryPurchases, this early error is delivered synchronously on the caller's thread
     * rather than posted to the UI thread.
     */
    override fun queryPurchaseHistory(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: PurchaseListener
    ) {
        if (isActivityMissing(activity)) {
            val error = IapErrors.invalidParameter("Activity cannot be null.")
            listener.onPurchasesReceived(
                getStoreCode(),
                error,
                null
            )
            return
        }

        val params = IapQueryPurchasesParams.newBuilder()
            .setQueryAllStores(configuration.isAllStores)
            .build()

        requireService().queryPurchaseHistory(
            activity,
            params
        ) { result, purchases ->
            var purchasables: ArrayList<PurchasableReceipt>? = null
            if (result.isSuccess && purchases != null) {
                purchasables = mutableListOf<PurchasableReceipt>().apply {
                    for (purchase in purchases) {
                        PurchasableConverter.toPurchasableReceipt(purchase)?.let {
                            add(it)
                        }
                    }
                }.let { ArrayList(it) }
            }
            listener.onPurchasesReceived(
                getStoreCode(),
                result,
                purchasables
            )
            // This runs after the listener has received the result, so a 302 on ONESTORE starts
            // the installer only after the caller has seen the error.
            notifySetupResult(activity, result)
        }
    }

    /**
     * The purchase outcome is not returned here; it arrives later through
     * purchasesUpdatedListener.
     */
    override fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams) {
        this.activity = activity
        // gamebasePayload is sent as an extra under the key "gamebasePayload", separate from the
        // developer payload.
        val iapParams = IapPurchaseFlowParams.newBuilder()
            .setProductId(params.productId)
            .putExtra("gamebasePayload", params.gamebasePayload)
            .setDeveloperPayload(params.developerPayload)
            .build()

        requireService().launchPurchaseFlow(activity, iapParams)
    }

    override fun queryProductDetails(activity: Activity?, listener: ProductDetailsListener) {
        if (isActivityMissing(activity)) {
            val error = IapErrors.invalidParameter("Activity cannot be null.")
            listener.onProductDetailsReceived(
                getStoreCode(),
                error, null, null
            )
            return
        }

        // The callback gives two lists, storeProducts and products. Each is converted on its own,
        // and items whose conversion returns null are dropped. A list stays null when the result
        // failed or its source list was null.
        requireService().queryProductDetails(
            activity,
        ) { result, storeProducts, products ->
            var productDetails: ArrayList<PurchasableItem>? = null
            var iapProducts: ArrayList<PurchasableItem>? = null
            if (result.isSuccess) {
                if (storeProducts != null) {
                    productDetails = storeProducts.mapNotNull {
                        PurchasableConverter.toPurchasableItem(it)
                    }.let { ArrayList(it) }
                }
                if (products != null) {
                    iapProducts = products.mapNotNull {
                        PurchasableConverter.toPurchasableItem(it)
                    }.let { ArrayList(it) }
                }
            }
            listener.onProductDetailsReceived(
                getStoreCode(),
                result,
                productDetails,
                iapProducts
            )
            notifySetupResult(activity, result)
        }
    }

    /**
     * Only "GG" is supported. Other stores get an unsupported-feature error posted through
     * UiThreadHelper without touching the service.
     */
    override fun querySubscriptionStatuses(
        activity: Activity?,
        includeExpiredSubscriptions: Boolean,
        listener: SubscriptionListener
    ) {
        if (!"GG".equals(storeCode, ignoreCase = true)) {
            UiThreadHelper.runOnUiThread {
                val error: IapResult = IapErrors.unsupportedFeature(
                    "Subscription products are currently supported by Google Play Store only."
                )
                listener.onSubscriptionStatusesReceived(
                    getStoreCode(),
                    error,
                    null
                )
            }
            return
        }
        requireService().querySubscriptionStatuses(
            activity,
            includeExpiredSubscriptions
        ) { result, statuses ->
            var purchasables: ArrayList<PurchasableSubscriptionStatus>? = null
            if (result.isSuccess && statuses != null) {
                purchasables = statuses.mapNotNull {
                    PurchasableConverter.toPurchasableSubscriptionStatus(it)
                }.let { ArrayList(it) }
            }
            listener.onSubscriptionStatusesReceived(
                getStoreCode(), result, purchasables
            )
        }
    }

    override fun setListener(listener: PurchaseResultListener) {
        this.listener = listener
    }

    override fun getStoreCode(): String = storeCode

    /**
     * The installer gets OneStoreInstallResultLogger here, while purchasesUpdatedListener uses
     * InstallResultLogger.
     */
    private fun notifySetupResult(activity: Activity?, result: IapResult) {
        // ONESTORE reports result code 302 when its installation has to be resolved by the user
        if (storeCode == "ONESTORE" &&
            result.code == 302 &&
            activity != null
        ) {
            OneStoreInstaller.install(activity, OneStoreInstallResultLogger())
        }
    }

    /**
     * True only for a null activity on a store other than "GG"; Google Play calls accept a null
     * activity.
     */
    private fun isActivityMissing(activity: Activity?): Boolean {
        return activity == null && !"GG".equals(getStoreCode(), ignoreCase = true)
    }

    /**
     * The field is copied into a local so the null check and the return see the same value. Every
     * successful call refreshes the user id.
     */
    @Synchronized
    fun requireService(): IapServiceWrapper {
        val service = service
        if (service != null) {
            service.setUserId(CynoVioSdk.getUserId())
            return service
        } else {
            throw GbIapServiceNotInitException("The IapService is not valid. You must activate the service by calling GbIapModule.initialize().")
        }
    }

    /**
     * The listener is cleared before the service is disposed, so no later result is forwarded.
     * Because service becomes null, initialize() may be called again afterwards.
     */
    @Synchronized
    override fun dispose() {
        IapLog.i(TAG, "Dispose the In-app purchase service. (${getStoreCode()}).")
        Validate.runningOnUiThread("GbIapModule#dispose() method should be called from the UI thread")
        listener = null
        service?.dispose()
        service = null
        initialized = false
    }

    companion object {
        /**
         * TOAST Iap 을 실행하는 태그
         */
        private const val TAG = "GbIapModuleImpl"

        /**
         * SDK Configuration 을 생성해 전달하기 위해 [serviceZone] 을 [ServiceZone] 타입으로 변환합니다.
         *
         * @param serviceZone Service zone
         */
        private fun toServiceZone(serviceZone: String): ServiceZone {
            // Matching is case-sensitive. Any other string, such as "Alpha" or an empty one, maps
            // to REAL just like "real".
            return when (serviceZone) {
                "alpha" -> ServiceZone.ALPHA
                "beta" -> ServiceZone.BETA
                "real" -> ServiceZone.REAL
                else -> ServiceZone.REAL
            }
        }
    }
}
