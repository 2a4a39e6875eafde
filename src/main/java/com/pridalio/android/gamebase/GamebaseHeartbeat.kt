package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.ObserverManager
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.observer.ObserverMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Tells the platform server, at a fixed interval, that the signed-in user is still playing. The
 * auth module starts it on sign-in and stops it on logout. An answer that the user is banned or
 * the session is no longer valid is told to the observers (type heartbeat, with the code).
 */
class GamebaseHeartbeat @JvmOverloads internal constructor(
    private val webSocket: GamebaseWebSocket,
    private val observerManager: ObserverManager,
    private val intervalMs: Long = INTERVAL_MS
) {

    private var job: Job? = null
    @Volatile
    private var internalReport: GamebaseInternalReport? = null

    /** Sends a heartbeat after each interval until stop(); a running heartbeat goes on as it is. */
    @Synchronized
    fun start() {
        if (job?.isActive == true) return
        job = CoroutineLauncher.launch("GamebaseHeartbeat") {
            while (isActive) {
                delay(intervalMs)
                send()
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }

    fun release() {
        stop()
        internalReport = null
    }

    fun setInternalReport(report: GamebaseInternalReport) {
        internalReport = report
    }

    private fun send() {
        val auth = AuthCoreModule.getInstance()
        val userId = auth.getUserID() ?: return
        val accessToken = auth.getAccessToken() ?: return
        val systemInfo = GamebaseSystemInfo.getInstance()
        val request = Request(API, ACTION, systemInfo.serverApiVersion, systemInfo.appId).apply {
            putHeader("accessToken", accessToken)
            putHeader("userId", userId)
        }
        webSocket.request(request) { _, response, error ->
            when {
                error != null -> {
                    Logger.w(TAG, "heartbeat failed: $error")
                    internalReport?.report("GamebaseHeartbeat", "heartbeat failed", error)
                }
                response!!.isSuccess() -> Unit
                response.resultCode() == BANNED_MEMBER || response.resultCode() == INVALID_SESSION -> {
                    Logger.w(TAG, "heartbeat: ${response.resultCode()} ${response.resultMessage()}")
                    observerManager.notifyObservers(ObserverMessage(ObserverMessage.TYPE_HEARTBEAT,
                        mapOf("code" to response.resultCode(), "message" to response.resultMessage())))
                }
                else -> Logger.w(TAG, "heartbeat answered ${response.resultCode()} ${response.resultMessage()}")
            }
        }
    }

    companion object {
        private const val TAG = "GamebaseHeartbeat"
        const val API = "presence"
        const val ACTION = "heartbeat"
        const val INTERVAL_MS = 120_000L
        /** The server's answer: the user is banned. */
        const val BANNED_MEMBER = AuthCoreModule.BANNED_MEMBER
        /** The server's answer: the access token is unknown or expired. */
        const val INVALID_SESSION = 3101
    }
}
