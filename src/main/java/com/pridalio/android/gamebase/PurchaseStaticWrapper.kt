/*
 * Static entry points for in-app purchases that check their inputs and pass each request to
 * GamebaseCore's toastIap module. Every public method goes through withToastIap, which hands the
 * method name, activity and callback to the shared StaticWrapperGuard. The block runs only when
 * the guard's checks pass, and it then gets a non-null module, activity and callback. Failures are
 * not thrown: they reach the callback as errors built under this wrapper's TAG and DOMAIN, and a
 * missing callback is only logged.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.error.ParameterError
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

internal class PurchaseStaticWrapper {
    companion object {

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestPurchase(activity: Activity?, productId: String?, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            // The product name is passed as null, so this overload behaves exactly like the
            // four-argument one with no name.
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
            // The productId check is inside the block, so it runs only after the guard's callback,
            // initialization, module and activity checks. For example, a null activity with an
            // empty productId reports the activity error, not the productId one.
            withToastIap("requestPurchase", activity, callback) { toastIap, validActivity, validCallback ->
                if (productId.isNullOrEmpty()) {
                    guard.fail(validCallback, ParameterError.INVALID_PARAMETER, "requestPurchase() : productId should not be null or empty")
                } else {
                    toastIap.requestPurchase(validActivity, productId, productName, validCallback)
                }
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun requestPurchase(activity: Activity?, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            // itemSeq is a primitive long, so it needs no null check and goes straight to the
            // module.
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
            // A null configuration is replaced by one built from the builder's defaults, so the
            // module always receives a configuration. requestActivatedPurchases and
            // requestSubscriptionsStatus do the same.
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
         * Fixes the module to GamebaseCore's toastIap and the argument name to the guard's
         * default. The module is passed as a lambda, so it is read only after the initialization
         * check has passed.
         */
        private fun <T> withToastIap(
            method: String,
            activity: Activity?,
            callback: GamebaseDataCallback<T>?,
            block: (GamebaseToastIap, Activity, GamebaseDataCallback<T>) -> Unit
        ) = guard.check(method, "toastIap", { GamebaseCore.getInstance().toastIap }, activity, callback, "activity", block)

        /**
         * TAG and DOMAIN are compile-time constants, so they already hold their values here even
         * though they are declared below.
         */
        private val guard = StaticWrapperGuard(TAG, DOMAIN)
        private const val TAG = "GamebaseCorePurchaseStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCorePurchaseStaticWrapper"
    }
}
