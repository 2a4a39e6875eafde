/*
 * Checks how events reach the game's listeners. A server push over the websocket fans out to
 * ServerPushEvent receivers and GamebaseEventHandler handlers. An observer message turns into an
 * event message. Activity lifecycle changes turn into BACKGROUND and FOREGROUND on the EventBus.
 * Every registry touched here is emptied in stop() because it is static or a singleton that
 * outlives a test.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.analytics.AppEventDispatcher
import com.pridalio.android.gamebase.analytics.AppEventDispatcher.AppEvent
import com.pridalio.android.gamebase.analytics.ObserverManager
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.serverpush.ServerPushEvent
import com.pridalio.android.gamebase.serverpush.ServerPushEventManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.PlatformServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class EventDispatchTest {

    /**
     * This list is thread-safe because pushes may be delivered on a thread other than the test's.
     */
    private val messages = CopyOnWriteArrayList<GamebaseEventMessage>()
    private val handler = GamebaseEventHandler { messages.add(it) }

    @After
    fun stop() {
        GamebaseEventHandlerManager.removeAllEventHandler()
        ServerPushEventManager.removeAllServerPushEvent()
        ObserverManager.removeAllObservers()
        EventBus.getInstance().clear()
    }

    @Test
    fun serverPushReachesReceiversAndHandlersUntilTheyAreRemoved() {
        val server = PlatformServer().start(0)
        TestConnection.connect(server.url())
        val pushes = CopyOnWriteArrayList<String>()
        val event = ServerPushEvent { pushes.add(it.pushType) }
        // Added last, so it hears each push after the others do.
        val last = CopyOnWriteArrayList<GamebaseEventMessage>()
        ServerPushEventManager.addServerPushEvent(event)
        GamebaseEventHandlerManager.addEventHandler(handler)
        GamebaseEventHandlerManager.addEventHandler { last.add(it) }

        server.push(JSONObject().put("type", "appKickout"), JSONObject().put("message", "bye"))
        // One appKickout push produces two deliveries, a "MessageReceived" copy followed by the
        // push itself, so two entries in last means both have reached every listener.
        awaitSize(last, 2)
        assertEquals(listOf("appKickoutMessageReceived", "appKickout"), pushes)
        assertEquals(listOf("serverPushAppKickoutMessageReceived", "serverPushAppKickout"), messages.map { it.category })
        // Index 1 is the appKickout message; its data is a JSON string that carries the push body,
        // with message "bye".
        assertEquals("bye", JSONObject(messages[1].data!!).getString("message"))

        ServerPushEventManager.removeServerPushEvent(event)
        GamebaseEventHandlerManager.removeEventHandler(handler)
        server.push(JSONObject().put("type", "appKickout"), JSONObject())
        // After the removals only last keeps listening: it grows to 4 with the second push, while
        // pushes and messages stay at 2.
        awaitSize(last, 4)
        assertEquals(2, pushes.size)
        assertEquals(2, messages.size)
        // The socket is disconnected before the server shuts down, so the next test starts without
        // a live connection.
        GamebaseWebSocket.getInstance().disconnect()
        server.shutdown()
    }

    @Test
    fun handlersAddedByTheGameSurviveEventBusClear() {
        GamebaseEventHandlerManager.addEventHandler(handler)
        // Clearing the bus leaves handlers the game added in place; the heartbeat then becomes
        // category "observerHeartbeat" with its map serialized as {"code":7}.
        EventBus.getInstance().clear()
        ObserverManager.notifyObservers(ObserverMessage(ObserverMessage.TYPE_HEARTBEAT, mapOf("code" to 7)))
        assertEquals(listOf(GamebaseEventMessage("observerHeartbeat", "{\"code\":7}")), messages)
    }

    @Test
    fun backgroundAndForegroundReachTheListeners() {
        val events = CopyOnWriteArrayList<Any>()
        AppEventDispatcher.initialize(RuntimeEnvironment.getApplication())
        // The bus's listeners are handed to the dispatcher before this test's listener registers,
        // and the listener is still expected to hear the lifecycle events.
        AppEventDispatcher.setListeners(EventBus.getInstance().getListeners())
        EventBus.getInstance().register { events.add(it) }

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Creating, starting and resuming the first activity produces no event; pause and stop
        // give one BACKGROUND, and start and resume give one FOREGROUND.
        assertEquals(emptyList<Any>(), events)
        activity.pause().stop()
        assertEquals(listOf(AppEvent.BACKGROUND), events)
        activity.start().resume()
        assertEquals(listOf(AppEvent.BACKGROUND, AppEvent.FOREGROUND), events)
    }

    /**
     * Polls every 20 ms for up to 10 s, then asserts the exact size, so both too few and too many
     * entries fail.
     */
    private fun awaitSize(list: List<*>, size: Int) {
        val end = System.currentTimeMillis() + 10000
        while (list.size < size && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(size, list.size)
    }
}
