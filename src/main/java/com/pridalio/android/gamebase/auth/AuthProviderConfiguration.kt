package com.pridalio.android.gamebase.auth

/**
 * How one identity provider is set up: its name, the client id and additional settings the
 * launching answer gives for it, and the additional information of the current call.
 */
class AuthProviderConfiguration(
    val providerName: String,
    val clientId: String?,
    val consoleAdditionalInfo: Map<String, Any>,
    val additionalInfo: Map<String, Any>?,
    val isDebugEnabled: Boolean
) {
    override fun toString(): String =
        "AuthProviderConfiguration(providerName=$providerName, clientId=$clientId, consoleAdditionalInfo=$consoleAdditionalInfo, additionalInfo=$additionalInfo)"
}
