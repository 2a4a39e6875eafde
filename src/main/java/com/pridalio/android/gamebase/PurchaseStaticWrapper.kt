package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

internal class PurchaseStaticWrapper {
    companion object {

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestPurchase(activity: Activity?, productId: String?, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            requestPurchase(activity, productId, null, callback)
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestPurchase(
            activity: Activity?,
            productId: String?,
            productName: String?,
            callback: GamebaseDataCallback<PurchasableReceipt>?
        ) {
            withToastIap("requestPurchase", activity, callback) { toastIap, validActivity, validCallback ->
                if (productId.isNullOrEmpty()) {
                    fail(validCallback, 3, "requestPurchase() : productId should not be null or empty")
                } else {
                    toastIap.requestPurchase(validActivity, productId, productName, validCallback)
                }
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestPurchase(activity: Activity?, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            withToastIap("requestPurchase", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestPurchase(validActivity, itemSeq, validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestItemListOfNotConsumed(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt>>?
        ) {
            withToastIap("requestItemListOfNotConsumed", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestItemListOfNotConsumed(validActivity, configuration ?: PurchasableConfiguration.newBuilder().build(), validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestActivatedPurchases(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt>>?
        ) {
            withToastIap("requestActivatedPurchases", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestActivatedPurchases(validActivity, configuration ?: PurchasableConfiguration.newBuilder().build(), validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestItemListPurchasable(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>>?) {
            withToastIap("requestItemListPurchasable", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestItemListPurchasable(validActivity, validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestItemListAtIAPConsole(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>>?) {
            withToastIap("requestItemListAtIAPConsole", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestItemListAtIAPConsole(validActivity, validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestSubscriptionsStatus(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>?
        ) {
            withToastIap("requestSubscriptionsStatus", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestSubscriptionsStatus(validActivity, configuration ?: PurchasableConfiguration.newBuilder().build(), validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestRetryTransaction(activity: Activity?, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>?) {
            withToastIap("requestRetryTransaction", activity, callback) { toastIap, validActivity, validCallback ->
                toastIap.requestRetryTransaction(validActivity, validCallback)
            }
        }

        /**
         * Checks run in this order: callback, initialization, IAP module, activity. Without a
         * callback nothing runs, since it is the only way results are delivered; every other
         * failure is logged and reported through it.
         */
        private fun <T> withToastIap(
            method: String,
            activity: Activity?,
            callback: GamebaseDataCallback<T>?,
            block: (GamebaseToastIap, Activity, GamebaseDataCallback<T>) -> Unit
        ) {
            if (callback == null) {
                Logger.w(TAG, "$method() : callback should not be null")
                return
            }
            if (!GamebaseCore.getInstance().isInitialized()) {
                fail(callback, 1, "Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }
            val toastIap = GamebaseCore.getInstance().toastIap
            if (toastIap == null) {
                fail(callback, 1, "'GamebaseCore.getInstance().toastIap' is null")
                return
            }
            if (activity == null) {
                fail(callback, 3, "$method() : activity should not be null")
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            block(toastIap, activity, callback)
        }

        private fun <T> fail(callback: GamebaseDataCallback<T>, code: Int, message: String) {
            Logger.w(TAG, message)
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, code, message))
        }

        private const val TAG = "GamebaseCorePurchaseStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCorePurchaseStaticWrapper"
    }
}
