package com.pridalio.android.gamebase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

/**
 * Shows one web view at a time: full screen in [WebViewActivity], or with a popup configuration as
 * a [GamebasePopupWebView] window over the activity. The close callback is posted to the main
 * thread once per show, after the web view is gone.
 */
object WebViewManager {
    private const val TAG = "WebViewManager"
    private const val DOMAIN = "com.pridalio.android.gamebase.WebViewManager"
    private const val INVALID_URL = 6911
    private const val ALREADY_OPENED = 6913

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The open web view, from show until its close is reported. Read and written on the main thread. */
    internal var session: Session? = null
        private set

    @JvmStatic
    fun showWebView(
        activity: Activity,
        url: String?,
        configuration: GamebaseWebViewConfiguration?,
        onCloseCallback: GamebaseCallback?,
        schemeList: List<String>?,
        onSchemeCallback: GamebaseDataCallback<String>?
    ) {
        val onClose = onCloseCallback?.let { callback -> { e: GamebaseException? -> callback.onCallback(e) } }
        showWebView(activity, url, configuration, null, null, onClose, schemeList, onSchemeCallback)
    }

    @JvmStatic
    fun showWebView(
        activity: Activity,
        url: String?,
        configuration: GamebaseWebViewConfiguration?,
        popupConfiguration: WebViewPopupConfiguration?,
        backPressAction: BackPressAction?,
        onClose: ((GamebaseException?) -> Unit)?,
        schemeList: List<String>?,
        onSchemeCallback: GamebaseDataCallback<String>?
    ) = runOnMain {
        if (url.isNullOrBlank() || !URLUtil.isValidUrl(url)) {
            Logger.w(TAG, "showWebView() : invalid url '$url'")
            onClose?.let { mainHandler.post { it(GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_URL, "invalid url: $url")) } }
            return@runOnMain
        }
        if (session != null) {
            Logger.w(TAG, "showWebView() : a web view is already open")
            onClose?.let { mainHandler.post { it(GamebaseError.newError(DOMAIN, ALREADY_OPENED)) } }
            return@runOnMain
        }
        val newSession = Session(
            url,
            configuration ?: GamebaseWebViewConfiguration.newBuilder().build(),
            popupConfiguration,
            backPressAction,
            schemeList.orEmpty(),
            onSchemeCallback,
            onClose
        )
        session = newSession
        if (popupConfiguration == null) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java))
        } else {
            GamebasePopupWebView(activity, newSession, popupConfiguration).show()
        }
    }

    /** Closes the open web view, full screen or popup, whichever activity it was shown over. */
    @JvmStatic
    fun closeWebView(activity: Activity?) = runOnMain {
        session?.close()
    }

    @JvmStatic
    fun openWebBrowser(activity: Activity, url: String?) {
        if (url.isNullOrBlank() || !URLUtil.isValidUrl(url)) {
            Logger.w(TAG, "openWebBrowser() : invalid url '$url'")
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.w(TAG, "openWebBrowser() : no activity opens $url")
        }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    internal class Session(
        val url: String,
        val configuration: GamebaseWebViewConfiguration,
        val popupConfiguration: WebViewPopupConfiguration?,
        val backPressAction: BackPressAction?,
        private val schemeList: List<String>,
        private val onSchemeCallback: GamebaseDataCallback<String>?,
        private val onClose: ((GamebaseException?) -> Unit)?
    ) {
        /** Closes the screen that shows this session; set by the screen once it is up. */
        var closeScreen: (() -> Unit)? = null
        private var ended = false

        /** A URL that starts with an entry of the scheme list goes to the scheme callback instead of loading. */
        fun handleScheme(url: String?): Boolean {
            if (url == null || schemeList.none { url.startsWith(it) }) {
                return false
            }
            onSchemeCallback?.onCallback(url, null)
            return true
        }

        fun close() {
            // Before its screen is up there is nothing to close but the session: the screen then finds none.
            closeScreen?.invoke() ?: ended(null)
        }

        /** Called by the screen when it closes, however it closes. */
        fun ended(exception: GamebaseException?) {
            if (ended) return
            ended = true
            if (session === this) session = null
            onClose?.let { mainHandler.post { it(exception) } }
        }
    }
}
