/*
 * Shows one rolling image notice, a single ImageNoticeRollingView built from the whole notice
 * info, over a full-screen colored background. showImageNotice opens a session in
 * ImageNoticeRegistry, decodes click schemes, saves the rolling notice id and asks
 * ImageNoticeUtils whether it should show. Only then does showRollingImageNotices attach the
 * background and show the view. The view's close lambda removes the background and finishes the
 * session, and closeImageNotice ends the most recent session from outside.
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
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeRollingView
import com.pridalio.android.gamebase.imagenotice2.ImageNoticeRegistry
import kotlinx.coroutines.Dispatchers
import java.net.URLDecoder

internal class RollingImageNoticeManager : ImageNoticeManager {

    private val type: ImageNoticeType = ImageNoticeType.ROLLING

    private fun removeBackground(activity: Activity, backgroundLayout: FrameLayout?) {
        // Activity가 종료 중이거나 배경이 이미 떨어져 있으면 아무것도 하지 않습니다.
        if (activity.isFinishing) {
            return
        }
        // A layout that is no longer attached to a window is logged and left alone instead of
        // being removed from its parent.
        if (backgroundLayout != null && !backgroundLayout.isAttachedToWindow) {
            Logger.d("RollingImageNoticeManager", "background is already removed")
            return
        }
        val parent = backgroundLayout?.parent as ViewGroup?
        if (backgroundLayout != null && parent != null) {
            try {
                parent.removeView(backgroundLayout)
            } catch (_: Exception) {
            }
        }
    }

    private fun showRollingImageNotices(
        activity: Activity,
        configuration: ImageNoticeConfiguration,
        sessionIndex: Long,
        imageNoticeInfo: ImageNoticeInfo
    ) {
        val backgroundLayout = FrameLayout(activity)
        // Closing the rolling view runs this lambda, which removes the background before finishing
        // the session with no exception.
        val rollingView = ImageNoticeRollingView(activity, sessionIndex, imageNoticeInfo) {
            removeBackground(activity, backgroundLayout)
            ImageNoticeRegistry.finishSession(sessionIndex, null)
        }
        // The background is attached through CoroutineLauncher on the main dispatcher, while
        // rollingView.show() is called directly after.
        CoroutineLauncher.launch(
            "RollingImageNoticeHelper.showRollingImageNotices", Dispatchers.Main
        ) {
            backgroundLayout.setBackgroundColor(configuration.backgroundColor)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            activity.addContentView(backgroundLayout, layoutParams)
        }
        rollingView.show()
    }

    override fun showImageNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    ) {
        Logger.v("RollingImageNoticeManager", "showNotice() - Rolling")

        // There is no empty-page check here, so every call takes a new session index and registers
        // its callbacks.
        val sessionIndex = ImageNoticeRegistry.getSessionIndexCounter().incrementAndGet()

        ImageNoticeRegistry.register(sessionIndex, closeCallback, eventCallback)

        val newConfiguration = ImageNoticeRegistry.setConfiguration(sessionIndex, configuration)

        // Only click schemes are decoded here, and a scheme that fails to decode becomes an empty
        // string. Page paths are neither joined with the address nor decoded.
        imageNoticeInfo.pageList.forEach { page ->
            val clickScheme: String = try {
                URLDecoder.decode(page.clickScheme, "utf-8")
            } catch (ignored: Exception) {
                ""
            }
            page.clickScheme = clickScheme
        }

        // The rolling notice is tracked by its single rollingImageNoticeId rather than by page
        // ids, and that id is saved before the show check runs.
        ImageNoticeUtils.saveNoticeIds(type, listOf(imageNoticeInfo.rollingImageNoticeId))

        val isRollingNoticeToShow =
            ImageNoticeUtils.isRollingNoticeToShow(type, imageNoticeInfo.rollingImageNoticeId)
        // When the notice should not show, the session is finished without an exception and no
        // background or view is created.
        if (!isRollingNoticeToShow) {
            ImageNoticeRegistry.finishSession(sessionIndex, null)
            return
        }
        showRollingImageNotices(
            activity,
            newConfiguration,
            sessionIndex,
            imageNoticeInfo
        )
    }

    override fun closeImageNotice(gbException: GamebaseException?) {
        val currentSessionIndex = ImageNoticeRegistry.getSessionIndexCounter().get()
        // The current notice of the most recent session is closed first, then that session is
        // finished with the given exception, which may be null.
        ImageNoticeRegistry.getCurrentImageNotice(currentSessionIndex)?.close()
        ImageNoticeRegistry.finishSession(currentSessionIndex, gbException)
    }
}
