package com.pridalio.android.gamebase.serverpush

import java.util.concurrent.CopyOnWriteArrayList

/** The server push receivers the game added; the EventBus hands each published push to them. */
object ServerPushEventManager {

    private val events = CopyOnWriteArrayList<ServerPushEvent>()

    fun addServerPushEvent(event: ServerPushEvent) {
        events.addIfAbsent(event)
    }

    fun removeServerPushEvent(event: ServerPushEvent) {
        events.remove(event)
    }

    fun removeAllServerPushEvent() {
        events.clear()
    }

    internal fun onServerPush(data: ServerPushData) {
        events.forEach { it.onReceive(data) }
    }
}
