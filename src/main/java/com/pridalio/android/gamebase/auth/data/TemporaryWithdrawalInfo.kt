package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/** A requested withdrawal: the user is removed after the grace period (epoch milliseconds) unless it is cancelled. */
class TemporaryWithdrawalInfo(val gracePeriodDate: Long) : ValueObject()
