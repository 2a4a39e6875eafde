/*
 * Builds the renewTransferAccount auth request, sending userId as a header and the renewal mode,
 * renewal target and account credentials as parameters.
 */
package com.pridalio.android.gamebase.renewal

import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.util.StringUtils
import com.pridalio.android.gamebase.validation.ValidationUtil

class RenewTransferAccountRequest(
    userId: String?,
    accessToken: String?,
    renewalModeType: RenewalModeType,
    renewalTargetType: RenewalTargetType,
    accountId: String?,
    accountPassword: String?,
    serverApiVersion: String,
    appId: String
) : AuthRequest(
    API_NAME, accessToken, serverApiVersion, appId
) {

    companion object {
        private const val API_NAME = "renewTransferAccount"
    }

    init {
        ValidationUtil.checkNotNull(userId, "userId")

        // The !! throws if userId is null.
        putHeader("userId", userId!!)
        // The enum constant's name is sent verbatim as the parameter value.
        putParameter("renewalModeType", renewalModeType.name)
        putParameter("renewalTargetType", renewalTargetType.name)

        val accountIdMap = HashMap<String, String?>()
        // Null or empty id and password both become null, so the account map always carries both
        // keys, "id" and "password".
        accountIdMap["id"] = if (StringUtils.isNullOrEmpty(accountId)) null else accountId
        accountIdMap["password"] = if (StringUtils.isNullOrEmpty(accountPassword)) null else accountPassword
        putParameter("account", accountIdMap)
    }
}
