/*
 * Keeps one web socket to the platform server and matches answers to requests. connect tries each
 * URL in order and answers once through a shared flag. send stores each callback in pending under
 * a random transaction id, and onFrame removes and answers it. onDisconnected fails every pending
 * callback when the live socket closes or fails. healthCheck races the server's answer against a
 * timer.
 */
package com.pridalio.android.gamebase.websocket

import android.content.Context
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.ConnectCallback
import com.pridalio.android.gamebase.connection.ConnectionInfo
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.message.PushListener
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.message.RequestCallback
import com.pridalio.android.gamebase.message.ServerResponse
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The web socket to the platform server. It connects to the first server in the list that
 * answers, sends each request as a JSON frame with its own transaction id, and answers each
 * request once, with the frame that carries that id or with an error. Frames without a
 * transaction id go to the push listener.
 */
class WebSocketClient private constructor(@Volatile private var serverUrlList: List<String>) {

    class WebSocketClientBuilder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var serverUrlList: List<String> = emptyList()

        fun setServerUrlList(serverUrlList: List<String>) = apply { this.serverUrlList = serverUrlList }

        fun build() = WebSocketClient(serverUrlList)
    }

    /**
     * Numbered by a counter shared by all instances, e.g. WebSocketClient-1 then
     * WebSocketClient-2; the name prefixes log lines and errors.
     */
    val connectionInfo = ConnectionInfo("WebSocketClient-${sequence.incrementAndGet()}")

    @Volatile
    var isConnected = false
        private set

    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var pushListener: PushListener? = null

    /**
     * Callbacks are added on the caller's thread and removed on OkHttp's listener threads and the
     * scheduler; since only one remove can return a given callback, each request is answered once.
     */
    private val pending = ConcurrentHashMap<String, RequestCallback>()

    fun setPushListener(listener: PushListener) {
        pushListener = listener
    }

    /** Answers exactly once: with the connection, or with an error once no server answered. */
    fun connect(callback: ConnectCallback?) {
        // Already connected: answer at once with the existing connection instead of opening a
        // second socket.
        if (isConnected) {
            callback?.onConnect(connectionInfo, null)
            return
        }
        connect(serverUrlList, 0, AtomicBoolean(false), callback)
    }

    private fun connect(urls: List<String>, index: Int, answered: AtomicBoolean, callback: ConnectCallback?) {
        // Past the last URL, including an empty list: report failure unless an attempt already
        // answered.
        if (index >= urls.size) {
            if (answered.compareAndSet(false, true)) {
                callback?.onConnect(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, ERROR_CONNECT_FAILED, "No server answered: $urls"))
            }
            return
        }
        Logger.d(DOMAIN, "[${connectionInfo.name}] connect to ${urls[index]}")
        httpClient.newWebSocket(okhttp3.Request.Builder().url(urls[index]).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                socket = webSocket
                isConnected = true
                // compareAndSet lets only the first of the open and the final failure reach the
                // callback.
                if (answered.compareAndSet(false, true)) callback?.onConnect(connectionInfo, null)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                onFrame(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(CLOSE_NORMAL, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                onDisconnected(webSocket, "closed by the server: $code $reason")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Logger.w(DOMAIN, "[${connectionInfo.name}] ${urls[index]} failed: $t")
                // A failure of the live socket means the connection was lost. A failure of a
                // socket that never opened means this server did not answer, so the next URL is
                // tried; e.g. if index 0 fails, urls[1] is dialed.
                if (socket === webSocket) {
                    onDisconnected(webSocket, "connection lost: $t")
                } else {
                    connect(urls, index + 1, answered, callback)
                }
            }
        })
    }

    private fun onFrame(text: String) {
        // A frame that is not JSON is logged and dropped, and no pending request is answered for
        // it.
        val response = try {
            ServerResponse(text)
        } catch (e: JSONException) {
            Logger.w(DOMAIN, "[${connectionInfo.name}] frame ignored, not JSON: $text")
            return
        }
        val transactionId = response.transactionId()
        if (transactionId == null) {
            pushListener?.onPush(response)
            return
        }
        // remove rather than get, so an answer arriving after a timeout or a disconnect finds
        // nothing and is only logged.
        pending.remove(transactionId)?.onCallback(connectionInfo, response, null)
            ?: Logger.d(DOMAIN, "[${connectionInfo.name}] answer to no pending request ignored: $transactionId")
    }

    private fun onDisconnected(webSocket: WebSocket, reason: String) {
        // Ignores events from a socket that is no longer the live one, such as one already closed
        // through close.
        if (socket !== webSocket) return
        socket = null
        isConnected = false
        failPending(reason)
    }

    private fun failPending(reason: String) {
        // The keys are copied first; removing each one means a callback answered elsewhere in the
        // meantime is not answered twice.
        for (transactionId in pending.keys.toList()) {
            pending.remove(transactionId)?.onCallback(connectionInfo, null, notConnectedError(reason))
        }
    }

    /** Sends the request; answers once, with an error at once when there is no connection. */
    fun send(request: Request, callback: RequestCallback) {
        send(request, UUID.randomUUID().toString(), callback)
    }

    private fun send(request: Request, transactionId: String, callback: RequestCallback) {
        val webSocket = socket
        if (!isConnected || webSocket == null) {
            callback.onCallback(connectionInfo, null, notConnectedError("request ${request.name} not sent"))
            return
        }
        // Stored before sending, so an answer that arrives before send returns still finds its
        // callback.
        pending[transactionId] = callback
        // OkHttp's send returns false when the socket is closing or its queue is full; the
        // callback is then taken back and answered with an error.
        if (!webSocket.send(request.toJsonString(transactionId))) {
            pending.remove(transactionId)?.onCallback(connectionInfo, null, notConnectedError("request ${request.name} not sent"))
        }
    }

    /** Asks the server whether the connection still works; always answers, within a time limit. */
    fun healthCheck(callback: GamebaseCallback) {
        val answered = AtomicBoolean(false)
        val transactionId = UUID.randomUUID().toString()
        // After 5000 ms the timer drops the pending callback so a late answer is ignored, then
        // reports a timeout unless the server already answered.
        scheduler.schedule({
            pending.remove(transactionId)
            if (answered.compareAndSet(false, true)) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, ERROR_HEALTH_CHECK_TIMEOUT, "No answer to the health check."))
            }
        }, HEALTH_CHECK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        send(Request(HEALTH_CHECK_API, HEALTH_CHECK_ACTION, "", ""), transactionId) { _, response, error ->
            if (answered.compareAndSet(false, true)) {
                // An error from send or a disconnect comes first; otherwise response is non-null,
                // because onFrame passes a response with a null error.
                callback.onCallback(error ?: if (response!!.isSuccess()) null else
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, response.resultCode(), response.resultMessage()))
            }
        }
    }

    fun close(reason: String?) {
        val webSocket = socket ?: return
        webSocket.close(CLOSE_NORMAL, reason)
        // Called directly instead of waiting for onClosed, so pending requests fail at once; the
        // later onClosed is then ignored by the identity check.
        onDisconnected(webSocket, "closed: $reason")
    }

    /** A server list from launching replaces the one the client was built with, for the next connect. */
    fun update(launchingInfo: LaunchingInfo) {
        // An empty list from launching keeps the current one; the new list is used by the next
        // connect, not by an open socket.
        launchingInfo.serverUrlList.takeIf { it.isNotEmpty() }?.let { serverUrlList = it }
    }

    private fun notConnectedError(message: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, ERROR_NOT_CONNECTED, "[${connectionInfo.name}] not connected: $message")

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient"
        const val ERROR_NOT_CONNECTED = 102
        const val ERROR_CONNECT_FAILED = 103
        const val ERROR_HEALTH_CHECK_TIMEOUT = 104
        const val HEALTH_CHECK_API = "gateway"
        const val HEALTH_CHECK_ACTION = "healthCheck"
        private const val HEALTH_CHECK_TIMEOUT_MS = 5000L
        private const val CLOSE_NORMAL = 1000

        private val sequence = AtomicInteger()
        // One HTTP client for all instances gives each connect attempt 5 seconds before it moves
        // to the next URL.
        private val httpClient = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build()
        private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "WebSocketClient").apply { isDaemon = true } }
    }
}
