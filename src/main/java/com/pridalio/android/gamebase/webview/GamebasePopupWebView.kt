package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.pridalio.android.gamebase.WebViewManager
import kotlin.math.roundToInt

/**
 * A web view of a given size in the middle of its own transparent window over the activity, so
 * views added to the activity later stay under it. The back key closes it (or, without
 * [BackPressAction.ALWAYS_CLOSE], goes back in the page history first).
 */
@SuppressLint("SetJavaScriptEnabled")
class GamebasePopupWebView internal constructor(
    activity: Activity,
    private val session: WebViewManager.Session,
    private val configuration: WebViewPopupConfiguration
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    /** Follows the popup's pages; each member may be left as it is. */
    abstract class WebViewListener {
        /** The new popup size in dp after a rotation, or null to keep the size. */
        open fun reCalculatePopupSizeDp(parentLayout: View?, popupLayout: View?): Pair<Int, Int>? = null

        open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

        open fun onPageFinished(view: WebView?, url: String?) {}

        /** True when the URL was handled and must not load. */
        open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

        open fun onOrientationChanged(view: WebView?, orientation: Int) {}
    }

    private var orientation = activity.resources.configuration.orientation
    private val listener = configuration.listener

    private val parentLayout = object : FrameLayout(activity) {
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            if (newConfig.orientation != orientation) {
                orientation = newConfig.orientation
                onOrientationChanged()
            }
        }
    }

    val webView = WebView(activity)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                session.handleScheme(url) || listener?.shouldOverrideUrlLoading(view, url) == true

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                listener?.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                listener?.onPageFinished(view, url)
            }
        }
        parentLayout.addView(webView, popupLayoutParams(configuration.widthDp, configuration.heightDp))
        setContentView(parentLayout)
        setCanceledOnTouchOutside(false)
        setOnDismissListener {
            webView.destroy()
            session.ended(null)
        }
        session.closeScreen = ::dismiss
        webView.loadUrl(session.url)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (session.backPressAction != BackPressAction.ALWAYS_CLOSE && webView.canGoBack()) {
            webView.goBack()
        } else {
            dismiss()
        }
    }

    private fun onOrientationChanged() {
        listener?.reCalculatePopupSizeDp(parentLayout, webView)?.let { (width, height) ->
            webView.layoutParams = popupLayoutParams(width, height)
        }
        listener?.onOrientationChanged(webView, orientation)
    }

    private fun popupLayoutParams(widthDp: Int, heightDp: Int): FrameLayout.LayoutParams {
        val density = context.resources.displayMetrics.density
        return FrameLayout.LayoutParams((widthDp * density).roundToInt(), (heightDp * density).roundToInt(), Gravity.CENTER)
    }
}
