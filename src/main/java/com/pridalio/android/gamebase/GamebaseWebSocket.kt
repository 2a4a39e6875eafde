/*
 * Keeps one process-wide WebSocketClient and routes traffic through it. initialize must run first:
 * it builds the client from a non-empty server URL list, closing any previous client. Until then,
 * connect, disconnect and launching updates do nothing and request is dropped. request sends on a
 * coroutine with retries under a time limit and hands the result, with the connection info
 * captured at call time, to the callback. Server pushes go to handleServerMessage, unless a
 * listener was set, and it turns each push into ServerPushData events on the EventBus.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.ConnectCallback
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener
import com.pridalio.android.gamebase.message.PushListener
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.message.RequestCallback
import com.pridalio.android.gamebase.message.ServerResponse
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.WebSocketClient
import com.pridalio.android.gamebase.websocket.retryWithDelayCallInTimeout
import com.pridalio.android.gamebase.websocket.sendRequest

internal class GamebaseWebSocket : LaunchingUpdateListener {

    /**
     * Null until the first successful initialize; each later initialize closes and replaces it.
     */
    private var webSocket: WebSocketClient? = null
    private var serverUrlList: List<String>? = null
    /**
     * Kept so that a listener set before initialize is still installed on the client built later.
     */
    private var pushListener: PushListener? = null

    /** Told of the faults met here: requests with no client, callbacks that throw. */
    @Volatile
    private var internalReport: GamebaseInternalReport? = null

    /**
     * Time limit handed to retryWithDelayCallInTimeout for each request sent through request(),
     * retries included.
     */
    private var timeout = 10000L

    /**
     * Instantiate WebSocket as singleton.
     */
    companion object {

        /**
         * Volatile together with the double check in getInstance, so a thread that sees the
         * instance as initialized also sees it fully built.
         */
        @Volatile
        private lateinit var instance: GamebaseWebSocket

        @JvmStatic
        fun getInstance(): GamebaseWebSocket {
            if (!::instance.isInitialized) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = GamebaseWebSocket()
                    }
                }
            }
            return instance
        }
    }


    /**
     * Initialize and create instance.
     *
     * @param context       the context
     * @param serverUrlList the list of server url
     * @return the exception
     */
    fun initialize(
        context: Context,
        serverUrlList: List<String>
    ): GamebaseException? {
        // The empty-list check runs before the old client is closed, so a rejected call leaves the
        // current client as it was.
        if (serverUrlList.isEmpty()) {
            val message = "serverUrlList is empty. Failed to initialize GamebaseWebSocket."
            Logger.w("GamebaseWebSocket", message)
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebSocket", 1, message)
        }

        webSocket?.close(null)
        this.serverUrlList = serverUrlList
        webSocket = WebSocketClient.WebSocketClientBuilder(context)
            .setServerUrlList(serverUrlList)
            .build()
            .apply { setPushListener(pushListener ?: PushListener { handleServerMessage(it) }) }

        return null
    }

    /**
     * Connect to server.
     * @param callback result callback.
     */
    fun connect(callback: ConnectCallback?) {
        Logger.d("GamebaseWebSocket", "connect()")
        // Before initialize the client is null, so nothing happens and the callback is never
        // called.
        webSocket?.connect(callback)
    }

    /**
     * Set listener to receive a push message.
     *
     * @param listener Push message listener
     */
    fun setPushListener(listener: PushListener?) {
        // A null listener is ignored. A listener, once set, cannot be removed here, and
        // handleServerMessage is not restored.
        if (listener == null) {
            return
        }
        this.pushListener = listener
        webSocket?.setPushListener(listener)
    }

    /**
     * Send message to server.
     *
     * @param request  [Request]
     * @param callback result callback
     */
    fun request(request: Request, callback: RequestCallback?) {
        Logger.d("GamebaseWebSocket", "request()")

        // 생성된 (요청 시점의) WebSocket 저장
        val webSocketSnapshot = webSocket
        // 생성된 (요청 시점의) ConnectionInfo 저장
        val connectionInfoSnapshot = webSocketSnapshot?.connectionInfo
        // With no client, the request is dropped: the callback is never called, and only the log
        // and the internal report hear of it.
        if (connectionInfoSnapshot == null) {
            Logger.e("GamebaseWebSocket", "The request(${request.apiName()}) ignored because 'webSocket' is null!!!")
            internalReport?.report("GamebaseWebSocket.request", "The request(${request.apiName()}) ignored because 'webSocket' is null")
            return
        }

        CoroutineLauncher.launch("GamebaseWebSocket.request(\"${request.apiName()}\")") {
            // retryWithDelayCallInTimeout wraps sendRequest into a function that is called on the
            // snapshot client, so a client swapped in by a later initialize does not take over
            // this request. A right response carries the server reply, and a left one carries the
            // error.
            val response = retryWithDelayCallInTimeout(timeout, sendRequest)(webSocketSnapshot, request)
            // Only the callback is guarded: an exception thrown by the caller's callback is logged
            // and reported instead of escaping the coroutine.
            try {
                if (response.isRight()) {
                    callback?.onCallback(connectionInfoSnapshot, response.getOrNull(), null)
                } else if (response.isLeft()) {
                    callback?.onCallback(connectionInfoSnapshot, null, response.leftOrNull())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w("GamebaseWebSocket", "Exception from 'callback' of request(${request.apiName()}): ${e.message}")
                internalReport?.report("GamebaseWebSocket.request", "Exception from 'callback' of request(${request.apiName()}): $e")
            }
        }
    }

    /**
     * Convert [ServerResponse] to [ServerPushData]
     *
     * @param message The response from server
     */
    fun handleServerMessage(message: ServerResponse) {
        Logger.d("GamebaseWebSocket", "Message from server: ${message.header()}")

        val pushType = message.pushType()
        val cid = message.cid()
        val header = message.pushHeader()
        val serviceZone = message.serviceZone()
        val appUserId = message.appUserId()
        val gameUserId = message.gameUserId()
        val action = message.action()
        val userStatus = message.userStatus()
        val additionalAttributes = message.additionalAttributes()
        val body = message.body()

        val pushDataBuilder = ServerPushData.Builder(pushType, header, cid, serviceZone)
            .setAppUserId(appUserId)
            .setGameUserId(gameUserId)
            .setAction(action)
            .setUserStatus(userStatus)
            .setAdditionalAttributes(additionalAttributes)
            .setBody(body)

        // For a push type equal to appKickout, ignoring case, a first event with type
        // appKickoutMessageReceived and action false is published before pushDataBuilder's own
        // event. EventBus listeners therefore see two events for one such message.
        if (pushType.equals("appKickout", true)) {
            val pushDataBuilderForLeaveGame =
                ServerPushData.Builder.setPushType(pushDataBuilder, "appKickoutMessageReceived")
            pushDataBuilderForLeaveGame.setAction(false)
            EventBus.getInstance().publishEvent(pushDataBuilderForLeaveGame.create())
        }

        EventBus.getInstance().publishEvent(pushDataBuilder.create())
    }

    /**
     * Close connection.
     */
    fun disconnect() {
        Logger.i("GamebaseWebSocket", "[WebSocket] disconnect")
        // webSocket is closed but kept, so isConnected still asks this client and a later
        // initialize closes it again.
        webSocket?.close(null)
    }

    /**
     * Check connection status.
     *
     * @return true if it is connected.
     */
    fun isConnected(): Boolean {
        // Before initialize, this returns false and logs an error instead of throwing.
        return webSocket?.isConnected ?: run {
            Logger.e(
                "GamebaseWebSocket",
                "WebSocket instance is not initialized. Please initialize first."
            )
            false
        }
    }

    fun setInternalReport(report: GamebaseInternalReport) {
        internalReport = report
    }

    /** Takes the app's internal report once it exists. */
    fun setInternalReportProvider(provider: InternalReportProvider) {
        // internalReport is set when the provider calls back; whichever of this and
        // setInternalReport runs last decides the value.
        provider.whenReady { internalReport = it }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Launching info goes to the current client; before initialize the update is dropped.
        webSocket?.update(launchingInfo)
    }
}
