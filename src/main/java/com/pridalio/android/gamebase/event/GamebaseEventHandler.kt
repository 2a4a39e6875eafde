package com.pridalio.android.gamebase.event

/** The game's handler of the SDK's events: server pushes and observer messages. */
fun interface GamebaseEventHandler {
    fun onEventHandler(message: GamebaseEventMessage)
}
