package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The signed-in user as the platform server answers a sign-in: the user's id, the platform access
 * token, the provider signed in with and every provider mapped to the user.
 */
data class AuthToken(
    val userId: String,
    val accessToken: String,
    val idPCode: String,
    val authMappingList: List<String>
) : ValueObject()
