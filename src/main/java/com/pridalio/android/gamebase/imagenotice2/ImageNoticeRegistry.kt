/*
 * Keeps per-session state for image notices, keyed by a session index: a configuration, a close
 * callback, an event callback and the view being shown. A session normally starts with register
 * and setConfiguration, is read through the getters while the notice is open, and ends with
 * finishSession, which clears every entry for that index. The session index counter is held here
 * as a swappable AtomicLong that callers use to hand out indexes.
 */
package com.pridalio.android.gamebase.imagenotice2

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

object ImageNoticeRegistry {
    private var sessionIndexCounter = AtomicLong(0)
    private val configurationMap = AtomicReference(mutableMapOf<Long, ImageNoticeConfiguration>())
    private val closeCallbackMap = AtomicReference(mutableMapOf<Long, GamebaseCallback>())
    private val eventCallbackMap = AtomicReference(mutableMapOf<Long, GamebaseDataCallback<String>>())
    private val currentImageNoticeMap = AtomicReference(mutableMapOf<Long, ImageNoticeView>())

    /**
     * A missing entry yields a freshly built default configuration that is not stored, so each
     * call returns a new instance.
     */
    fun getConfiguration(sessionIndex: Long): ImageNoticeConfiguration {
        return configurationMap.get()[sessionIndex] ?: ImageNoticeConfiguration.newBuilder().build()
    }

    /**
     * A null configuration is replaced by a default, which is stored and returned, so the caller
     * works with the same instance later reads return.
     */
    fun setConfiguration(sessionIndex:Long, configuration: ImageNoticeConfiguration?): ImageNoticeConfiguration {
        val confirmedConfiguration = configuration ?: ImageNoticeConfiguration.newBuilder().build()
        configurationMap.get()[sessionIndex] = confirmedConfiguration
        return confirmedConfiguration
    }

    /**
     * Returns the live map, not a copy, so later register and finishSession calls change what the
     * caller sees.
     */
    fun getCloseCallbackMap(): Map<Long, GamebaseCallback> {
        return closeCallbackMap.get()
    }

    fun register(sessionIndex: Long, closeCallback: GamebaseCallback, eventCallback: GamebaseDataCallback<String>) {
        closeCallbackMap.get()[sessionIndex] = closeCallback
        eventCallbackMap.get()[sessionIndex] = eventCallback
    }

    /**
     * remove returns the stored callback, so the close callback fires at most once; a second
     * finishSession for the same index calls nothing.
     */
    fun finishSession(sessionIndex: Long, gbException: GamebaseException? = null) {
        closeCallbackMap.get().remove(sessionIndex)?.onCallback(gbException)
        eventCallbackMap.get().remove(sessionIndex)
        configurationMap.get().remove(sessionIndex)
        currentImageNoticeMap.get().remove(sessionIndex)
    }

    fun setCurrentImageNotice(sessionIndex: Long, currentImageNotice: ImageNoticeView) {
        currentImageNoticeMap.get()[sessionIndex] = currentImageNotice
    }

    /**
     * Replaces the counter object itself, so code still holding the previous AtomicLong keeps
     * counting on it separately.
     */
    fun setSessionIndexCounter(counter: AtomicLong) {
        sessionIndexCounter = counter
    }

    fun getSessionIndexCounter(): AtomicLong {
        return sessionIndexCounter
    }

    fun getCurrentImageNotice(sessionIndex: Long): ImageNoticeView? {
        return currentImageNoticeMap.get()[sessionIndex]
    }

    fun getEventCallback(sessionIndex: Long): GamebaseDataCallback<String>? {
        return eventCallbackMap.get()[sessionIndex]
    }
}
