/*
 * Shows one image notice page as a popup web view sized to the image, and handles the notice's
 * custom-scheme links. Construction reads the session configuration from ImageNoticeRegistry and
 * computes the popup size in dp from the image size, the screen metrics and the footer height.
 * show() registers this view as the session's current notice and hands the URL and both
 * configurations to WebViewManager. The listener handles dismiss, never-show-today and click
 * links, recomputes the size on relayout and reloads the page with a new orientation value. A
 * lazily started timeout job closes the latest session on the main dispatcher, and the close
 * callback given to the manager cancels that job before calling onCloseImageNotice.
 */
package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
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
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

internal class ImageNoticePopupView(
    private val activity: Activity,
    private val sessionIndex: Long,
    private val currentPageInfo: ImageNoticeInfo.PageInfo,
    private val imageFooterHeight: Int,
    private val nextPopupTimeMs: Long?,
    private val onCloseImageNotice: () -> Unit,
) : ImageNoticeView {
    private val imageNoticeConfiguration: ImageNoticeConfiguration = ImageNoticeRegistry.getConfiguration(sessionIndex)
    /**
     * Passed to handleCustomScheme when a click link has the "custom" click type.
     */
    private val autoCloseByCustomScheme = imageNoticeConfiguration.isAutoCloseByCustomScheme

    /**
     * Computed eagerly while the view is built, as a (width, height) pair in dp that already
     * includes the footer.
     */
    private val imageSize: Pair<Int, Int> = calculatePopupSize(
        activity,
        currentPageInfo.imageInfo.width,
        currentPageInfo.imageInfo.height,
        imageFooterHeight
    )

    private val width: Int by lazy { imageSize.first }
    private val height: Int by lazy { imageSize.second }

    /**
     * Built from the dp size and the listener below, so the web view reports its scheme links to
     * that listener.
     */
    private val popupConfiguration: WebViewPopupConfiguration by lazy {
        ImageNoticeWebViewHelper.createPopupConfiguration(width, height, webViewListener, timeoutJob)
    }
    private val webViewConfiguration: GamebaseWebViewConfiguration = ImageNoticeWebViewHelper.createWebViewConfiguration()

    /**
     * The page path is joined with "&", so it is expected to carry a query string already;
     * onOrientationChanged later replaces this orientation value.
     */
    private val url: String by lazy {
        "${currentPageInfo.path}&orientation=" +
                DisplayUtils.orientationName(activity.resources.configuration.orientation)
    }

    /**
     * Fits the image into 80% of the screen width and 90% of the screen height less the footer,
     * keeping its aspect ratio unless that would make the popup narrower than 200 dp, and returns
     * the size in dp.
     */
    private fun calculatePopupSize(
        activity: Activity,
        originImageWidth: Int,
        originImageHeight: Int,
        imageFooterHeight: Int
    ): Pair<Int, Int> {
        val screenShrinkingRatioWidth = 0.8F
        val screenShrinkingRatioHeight = 0.9F
        val minimumWidth = DisplayUtils.dpToPx(activity, 200)
        val reservedFooterHeight = DisplayUtils.dpToPx(activity, imageFooterHeight).roundToInt()
        var resizedImageWidth = originImageWidth.toFloat()
        var resizedImageHeight = originImageHeight.toFloat()

        Logger.d(TAG, "imageInfo = ($resizedImageWidth, $resizedImageHeight).")
        Logger.d(TAG, "imageFooterHeight = ($imageFooterHeight).")

        // Zero or negative sizes would divide by zero below, so a 4:3 ratio is used instead.
        if (originImageWidth < 1 || originImageHeight < 1) {
            Logger.w(
                TAG,
                "imageInfo = (${resizedImageWidth}, ${resizedImageHeight}).\n" +
                        "Resize image to 4:3."
            )
            resizedImageWidth = 4F
            resizedImageHeight = 3F
        }

        val screenDisplayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(screenDisplayMetrics)
        val screenResolution = Point(screenDisplayMetrics.widthPixels, screenDisplayMetrics.heightPixels)
        val shrunkenScreenWidth = screenResolution.x * screenShrinkingRatioWidth
        val shrunkenScreenHeight = screenResolution.y * screenShrinkingRatioHeight
        // The image may only use the height left after the footer's reserved pixels.
        val maximumImageHeight = shrunkenScreenHeight - reservedFooterHeight

        // Cross-multiplies rather than dividing: the test holds when the image, scaled to the full
        // shrunken width, fits within maximumImageHeight. Example: a 1000x2000 px screen, a 100 px
        // footer and a 400x300 image give 800*300 = 240000 <= 1700*400 = 680000, so the popup is
        // 800 px wide and 600 + 100 = 700 px high.
        val imageHeightCalculatedWithScreenWidth = shrunkenScreenWidth * resizedImageHeight
        val imageWidthCalculatedWithMaximumHeight = maximumImageHeight * resizedImageWidth
        val size: Pair<Float, Float>
        if (imageHeightCalculatedWithScreenWidth <= imageWidthCalculatedWithMaximumHeight) {
            // 이미지 너비가 팝업창의 너비보다 큰 경우
            Logger.d(TAG, "landscape img")
            val imageWidth = shrunkenScreenWidth
            val imageHeight = imageWidth * resizedImageHeight / resizedImageWidth
            size = Pair(imageWidth, imageHeight + reservedFooterHeight)
        } else {
            // 이미지 높이가 팝업창의 높이보다 큰 경우 (portrait)
            Logger.d(TAG, "portrait img")
            val imageHeight = maximumImageHeight
            val imageWidth = imageHeight * resizedImageWidth / resizedImageHeight
            // Example: the same screen with a 100x1000 image takes this branch with a height of
            // 1700 px and a width of 170 px; at a density of 2 the minimum is 400 px, so the width
            // becomes 400 and the ratio is not kept.
            if (imageWidth < minimumWidth) {
                // 최소 면적을 보장하기 위해 팝업 너비를 minimumWidth로 정한다.
                Logger.d(
                    TAG,
                    "The calculated width($imageWidth) is smaller than limit($minimumWidth).\n" +
                            "To ensure a minimum area, the aspect ratio of the image will be different from what you want."
                )
                size = Pair(minimumWidth, imageHeight + reservedFooterHeight)
            } else {
                // 이미지 너비가 팝업창 너비보다 작으면, 이미지 너비와 팝업창 너비를 같게 한다.
                // 이미지 높이와 팝업창 높이를 구하고, footer 높이를 더해 팝업창 높이를 구한다.
                size = Pair(imageWidth, imageHeight + reservedFooterHeight)
            }
        }

        Logger.d(TAG, "size = (${size.first.toInt()}, ${size.second.toInt()}).")
        // Sizes are returned in dp, the unit that reCalculatePopupSizeDp also reports.
        return Pair(DisplayUtils.pxToDp(size.first, activity), DisplayUtils.pxToDp(size.second, activity))
    }

    /**
     * Acts on the registry's current session counter, not on this view's sessionIndex, so it
     * closes whatever notice the latest session shows and finishes that session with the given
     * exception, which may be null.
     */
    private fun closeImageNotice(gbException: GamebaseException?) {
        val currentSessionIndex = ImageNoticeRegistry.getSessionIndexCounter().get()
        val currentImageNotice: ImageNoticeView? = ImageNoticeRegistry.getCurrentImageNotice(currentSessionIndex)
        currentImageNotice?.close()
        ImageNoticeRegistry.finishSession(currentSessionIndex, gbException)
    }

    private fun closeImageNoticesWithMainDispatcher(exception: GamebaseException?) {
        // Runs the close on the main thread, since it touches views.
        CoroutineLauncher.launch {
            withContext(Dispatchers.Main) {
                closeImageNotice(exception)
            }
        }
    }

    /**
     * Cancelling first keeps the timeout from closing a session after this popup is already gone;
     * the exception argument is not used.
     */
    private fun cancelTimeoutAndClose(e: GamebaseException?) {
        timeoutJob.cancel()
        onCloseImageNotice()
    }

    /**
     * This is declared after the lazy properties that read it and the listener, so those
     * properties must stay lazy. Being lazy, they are first read in show(), after both fields are
     * set; computed eagerly, they would capture nulls. The timer itself is lazy too, so it starts
     * when show() first reads it, not while the view still waits on the manager's stack.
     */
    private val timeoutJob: Job by lazy {
        // Runs for the configured timeoutMs, with closeImageNoticesWithMainDispatcher as the
        // callback that closes the session.
        startTimeoutJob(
            imageNoticeConfiguration.timeoutMs,
            ImageNoticePopupView::class.java.name,
            ::closeImageNoticesWithMainDispatcher,
        )
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener() {
        // Recomputes from the original image size and the current screen metrics, so a rotated
        // screen yields a new size; it returns null when either layout is missing.
        override fun reCalculatePopupSizeDp(parentLayout: View?, popupLayout: View?): Pair<Int, Int>? {
            if (parentLayout != null && popupLayout != null) {
                val imageWidth = currentPageInfo.imageInfo.width
                val imageHeight = currentPageInfo.imageInfo.height
                val (width, height) = calculatePopupSize(
                    activity,
                    imageWidth,
                    imageHeight,
                    imageFooterHeight
                )
                Logger.d(TAG, "reCalculatePopupSizeDp() size: ($width, $height)")
                return width to height
            }
            Logger.d(TAG, "parentLayout or popupLayout null")
            return null
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            // A null URL is left to the WebView's default handling.
            url ?: return false

            val customUri = CustomUri(url)
            if (customUri == CustomUri("gamebase://dismiss")) {
                close()
                return true
            }

            // The next popup time is saved only when the notice id is known and a time was given;
            // the popup closes in every case.
            if (customUri == CustomUri("gamebase://imagenotice?action=nevershowtoday")) {
                val imageNoticeId = currentPageInfo.imageNoticeId
                Logger.d(TAG, "imageNoticeId ($imageNoticeId : $nextPopupTimeMs)")
                if (imageNoticeId != NOTICE_ID_NOT_FOUND && nextPopupTimeMs != null) {
                    ImageNoticeUtils.saveNextPopupTime(
                        type,
                        NextPopupTimeInfo(imageNoticeId, nextPopupTimeMs)
                    )
                }
                close()
                return true
            }

            if (customUri == CustomUri("gamebase://imagenotice?action=click")) {
                // A missing or empty click scheme consumes the link and does nothing; a click type
                // other than "openUrl" or "custom" also does nothing but still consumes it.
                currentPageInfo.clickScheme?.takeIf { it.isNotEmpty() } ?: return true
                when (currentPageInfo.clickType) {
                    "openUrl" -> {
                        ImageNoticeWebViewHelper.openUrl(activity, currentPageInfo.clickScheme, TAG)
                    }

                    "custom" -> {
                        ImageNoticeWebViewHelper.handleCustomScheme(
                            sessionIndex,
                            currentPageInfo.clickScheme,
                            autoCloseByCustomScheme,
                            ::closeImageNotice
                        )
                    }
                }
                return true
            }

            // Any other URL loads normally in the web view.
            return false
        }

        override fun onOrientationChanged(view: WebView?, orientation: Int) {
            // Rebuilds this view's URL, replacing its orientation query value with the new
            // orientation's name before reloading.
            val url = HttpUrl.parse(this@ImageNoticePopupView.url)?.newBuilder()?.setQueryParameter(
                "orientation",
                DisplayUtils.orientationName(orientation)
            )?.build()?.url().toString()
            Logger.d(TAG, "onOrientationChanged : loadUrl($url)")
            view?.loadUrl(url)
        }
    }

    override val type: ImageNoticeType
        get() = ImageNoticeType.POPUP

    override fun show() {
        // Registered before the web view opens, so registry lookups such as closeImageNotice can
        // find this popup.
        ImageNoticeRegistry.setCurrentImageNotice(sessionIndex, this@ImageNoticePopupView)
        // Back presses always close the popup, and the manager's close callback cancels the
        // timeout before notifying the owner.
        WebViewManager.showWebView(
            activity,
            url,
            webViewConfiguration,
            popupConfiguration,
            BackPressAction.ALWAYS_CLOSE,
            ::cancelTimeoutAndClose,
            null,
            null
        )
    }

    override fun close() {
        // Only asks the manager to close the web view; unlike closeImageNotice, it does not finish
        // the registry session.
        WebViewManager.closeWebView(activity)
    }

    companion object {
        private const val TAG = "ImageNoticePopupView"
        /**
         * A notice id equal to this value means no id is known, so never-show-today saves nothing.
         */
        private const val NOTICE_ID_NOT_FOUND = -1L
    }

}
