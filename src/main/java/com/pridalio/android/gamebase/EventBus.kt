package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.serverpush.ServerPushEventManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process publish and subscribe for the SDK's events, such as server pushes. What is published
 * also goes to the game's server push receivers and event handlers, which clear() keeps.
 */
class EventBus private constructor() {

    fun interface Listener {
        fun onEvent(event: Any)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    /** The live list: later registrations show through it. */
    fun getListeners(): List<Listener> = listeners

    fun clear() {
        listeners.clear()
    }

    fun publishEvent(event: Any) {
        listeners.forEach { it.onEvent(event) }
        if (event is ServerPushData) ServerPushEventManager.onServerPush(event)
        GamebaseEventHandlerManager.onEvent(event)
    }

    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
