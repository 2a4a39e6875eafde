package com.pridalio.android.gamebase.analytics.data

/** The signed-in user's game data: level, and the channel (server) and character played. */
class GameUserData(@JvmField val userLevel: Int) {
    @JvmField
    var channelId: String? = null

    @JvmField
    var characterId: String? = null
}
