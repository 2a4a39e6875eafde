/*
 * Builds IapResult values for failures the IAP module finds itself, each pairing one of
 * IapResult's codes with a message; only unsupportedStore supplies a fixed message.
 */
package com.pridalio.android.gamebase.purchase.toastiap.error

import com.cynovio.android.iap.IapResult

/** The IAP module's own failures, as cloud SDK results. */
internal object IapErrors {
    fun unsupportedFeature(message: String): IapResult = IapResult(IapResult.FEATURE_NOT_SUPPORTED, message)

    fun invalidParameter(message: String): IapResult = IapResult(IapResult.INVALID_PARAMETER, message)

    fun unsupportedStore(): IapResult = IapResult(IapResult.STORE_NOT_SUPPORTED, "This store is not supported.")
}
