package com.pridalio.android.gamebase.observer

/** The game's observer of what the SDK learns about the user's session (see ObserverManager). */
fun interface Observer {
    fun onUpdate(message: ObserverMessage)
}
