package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.message.Request

/** A request to the platform server's auth API; the platform access token, when there is one, goes in the header. */
open class AuthRequest(
    apiName: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : Request(API, apiName, serverApiVersion, appId) {

    init {
        if (accessToken != null) {
            putHeader("accessToken", accessToken)
        }
    }

    companion object {
        const val API = "auth"
    }
}
