package com.pridalio.android.gamebase.terms

import android.app.Activity
import android.net.Uri
import com.pridalio.android.gamebase.AuthCoreModule
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import org.json.JSONObject

/**
 * The app's terms. showTermsView answers at once when the saved agreement is to the terms version
 * launching gives; otherwise it asks the platform server for the terms and opens their page full
 * screen, and the page reports the agreement by navigating to [AGREEMENT_SCHEME] with the agreed
 * items. The agreed sequence and version are saved under the keys GamebaseCore reads back, and the
 * agreement (the update payload) is kept until the server has taken it under a signed-in user.
 */
class GamebaseTerms internal constructor(
    private val webSocket: GamebaseWebSocket,
    @Volatile private var termsSeq: Int,
    @Volatile private var termsVersion: String?,
    @Volatile private var updatePayload: String?
) : LaunchingUpdateListener {

    @Volatile private var launchingInfo: LaunchingInfo? = null
    @Volatile private var internalReport: GamebaseInternalReport? = null
    @Volatile private var showing = false

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        this.launchingInfo = launchingInfo
    }

    fun setInternalReport(report: GamebaseInternalReport?) {
        internalReport = report
    }

    fun release() {
        launchingInfo = null
        internalReport = null
    }

    fun isShowingTermsView(): Boolean = showing

    fun showTermsView(activity: Activity, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        if (showing) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, ALREADY_SHOWING, "The terms view is already showing."))
            return
        }
        val launching = launchingInfo
        if (configuration?.isForceShow != true && launching != null && launching.termsSeq == termsSeq && launching.termsVersion == termsVersion) {
            deliver { }
            callback?.onCallback(container(false, null), null)
            return
        }
        showing = true
        query { terms, error ->
            if (terms == null) {
                answer(callback, null, error)
                return@query
            }
            var agreed: List<String>? = null
            val onClose = GamebaseCallback { closeError ->
                val items = agreed
                when {
                    closeError != null -> answer(callback, null, closeError)
                    items == null -> answer(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_AGREED, "The terms page was closed without agreement."))
                    else -> answer(callback, container(true, pushAgreement(terms, items)), null)
                }
            }
            val onAgreement = GamebaseDataCallback<String> { url, _ ->
                val items = Uri.parse(url).getQueryParameters(AGREED_PARAMETER)
                agreed = items
                val contents = terms.contents.map { GamebaseTermsContent(it.termsContentSeq, it.termsContentSeq.toString() in items) }
                agree(GamebaseUpdateTermsConfiguration(terms.termsSeq, terms.termsVersion, contents)) { WebViewManager.closeWebView(activity) }
            }
            WebViewManager.showWebView(activity, terms.termsUrl, null, onClose, listOf(AGREEMENT_SCHEME), onAgreement)
        }
    }

    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        query { result, error -> callback?.onCallback(result, error) }
    }

    fun updateTerms(configuration: GamebaseUpdateTermsConfiguration, callback: GamebaseCallback?) {
        agree(configuration) { callback?.onCallback(it) }
    }

    private fun answer(callback: GamebaseDataCallback<GamebaseDataContainer>?, container: GamebaseDataContainer?, error: GamebaseException?) {
        showing = false
        if (error != null) Logger.w(DOMAIN, "showTermsView() failed: $error")
        callback?.onCallback(container, error)
    }

    private fun container(opened: Boolean, agreePush: String?) =
        GamebaseDataContainer(JSONObject().put("isTermsUIOpened", opened).put("agreePush", agreePush).toString())

    /** The push agreement of the agreed push items, as PushConfiguration reads it; null without any. */
    private fun pushAgreement(terms: GamebaseQueryTermsResult, agreed: List<String>): String? {
        val kinds = terms.contents.filter { it.termsContentSeq.toString() in agreed }.mapNotNull { it.push }.toSet()
        val day = "DAY" in kinds
        val night = "NIGHT" in kinds
        return when {
            day && night -> "ALL"
            day -> "DAY"
            night -> "NIGHT"
            kinds.isNotEmpty() -> "NONE"
            else -> null
        }
    }

    /** Saves the agreement and hands it to the server. */
    private fun agree(configuration: GamebaseUpdateTermsConfiguration, callback: (GamebaseException?) -> Unit) {
        termsSeq = configuration.termsSeq
        termsVersion = configuration.termsVersion
        updatePayload = configuration.toJsonString()
        PreferencesUtil.putInt(KEY_SEQUENCE, termsSeq)
        PreferencesUtil.putString(KEY_VERSION, termsVersion)
        PreferencesUtil.putString(KEY_UPDATE_PAYLOAD, updatePayload)
        deliver(callback)
    }

    /** Sends the kept agreement under the signed-in user; without one it stays kept. AuthCoreModule calls it at each sign-in. */
    internal fun deliver(callback: (GamebaseException?) -> Unit) {
        val payload = updatePayload
        if (payload == null || AuthCoreModule.getInstance().getUserID() == null) {
            callback(null)
            return
        }
        send(request("updateTerms").apply { putBody("agreement", JSONObject(payload)) }) { _, error ->
            if (error == null && updatePayload == payload) {
                updatePayload = null
                PreferencesUtil.putString(KEY_UPDATE_PAYLOAD, null)
            }
            callback(error)
        }
    }

    private fun query(callback: (GamebaseQueryTermsResult?, GamebaseException?) -> Unit) {
        send(request("queryTerms")) { body, error ->
            if (body == null) return@send callback(null, error)
            val result = try {
                ValueObject.fromJson(body, GamebaseQueryTermsResult::class.java)
            } catch (e: RuntimeException) {
                return@send callback(null, GamebaseError.newError(DOMAIN, ERROR_RESPONSE, e))
            }
            callback(result, null)
        }
    }

    private fun request(action: String): Request {
        val systemInfo = GamebaseSystemInfo.getInstance()
        return Request(API, action, systemInfo.serverApiVersion, systemInfo.appId).apply {
            AuthCoreModule.getInstance().getUserID()?.let { putHeader("userId", it) }
        }
    }

    /** Answers the body of the server's answer, or the error; failures go to the internal report. */
    private fun send(request: Request, callback: (String?, GamebaseException?) -> Unit) {
        webSocket.request(request) { _, response, error ->
            val failure = error ?: response!!.takeUnless { it.isSuccess() }?.let {
                GamebaseError.newErrorWithAppendMessage(DOMAIN, ERROR_SERVER, "${it.resultCode()} ${it.resultMessage()}")
            }
            if (failure == null) {
                callback(response!!.body(), null)
                return@request
            }
            Logger.w(DOMAIN, "${request.name} failed: $failure")
            internalReport?.report(DOMAIN, "${request.name} failed", failure)
            callback(null, failure)
        }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms"
        private const val API = "terms"
        private const val KEY_SEQUENCE = "terms_sequence"
        private const val KEY_VERSION = "terms_version"
        private const val KEY_UPDATE_PAYLOAD = "terms_update_payload"

        /** The terms page navigates here with the agreed items' sequences, each as [AGREED_PARAMETER]. */
        const val AGREEMENT_SCHEME = "gamebase://terms/agree"
        const val AGREED_PARAMETER = "agreed"

        /** The server answered with a failure. */
        const val ERROR_SERVER = 3001
        /** The answer could not be read. */
        const val ERROR_RESPONSE = 3002
        /** The user closed the terms page without agreeing. */
        const val NOT_AGREED = 3003
        /** showTermsView was called while the terms view is showing. */
        const val ALREADY_SHOWING = 3004
    }
}
