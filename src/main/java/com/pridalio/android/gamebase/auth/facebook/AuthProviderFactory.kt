package com.pridalio.android.gamebase.auth.facebook

import com.pridalio.android.gamebase.base.auth.AuthProvider

@Suppress("unused")
object AuthProviderFactory {

    @JvmStatic
    fun create(): AuthProvider {
        // Each call returns a fresh provider that needs initialize before use.
        return AuthFacebook()
    }

}
