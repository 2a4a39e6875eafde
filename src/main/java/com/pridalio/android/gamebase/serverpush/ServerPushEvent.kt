package com.pridalio.android.gamebase.serverpush

/** The game's receiver of the platform server's pushes (see ServerPushEventManager). */
fun interface ServerPushEvent {
    fun onReceive(data: ServerPushData)
}
