package com.pridalio.android.gamebase.credential

/**
 * The credential of one sign-in or mapping, as the server takes it: the provider's name and what
 * the provider gave (its access token, ...), or a platform access token to sign in with again.
 */
class CredentialParams(map: Map<String, Any?>?) {

    constructor(providerName: String, accessToken: String?, authorizationCode: String?) :
        this(mapOf(PROVIDER_NAME to providerName, ACCESS_TOKEN to accessToken, AUTHORIZATION_CODE to authorizationCode))

    /** The entries, null values left out. */
    val map: Map<String, Any> = buildMap { map?.forEach { (key, value) -> if (value != null) put(key, value) } }

    val providerName: String?
        get() = map[PROVIDER_NAME] as? String

    val gamebaseAccessToken: String?
        get() = map[GAMEBASE_ACCESS_TOKEN] as? String

    companion object {
        const val PROVIDER_NAME = "provider_name"
        const val ACCESS_TOKEN = "access_token"
        const val AUTHORIZATION_CODE = "authorization_code"
        const val GAMEBASE_ACCESS_TOKEN = "gamebase_access_token"
    }
}
