package com.pridalio.android.gamebase.auth.transfer.data

/**
 * How to renew the transfer account: the server makes the new values (AUTO) or takes those given
 * (MANUAL), for the password alone or for the id and the password.
 */
class TransferAccountRenewConfiguration(
    val renewalModeType: RenewalModeType,
    val renewalTargetType: RenewalTargetType,
    val accountId: String? = null,
    val accountPassword: String? = null
)
