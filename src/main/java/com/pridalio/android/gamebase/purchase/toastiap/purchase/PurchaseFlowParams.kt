package com.pridalio.android.gamebase.purchase.toastiap.purchase

/** What to buy: the product id, the platform's payload and the game's. */
internal class PurchaseFlowParams(
    val productId: String,
    val gamebasePayload: String?,
    val developerPayload: String?
)
