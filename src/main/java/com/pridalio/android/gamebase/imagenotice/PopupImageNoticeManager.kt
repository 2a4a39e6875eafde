/*
 * Shows image notice pages as popups, one at a time, over a full-screen colored background.
 * showImageNotice opens a session in ImageNoticeRegistry, decodes each page's path and click
 * scheme, saves the notice ids and filters the pages. showRestImageNotices then stacks one popup
 * view per page. Each popup's dismissal calls dismissPopup, which shows the next popup, or ends
 * the session and removes the background once the stack is empty.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.manager.ImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.ImageNoticeUtils
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticePopupView
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import com.pridalio.android.gamebase.imagenotice2.ImageNoticeRegistry
import kotlinx.coroutines.Dispatchers
import java.net.URLDecoder
import java.util.EmptyStackException
import java.util.Stack

internal class PopupImageNoticeManager : ImageNoticeManager {

    private val type: ImageNoticeType = ImageNoticeType.POPUP

    /**
     * Holds the popups not yet shown, with the first page on top. It lives on the manager
     * instance, so every session this manager starts pushes onto the same stack.
     */
    private val viewStack: Stack<ImageNoticeView> = Stack()

    private fun dismissPopup(
        activity: Activity,
        sessionIndex: Long,
        backgroundLayout: FrameLayout?
    ) {
        // 스택에 남은 다음 팝업을 보여주고, 남은 팝업이 없으면 세션을 종료하고 배경을 제거합니다.
        if (viewStack.isEmpty()) {
            ImageNoticeRegistry.finishSession(sessionIndex)
            removeBackground(activity, backgroundLayout)
            return
        }

        // If the registry holds no close callback for this session, only the background is
        // removed, and any popups still on the stack are not shown.
        val closeCallback = ImageNoticeRegistry.getCloseCallbackMap().get(sessionIndex)
        if (closeCallback == null) {
            removeBackground(activity, backgroundLayout)
            return
        }

        try {
            // Popping takes the view off before it is shown, so when its dismiss lambda calls back
            // here the next page is on top. The catch ends the session the same way as the empty
            // check above.
            viewStack.pop()?.show()
        } catch (ignored: EmptyStackException) {
            // 보여질 공지가 없다면 백그라운드 화면을 제거하고 마무리합니다.
            ImageNoticeRegistry.finishSession(sessionIndex)
            removeBackground(activity, backgroundLayout)
        }
    }

    private fun removeBackground(activity: Activity, backgroundLayout: FrameLayout?) {
        // Activity가 종료 중이면 배경을 건드리지 않습니다.
        if (activity.isFinishing) {
            return
        }
        // A null layout or one without a parent leaves nothing to remove, and exceptions from
        // removeView are swallowed.
        val parent = backgroundLayout?.parent as ViewGroup?
        if (backgroundLayout != null && parent != null) {
            try {
                parent.removeView(backgroundLayout)
            } catch (_: Exception) {
            }
        }
    }

    private fun showRestImageNotices(
        activity: Activity,
        configuration: ImageNoticeConfiguration,
        sessionIndex: Long,
        imageFooterHeight: Int,
        nextPopupTimeMs: Long?,
        pageList: List<ImageNoticeInfo.PageInfo>
    ) {
        val backgroundLayout = FrameLayout(activity)
        // Pushing in reverse puts the first page on top: for pages A, B, C the pushes are C, B, A,
        // and the pops show A, then B, then C.
        for (page in pageList.reversed()) {
            val view = ImageNoticePopupView(
                activity, sessionIndex, page, imageFooterHeight, nextPopupTimeMs
            ) {
                dismissPopup(activity, sessionIndex, backgroundLayout)
            }
            viewStack.push(view)
        }
        // Attaching the background is handed to CoroutineLauncher on the main dispatcher, while
        // the first popup is shown by the direct dismissPopup call below.
        CoroutineLauncher.launch(
            "ImageNoticeHelper.showRestImageNotices", Dispatchers.Main
        ) {
            backgroundLayout.setBackgroundColor(configuration.backgroundColor)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            activity.addContentView(backgroundLayout, layoutParams)
        }
        // 보여질 인앱공지가 있다면 보여줍니다.
        dismissPopup(activity, sessionIndex, backgroundLayout)
    }

    override fun showImageNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    ) {
        Logger.v("ImageNoticeHelper", "showImageNotice() - popup")

        val pageList = imageNoticeInfo.pageList
        // With no pages, the close callback fires with null at once, and no session index is
        // taken.
        if (pageList.isNullOrEmpty()) {
            Logger.v("ImageNoticeHelper", "imageNoticeInfo.pageList.isNullOrEmpty()")
            closeCallback.onCallback(null)
            return
        }

        // closeImageNotice reads this counter's current value, so it acts on the session started
        // last.
        val sessionIndex = ImageNoticeRegistry.getSessionIndexCounter().incrementAndGet()

        ImageNoticeRegistry.register(sessionIndex, closeCallback, eventCallback)

        val newConfiguration = ImageNoticeRegistry.setConfiguration(sessionIndex, configuration)

        imageNoticeInfo.pageList.forEach { page ->
            val path: String = try {
                // The path becomes the address joined with the page path, URL-decoded as UTF-8. If
                // decoding throws, the raw page path is kept without the address. A click scheme
                // that fails to decode becomes an empty string.
                URLDecoder.decode(imageNoticeInfo.address + page.path, "utf-8")
            } catch (ignored: Exception) {
                page.path
            }
            page.path = path
            val clickScheme: String = try {
                URLDecoder.decode(page.clickScheme, "utf-8")
            } catch (ignored: Exception) {
                ""
            }
            page.clickScheme = clickScheme
        }

        ImageNoticeUtils.resetNoticeState()

        val imageNoticeIds = imageNoticeInfo.pageList.map { it.imageNoticeId }
        // Ids of all pages are saved, including pages the filter below drops.
        ImageNoticeUtils.saveNoticeIds(type, imageNoticeIds)

        // 보여줄 페이지만 걸러냅니다.
        val pageListToShow = ImageNoticeUtils.filterPagesToShow(type, imageNoticeInfo.pageList)
        if (pageListToShow.isEmpty()) {
            Logger.v("ImageNoticeHelper", "pageListToShow.isEmpty()")
            // The session registered above is finished without an exception, and no view or
            // background is created.
            ImageNoticeRegistry.finishSession(sessionIndex, null)
            return
        }
        showRestImageNotices(
            activity,
            newConfiguration,
            sessionIndex,
            imageNoticeInfo.footerHeight,
            imageNoticeInfo.nextPopupTimeMillis,
            pageListToShow
        )
    }

    override fun closeImageNotice(gbException: GamebaseException?) {
        val currentSessionIndex = ImageNoticeRegistry.getSessionIndexCounter().get()
        ImageNoticeRegistry.getCurrentImageNotice(currentSessionIndex)?.close()
        ImageNoticeRegistry.finishSession(currentSessionIndex, gbException)
    }
}
