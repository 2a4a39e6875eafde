package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.display.ScreenUtils
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.ImageNoticeUtils
import com.pridalio.android.gamebase.imagenotice2.DisplayUtils
import com.pridalio.android.gamebase.imagenotice2.ImageNoticeRegistry
import com.pridalio.android.gamebase.imagenotice2.NextPopupTimeInfo
import com.pridalio.android.gamebase.imagenoticewebview.ImageNoticeWebViewHelper
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

class ImageNoticeRollingView(
    private val activity: Activity,
    private val sessionIndex: Long,
    private val imageNoticeInfo: ImageNoticeInfo,
    private val onCloseImageNotice: () -> Unit
) : ImageNoticeView {

    companion object {
        private const val TAG = "ImageNoticeRollingView"

        private const val PARAMETER_NAME_ID = "id"
    }

    /**
     * Works in pixels and returns dp. For example, on a 1080x1920 px portrait screen where 450 dp
     * is 1181 px and the footer is 131 px: the limits are 864 x 1728, so width = 864 and height =
     * 1.333 x 864 + 131 = 1283. That fits under 1728, so no clamp applies. In landscape the footer
     * is subtracted before scaling, so the width follows the image height only.
     */
    private fun calculatePopupSize(activity: Activity, footerHeight: Int): Pair<Int, Int> {
        val screenSize = ScreenUtils.getScreenSize(activity)

        val headerAndFooterHeight = DisplayUtils.dpToPx(activity, footerHeight).toFloat()
        var screenWidth = screenSize.x * 0.8F
        var screenHeight = screenSize.y * 0.9F
        val popupSize = DisplayUtils.dpToPx(activity, 450).toFloat()

        var width: Float
        var height: Float
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = if (screenWidth > popupSize) popupSize else screenWidth
            height = 1.333333333333333F * width + headerAndFooterHeight
        } else {
            height = if (screenHeight > popupSize) popupSize else screenHeight
            width = 1.333333333333333F * (height - headerAndFooterHeight)
        }
        // Keep the popup inside the screen while preserving the 3:4 image ratio.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (height > screenHeight) {
                height = screenHeight
                width = 0.75F * (height - headerAndFooterHeight)
            }
        } else {
            if (width > screenWidth) {
                width = screenWidth
                height = 0.75F * width + headerAndFooterHeight
            }
        }

        Logger.d(TAG, "screen size = (${screenSize.x}, ${screenSize.y})")
        Logger.d(TAG, "footerHeight = ($headerAndFooterHeight)")
        Logger.d(TAG, "size = (${width.toInt()}, ${height.toInt()})")

        return Pair(DisplayUtils.pxToDp(width, activity), DisplayUtils.pxToDp(height, activity))
    }

    /**
     * Read once per view; the auto-close flag and timeout both come from this session's
     * configuration.
     */
    private val imageNoticeConfiguration = ImageNoticeRegistry.getConfiguration(sessionIndex)
    private val autoCloseByCustomScheme = imageNoticeConfiguration.isAutoCloseByCustomScheme
    private val footerHeight = imageNoticeInfo.footerHeight
    private val popupSize = calculatePopupSize(activity, footerHeight)
    private val width: Int by lazy { popupSize.first }
    private val height: Int by lazy { popupSize.second }
    private val popupConfiguration: WebViewPopupConfiguration by lazy {
        ImageNoticeWebViewHelper.createPopupConfiguration(width, height, webViewListener, timeoutJob)
    }
    private val webViewConfiguration = ImageNoticeWebViewHelper.createWebViewConfiguration()
    /**
     * The orientation is appended with "&", so the notice address is expected to already carry a
     * query string.
     */
    private val url: String by lazy {
        "${imageNoticeInfo.address}&orientation=${DisplayUtils.orientationName(activity.resources.configuration.orientation)}"
    }
    /**
     * When the timeout fires, its exception is passed on to close the current notice on the main
     * thread.
     */
    private val timeoutJob = startTimeoutJob(
        imageNoticeConfiguration.timeoutMs,
        "com.pridalio.android.gamebase.imagenotice.view.ImageNoticeRollingView"
    ) {
        closeImageNoticesWithMainDispatcher(it)
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener() {

        override fun onPageFinished(view: WebView?, url: String?) {
            // Do nothing.
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Do nothing.
        }

        // Returns true only for the three known schemes; any other URL, or a null one, yields
        // false.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            var consumed = false
            if (url == null) {
                return false
            }
            val deeplink = CustomUri(url)
            // The id is taken out of the parameters before the comparison below, because the fixed
            // schemes carry no id. The removed value is kept for the click handler.
            val id = deeplink.queryParameters().remove(PARAMETER_NAME_ID)

            when (deeplink) {
                CustomUri("gamebase://dismiss") -> {
                    consumed = true
                    close()
                }
                CustomUri("gamebase://imagenotice?action=nevershowtoday") -> {
                    consumed = true
                    onNeverShowToday()
                }
                CustomUri("gamebase://imagenotice?action=click") -> {
                    consumed = true
                    onClickScheme(id?.toLongOrNull())
                }
            }
            return consumed
        }

        override fun onOrientationChanged(view: WebView?, currentOrientation: Int) {
            // Starts from the initial notice URL, not the page's current one. setQueryParameter
            // replaces the existing orientation value instead of adding a second one.
            val url = HttpUrl.parse(url)?.newBuilder()?.run {
                setQueryParameter("orientation", DisplayUtils.orientationName(currentOrientation))
            }?.build()?.url()
            Logger.d(TAG, "onOrientationChanged : loadUrl($url)")
            view?.loadUrl(url.toString())
        }

        // Ignores both layouts and recomputes from the activity's current configuration, so the
        // size follows the new orientation.
        override fun reCalculatePopupSizeDp(parentLayout: View?, popupLayout: View?): Pair<Int, Int> {
            return calculatePopupSize(activity, footerHeight).also {
                val (width, height) = it
                Logger.d(TAG, "re-calculated size: ($width, $height)")
            }
        }

        // Stores the next allowed popup time under the ROLLING type and the rolling notice id,
        // then closes the popup.
        private fun onNeverShowToday(): Boolean {
            val id = imageNoticeInfo.rollingImageNoticeId
            val nextPopupTime = imageNoticeInfo.nextPopupTimeMillis
            ImageNoticeUtils.saveNextPopupTime(type, NextPopupTimeInfo(id, nextPopupTime))
            close()
            return true
        }

        // Always reports the URL as consumed, even when no page matches or the page has no click
        // scheme, so the web view never loads the click link itself.
        private fun onClickScheme(id: Long?): Boolean {
            Logger.d(TAG, "onClickScheme : $id")
            val consumed = true

            // A null or non-numeric id matches no page, so the click is ignored.
            val pageInfo = imageNoticeInfo.pageList.find { id != null && it.imageNoticeId == id }
                ?: return consumed
            val clickScheme = pageInfo.clickScheme
            if (clickScheme.isNullOrEmpty()) {
                return consumed
            }

            // Only "openUrl" and "custom" act; any other click type does nothing.
            when (pageInfo.clickType) {
                "openUrl" -> {
                    ImageNoticeWebViewHelper.openUrl(activity, clickScheme, "ImageNoticeRollingView")
                }
                "custom" -> {
                    // The callback may receive an exception, which is passed on to the session's
                    // finish.
                    ImageNoticeWebViewHelper.handleCustomScheme(sessionIndex, clickScheme, autoCloseByCustomScheme) {
                        closeImageNotice(it)
                    }
                }
            }
            return consumed
        }
    }

    /**
     * Looks up the session from the registry's current counter rather than this view's
     * sessionIndex, then closes that session's current notice and finishes the session with the
     * given exception.
     */
    private fun closeImageNotice(gbException: GamebaseException?) {
        val sessionIndex = ImageNoticeRegistry.getSessionIndexCounter().get()
        val currentImageNotice = ImageNoticeRegistry.getCurrentImageNotice(sessionIndex)
        currentImageNotice?.close()
        ImageNoticeRegistry.finishSession(sessionIndex, gbException)
    }

    private fun closeImageNoticesWithMainDispatcher(gbException: GamebaseException?) {
        // Hops to the main dispatcher because the timeout may fire off the UI thread, and the web
        // view must be closed on the main thread.
        CoroutineLauncher.launch {
            withContext(Dispatchers.Main) {
                closeImageNotice(gbException)
            }
        }
    }

    /**
     * Passed to WebViewManager as its close callback. It cancels the timeout so the timeout cannot
     * later close a notice that is already gone, then runs the caller's close hook.
     */
    private fun cancelAndClose(gbException: GamebaseException?) {
        timeoutJob.cancel()
        onCloseImageNotice()
    }

    override fun show() {
        // Registration comes first so that closeImageNotice can find this view through the
        // registry.
        ImageNoticeRegistry.setCurrentImageNotice(sessionIndex, this)
        WebViewManager.showWebView(
            activity,
            url,
            webViewConfiguration,
            popupConfiguration,
            BackPressAction.ALWAYS_CLOSE,
            ::cancelAndClose,
            null,
            null
        )
    }

    override val type: ImageNoticeType
        get() = ImageNoticeType.ROLLING

    override fun close() {
        WebViewManager.closeWebView(activity)
    }

}
