package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.serverpush.ServerPushData
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event handlers the game added. They live here rather than on the EventBus, which forwards
 * each published event to them, so the bus's clear() on every initialize keeps them.
 */
object GamebaseEventHandlerManager {

    private val handlers = CopyOnWriteArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addEventHandler(handler: GamebaseEventHandler) {
        handlers.addIfAbsent(handler)
    }

    @JvmStatic
    fun removeEventHandler(handler: GamebaseEventHandler) {
        handlers.remove(handler)
    }

    @JvmStatic
    fun removeAllEventHandler() {
        handlers.clear()
    }

    /** Hands a server push or an observer message to the handlers; other events are not theirs. */
    internal fun onEvent(event: Any) {
        val message = when (event) {
            is ServerPushData -> GamebaseEventMessage(category("serverPush", event.pushType), event.body)
            is ObserverMessage -> GamebaseEventMessage(category("observer", event.type), JSONObject(event.data).toString())
            else -> return
        }
        handlers.forEach { it.onEventHandler(message) }
    }

    private fun category(source: String, type: String?): String = source + type.orEmpty().replaceFirstChar { it.uppercaseChar() }
}
