/*
 * Builds the popup web view settings that the image notice views share, and handles what a page
 * asks for. The popup's listener wraps the view's own listener: it forwards each callback and
 * cancels the load timeout once a page finishes. Links open in the browser. A custom scheme goes
 * to the event callback registered for the session, which may then close the notices.
 */
package com.pridalio.android.gamebase.imagenoticewebview

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice2.ImageNoticeRegistry
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import kotlinx.coroutines.Job

/** What the image notice views share about their popup web view. */
internal object ImageNoticeWebViewHelper {

    /** The popup of the given size in dp; a page that finishes loading stops the timeout. */
    fun createPopupConfiguration(
        widthDp: Int,
        heightDp: Int,
        listener: GamebasePopupWebView.WebViewListener,
        timeoutJob: Job
    ): WebViewPopupConfiguration =
        WebViewPopupConfiguration(widthDp, heightDp, object : GamebasePopupWebView.WebViewListener() {
            // This and the other pass-through callbacks reach the view's listener unchanged, so it
            // still decides the size, URL overriding and orientation handling.
            override fun reCalculatePopupSizeDp(parentLayout: View?, popupLayout: View?): Pair<Int, Int>? =
                listener.reCalculatePopupSizeDp(parentLayout, popupLayout)

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) =
                listener.onPageStarted(view, url, favicon)

            override fun onPageFinished(view: WebView?, url: String?) {
                // The timeout is cancelled before the call is forwarded. Once any page finishes,
                // the timeout job's delay ends in cancellation and its timeout error is never
                // raised.
                timeoutJob.cancel()
                listener.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                listener.shouldOverrideUrlLoading(view, url)

            override fun onOrientationChanged(view: WebView?, orientation: Int) =
                listener.onOrientationChanged(view, orientation)
        })

    fun createWebViewConfiguration(): GamebaseWebViewConfiguration =
        GamebaseWebViewConfiguration.newBuilder().setNavigationBarVisible(false).build()

    fun openUrl(activity: Activity, url: String?, tag: String) {
        Logger.d(tag, "openUrl($url)")
        WebViewManager.openWebBrowser(activity, url)
    }

    /** Hands the scheme to the session's event callback, then closes the notices when autoClose. */
    fun handleCustomScheme(
        sessionIndex: Long,
        scheme: String?,
        autoClose: Boolean,
        close: (GamebaseException?) -> Unit
    ) {
        // With no callback registered for the session the scheme is dropped, but autoClose still
        // closes the notices.
        ImageNoticeRegistry.getEventCallback(sessionIndex)?.onCallback(scheme, null)
        if (autoClose) {
            close(null)
        }
    }
}
