/*
 * Each public send method supplies only its own body fields to send. send reads the user ID and
 * access token from AuthCoreModule at call time, adds the shared headers and configuration fields,
 * and posts the request over the web socket. The configuration and internal report are set and
 * cleared independently of sending; a send made while they are null still goes out. Responses are
 * handled asynchronously, and only failures have any effect.
 */
package com.pridalio.android.gamebase.analytics

import com.pridalio.android.gamebase.AuthCoreModule
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.message.Request

/**
 * Sends the game's analytics to the platform server's analytics API for the signed-in user: the
 * user's game data and each level-up, with the configuration's app version and store. Before
 * sign-in nothing is sent, only logged; a failed send is logged and reported.
 */
class AnalyticsTracker internal constructor(private val webSocket: GamebaseWebSocket) {

    /**
     * Volatile, so a write by setConfiguration or release is seen by later sends on any thread.
     * While it is null, appVersion and storeCode are put as null.
     */
    @Volatile
    private var configuration: GamebaseConfiguration? = null
    /**
     * While null, a failed send is still logged but not reported.
     */
    @Volatile
    private var internalReport: GamebaseInternalReport? = null

    fun setConfiguration(configuration: GamebaseConfiguration) {
        this.configuration = configuration
    }

    fun setInternalReport(report: GamebaseInternalReport) {
        internalReport = report
    }

    fun release() {
        configuration = null
        internalReport = null
    }

    fun setUserData(userData: GameUserData) = send("setGameUserData") {
        putBody("userLevel", userData.userLevel)
        putBody("channelId", userData.channelId)
        putBody("characterId", userData.characterId)
    }

    fun traceLevelUp(levelUpData: LevelUpData) = send("traceLevelUp") {
        putBody("userLevel", levelUpData.userLevel)
        putBody("levelUpTime", levelUpData.levelUpTime)
    }

    /**
     * Both the user ID and the access token must be present. The check runs on every call, so data
     * given before sign-in is dropped, not queued.
     */
    private fun send(action: String, body: Request.() -> Unit) {
        val auth = AuthCoreModule.getInstance()
        val userId = auth.getUserID()
        val accessToken = auth.getAccessToken()
        if (userId == null || accessToken == null) {
            Logger.w(TAG, "$action(): no user is signed in, so nothing is sent.")
            return
        }
        val systemInfo = GamebaseSystemInfo.getInstance()
        val request = Request(API, action, systemInfo.serverApiVersion, systemInfo.appId).apply {
            putHeader("accessToken", accessToken)
            putHeader("userId", userId)
            putBody("appVersion", configuration?.appVersion)
            putBody("storeCode", configuration?.storeCode)
            body()
        }
        // A transport error takes precedence. Otherwise a response that is present but
        // unsuccessful becomes an error carrying its result code and message. A null response with
        // no error counts as success.
        webSocket.request(request) { _, response, error ->
            val failure = error ?: response?.takeUnless { it.isSuccess() }
                ?.let { GamebaseError.newErrorWithAppendMessage(DOMAIN, it.resultCode(), it.resultMessage()) }
            if (failure != null) {
                Logger.w(TAG, "$action() failed: $failure")
                // The report key names the action, for example "AnalyticsTracker.traceLevelUp".
                internalReport?.report("AnalyticsTracker.$action", "$action failed", failure)
            }
        }
    }

    companion object {
        private const val TAG = "AnalyticsTracker"
        private const val DOMAIN = "com.pridalio.android.gamebase.analytics.AnalyticsTracker"
        /**
         * The API name is the first argument of every request this class builds.
         */
        const val API = "analytics"
    }
}
