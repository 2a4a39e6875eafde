package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/** Why and how long a user is banned, as the server answers a banned user's sign-in. */
class BanInfo(
    val userId: String?,
    val banType: String?,
    val beginDate: Long,
    val endDate: Long,
    val message: String?
) : ValueObject()
