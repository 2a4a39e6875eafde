package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.cynovio.android.push.PushClient
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.AuthCoreModule
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * The platform SDK's push: registers the device's token for the signed-in user with the user's
 * push settings and notification options at the push server (the launching host "push"), and reads
 * them back. What was last registered is kept in the preferences; the notification options come
 * from there. Callbacks come on the UI thread.
 */
internal class GamebaseToastPush(
    private val pushType: String,
    private val settings: GamebaseToastPushInitSettings
) {
    private var context: Context? = null
    @Volatile
    private var client: PushClient? = null
    private var internalReport: GamebaseInternalReport? = null

    /** Without a push server in the launching answer the push calls answer not initialized. */
    fun initialize(activity: Activity): GamebaseException? {
        context = activity.applicationContext
        val url = settings.url
        if (url.isNullOrEmpty()) {
            Logger.w(TAG, "The launching answer gives no push server: push calls will fail.")
        } else {
            client = PushClient(url, pushType)
        }
        return null
    }

    fun release() {
        client = null
    }

    fun setInternalReport(report: GamebaseInternalReport?) {
        internalReport = report
    }

    /** Options null: the registration carries none, and getNotificationOptions gives the defaults. */
    fun registerPush(configuration: PushConfiguration, options: GamebaseNotificationOptions?, callback: GamebaseCallback) {
        request("registerPush", { _: Unit?, error -> callback.onCallback(error) }) { client, context, userId ->
            val systemInfo = GamebaseSystemInfo.getInstance()
            val tokenInfo = JSONObject()
                .put("pushType", pushType)
                .put("token", token(client, context))
                .put("userId", userId)
                .put("deviceCountryCode", systemInfo.countryCode)
                .put("agreement", JSONObject()
                    .put("pushEnabled", configuration.pushEnabled)
                    .put("adAgreement", configuration.adAgreement)
                    .put("adAgreementNight", configuration.adAgreementNight)
                    .put("displayLanguageCode", configuration.displayLanguageCode ?: systemInfo.displayLanguageCode))
                .putOpt("notificationOptions", options?.toJsonString()?.let { JSONObject(it) })
            client.registerToken(tokenInfo)
            PreferencesUtil.putString(KEY_REGISTRATION, tokenInfo.toString())
        }
    }

    fun queryPush(callback: GamebaseDataCallback<PushConfiguration>) {
        request("queryPush", callback::onCallback) { client, context, userId ->
            PushConfiguration.from(client.queryToken(userId, token(client, context)).getJSONObject("agreement").toString())
        }
    }

    fun queryTokenInfo(callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        request("queryTokenInfo", callback::onCallback) { client, context, userId ->
            ValueObject.fromJson(client.queryToken(userId, token(client, context)).toString(), GamebasePushTokenInfo::class.java)
        }
    }

    fun queryNotificationAllowed(context: Context, callback: GamebaseDataCallback<Boolean>) {
        callback.onCallback(NotificationManagerCompat.from(context).areNotificationsEnabled(), null)
    }

    /** The options last registered, or the builder's defaults. */
    fun getNotificationOptions(): GamebaseNotificationOptions =
        PreferencesUtil.getString(KEY_REGISTRATION, null)
            ?.let { JSONObject(it).optJSONObject("notificationOptions") }
            ?.let { GamebaseNotificationOptions.from(it.toString()) }
            ?: GamebaseNotificationOptions.newBuilder().build()

    private fun token(client: PushClient, context: Context): String =
        client.getToken(context) ?: throw newError(PUSH_TOKEN_NOT_AVAILABLE, "The token source has no token.")

    /** Runs the server call off the UI thread for the signed-in user; a failure is reported and answered. */
    private fun <T> request(
        method: String,
        callback: (T?, GamebaseException?) -> Unit,
        block: (PushClient, Context, String) -> T
    ) {
        val client = client
        val context = context
        if (client == null || context == null) {
            return callback(null, newError(PUSH_NOT_INITIALIZED, "$method() : the push module is not initialized."))
        }
        val userId = AuthCoreModule.getInstance().getUserID()
            ?: return callback(null, newError(AuthCoreModule.NOT_LOGGED_IN, "$method() : no user is signed in."))
        CoroutineLauncher.launch("GamebaseToastPush.$method", Dispatchers.IO) {
            val answer: Pair<T?, GamebaseException?> = try {
                block(client, context, userId) to null
            } catch (e: Exception) {
                // The push part's failures and an answer that cannot be read: the callback hears of each.
                null to (e as? GamebaseException ?: GamebaseError.newErrorWithAppendMessage(DOMAIN, PUSH_EXTERNAL_LIBRARY_ERROR, e.message ?: "", e))
            }
            answer.second?.let { internalReport?.report("Push.$method", "$method failed", it) }
            UiThreadHelper.runOnUiThread { callback(answer.first, answer.second) }
        }
    }

    private fun newError(code: Int, message: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, code, message)

    companion object {
        private const val TAG = "GamebaseToastPush"
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
        private const val KEY_REGISTRATION = "push_registration"

        /** No push server to call (none in the launching answer, or the module is released). */
        const val PUSH_NOT_INITIALIZED = 5001
        /** The token source gave no token. */
        const val PUSH_TOKEN_NOT_AVAILABLE = 5002
        /**
         * The cloud push part failed: no token source for the push type, or the push server could
         * not be reached, refused the call, keeps no such token for the user, or gave an unreadable answer.
         */
        const val PUSH_EXTERNAL_LIBRARY_ERROR = 5003
    }
}
