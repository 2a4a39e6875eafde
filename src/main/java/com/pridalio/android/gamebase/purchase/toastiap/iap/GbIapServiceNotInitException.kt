package com.pridalio.android.gamebase.purchase.toastiap.iap

/** Thrown by a call to the IAP module before its service is set up, or after it was disposed. */
internal class GbIapServiceNotInitException(message: String) : RuntimeException(message)
