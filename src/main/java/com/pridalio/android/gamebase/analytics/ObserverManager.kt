package com.pridalio.android.gamebase.analytics

import com.pridalio.android.gamebase.EventBus
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverMessage
import java.util.concurrent.CopyOnWriteArrayList

/** The game's observers; each message goes to them, then on the EventBus for the event handlers. */
object ObserverManager {

    private val observers = CopyOnWriteArrayList<Observer>()

    fun addObserver(observer: Observer) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    fun removeAllObservers() {
        observers.clear()
    }

    fun notifyObservers(message: ObserverMessage) {
        observers.forEach { it.onUpdate(message) }
        EventBus.getInstance().publishEvent(message)
    }
}
