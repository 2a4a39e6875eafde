package com.pridalio.android.gamebase.purchase.toastiap.purchase

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** One purchase's outcome; the receipt only when it succeeded. */
internal class PurchaseResultItem(val result: IapResult, val receipt: PurchasableReceipt?)
