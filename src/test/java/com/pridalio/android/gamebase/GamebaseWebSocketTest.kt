/*
 * Exercises the web socket layer against a local PlatformServer whose test.echo route returns the
 * sent text and whose test.silent route returns nothing. A fresh server starts before each test
 * and shuts down after it. Some tests use the singleton web socket that TestConnection connects.
 * Others build their own WebSocketClient with connectedClient and call sendRequest, either
 * directly or wrapped by retryWithDelayCallInTimeout. Answers arrive on other threads, so each
 * test waits on a CompletableFuture, a polling loop with a deadline, or a sleep before it asserts.
 */
package com.pridalio.android.gamebase

import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.message.ServerResponse
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.WebSocketClient
import com.pridalio.android.gamebase.websocket.retryWithDelayCallInTimeout
import com.pridalio.android.gamebase.websocket.sendRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.PlatformServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseWebSocketTest {

    /**
     * The echo route reads body.text from the request and returns it under echo; test.silent
     * returns null, which the timeout test uses as a request that gets no reply.
     */
    private val server = PlatformServer()
        .route("test.echo") { JSONObject().put("echo", it.getJSONObject("body").getString("text")) }
        .route("test.silent") { null }

    @Before
    fun start() {
        // start is called before every test, so each test gets its own server, and the tests take
        // its address only from url().
        server.start(0)
    }

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Builds a client for the given URLs, by default this test's server, and blocks up to ten
     * seconds until connect reports; a null error is required, so a failed or slow connect fails
     * the test here rather than in the caller.
     */
    private fun connectedClient(vararg urls: String = arrayOf(server.url())): WebSocketClient {
        val client = WebSocketClient.WebSocketClientBuilder(RuntimeEnvironment.getApplication()).setServerUrlList(urls.toList()).build()
        val connected = CompletableFuture<GamebaseException?>()
        client.connect { _, error -> connected.complete(error) }
        assertNull(connected.get(10, TimeUnit.SECONDS))
        return client
    }

    @Test
    fun requestIsSentAndAnsweredThroughTheConnection() {
        // Connects the shared singleton as initialize does, so the request below goes through that
        // instance's connection.
        TestConnection.connect(server.url())
        val webSocket = GamebaseWebSocket.getInstance()

        val answer = CompletableFuture<ServerResponse>()
        // An error fails the future, so get rethrows it at once instead of waiting out the ten
        // seconds.
        webSocket.request(Request("test", "echo", "v1", "app").apply { putBody("text", "hi") }) { _, response, error ->
            if (error != null) answer.completeExceptionally(error) else answer.complete(response)
        }

        val response = answer.get(10, TimeUnit.SECONDS)
        assertTrue(response.isSuccess())
        assertEquals("hi", JSONObject(response.body()).getString("echo"))
        // The singleton is shared across tests, so its connection is closed before the test ends.
        webSocket.disconnect()
    }

    @Test
    fun serverAnswersAFailureForAnUnknownApi() = runBlocking {
        // sendRequest returns an Either; getOrNull takes the right side, the server response, and
        // the !! fails the test if the call ended in an error instead.
        val response = sendRequest(connectedClient(), Request("test", "nothing", "v1", "app")).getOrNull()!!
        assertFalse(response.isSuccess())
        // An unknown API comes back as a response with a failing result code, not as a left error.
        assertEquals(PlatformServer.UNKNOWN_API, response.resultCode())
    }

    @Test
    fun requestWithoutAnswerTimesOutAfterTheHealthCheck() = runBlocking {
        val started = System.currentTimeMillis()
        // The wrapper puts a 300 ms limit on sendRequest; test.silent never answers, so the result
        // must be the left error with code 101.
        val error = retryWithDelayCallInTimeout(300, sendRequest)(connectedClient(), Request("test", "silent", "v1", "app")).leftOrNull()!!
        assertEquals(101, error.code)
        // The five-second bound shows the call gives up instead of hanging on the silent route.
        assertTrue(System.currentTimeMillis() - started < 5000)
        // The server saw a gateway.healthCheck, so the client checked the connection while it
        // waited for the answer.
        assertTrue(server.received.contains("gateway.healthCheck"))
    }

    @Test
    fun failedRequestIsRetriedAfterADelayUntilItSucceeds() = runBlocking {
        val attempts = CopyOnWriteArrayList<Long>()
        val ok = ServerResponse("{}")
        // flaky fails with code 102 while attempts.size is 1 or 2 after adding, and succeeds on
        // the third call, so exactly two retries are needed.
        val flaky: suspend (WebSocketClient?, Request) -> Either<GamebaseException, ServerResponse> = { _, _ ->
            attempts.add(System.currentTimeMillis())
            if (attempts.size < 3) GamebaseException("test", 102, "not connected").left() else ok.right()
        }

        // A null client is enough because flaky ignores both of its arguments.
        val result = retryWithDelayCallInTimeout(5000, flaky)(null, Request("test", "echo", "v1", "app"))

        assertEquals(ok, result.getOrNull())
        assertEquals(3, attempts.size)
        // At least 500 ms between the second and third attempts shows the wrapper waits before
        // each retry.
        assertTrue(attempts[2] - attempts[1] >= 500)
    }

    @Test
    fun requestOnAClosedConnectionFailsOnceTheRetriesRunOut() = runBlocking {
        val client = connectedClient()
        // Closing before the request makes every attempt fail as not connected.
        client.close("test")
        // retryCount = 1 caps the retries, so the result is the not-connected error rather than a
        // success.
        val request = Request("test", "echo", "v1", "app").apply { retryCount = 1 }

        val error = retryWithDelayCallInTimeout(5000, sendRequest)(client, request).leftOrNull()!!

        assertEquals(WebSocketClient.ERROR_NOT_CONNECTED, error.code)
        assertFalse(client.isConnected)
    }

    @Test
    fun connectTakesTheFirstServerThatAnswersAndFailsWhenNoneDoes() {
        // A second server is started only to learn an address, then shut down so that address
        // refuses connections.
        val deadUrl = PlatformServer().start(0).run { url().also { shutdown() } }
        // With the dead address first in the list, connect still succeeds by moving on to the live
        // server.
        assertTrue(connectedClient(deadUrl, server.url()).isConnected)

        val client = WebSocketClient.WebSocketClientBuilder(RuntimeEnvironment.getApplication()).setServerUrlList(listOf(deadUrl)).build()
        val answers = CopyOnWriteArrayList<GamebaseException?>()
        client.connect { _, error -> answers.add(error) }
        // The two-second sleep lets any late or repeated callback arrive, so the size check shows
        // connect answered exactly once, with ERROR_CONNECT_FAILED.
        Thread.sleep(2000)
        assertEquals(1, answers.size)
        assertEquals(WebSocketClient.ERROR_CONNECT_FAILED, answers[0]!!.code)
    }

    @Test
    fun kickoutPushReachesTheEventBusAsANoticeThenTheKickout() {
        val events = CopyOnWriteArrayList<ServerPushData>()
        // Records every event the bus delivers; the cast expects only ServerPushData to arrive.
        EventBus.getInstance().register { events.add(it as ServerPushData) }
        // A listener set before initialize hears the new client's pushes; this one passes them on as the default does.
        val heard = CopyOnWriteArrayList<String>()
        GamebaseWebSocket.getInstance().setPushListener { heard.add(it.pushType()); GamebaseWebSocket.getInstance().handleServerMessage(it) }
        TestConnection.connect(server.url())

        // The push has type appKickout, action true and a body message; the bus is expected to get
        // a notice with action false first, then the kickout itself carrying the body.
        server.push(JSONObject().put("type", "appKickout").put("action", true), JSONObject().put("message", "bye"))

        val end = System.currentTimeMillis() + 10000
        // Polls for up to ten seconds, because pushes are delivered on another thread.
        while (events.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf("appKickoutMessageReceived", "appKickout"), events.map { it.pushType })
        assertEquals(listOf(false, true), events.map { it.isAction })
        assertEquals("bye", JSONObject(events[1].body).getString("message"))
        // The listener heard only the one push, so the notice event comes from handleServerMessage
        // and was not sent by the server.
        assertEquals(listOf("appKickout"), heard)
        // The bus and the socket are shared singletons, so this test's listener and connection are
        // removed before it ends.
        EventBus.getInstance().clear()
        GamebaseWebSocket.getInstance().disconnect()
    }
}
