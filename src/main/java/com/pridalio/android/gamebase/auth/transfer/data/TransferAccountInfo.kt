package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/** An account to move the user to another device with: its id and password, valid until expirationDate (epoch ms). */
class TransferAccountInfo(
    val accountId: String,
    val accountPassword: String?,
    val expirationDate: Long
) : ValueObject()
