package com.pridalio.android.gamebase.auth.mapping.data

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * What the server gives when a provider to be mapped already belongs to another user: the key to
 * map it to this user anyway, and an access token to sign in as that other user instead.
 */
class ForcingMappingTicket(
    @JvmField val userId: String?,
    @JvmField val idPCode: String,
    @JvmField val mappedUserId: String?,
    @JvmField val forcingMappingKey: String?,
    @JvmField val accessToken: String?
) : ValueObject() {

    companion object {
        /** The extra of a mapping error that carries the ticket, as JSON. */
        const val EXTRA = "forcingMappingTicket"

        /** The ticket of a mapping error, or null when the error has none. */
        @JvmStatic
        fun from(error: GamebaseException?): ForcingMappingTicket? =
            error?.getExtra(EXTRA)?.let { fromJson(it, ForcingMappingTicket::class.java) }
    }
}
