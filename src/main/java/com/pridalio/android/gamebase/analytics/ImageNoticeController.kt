/*
 * Fetches the image notice over the SDK web socket, turns the answer into an ImageNoticeInfo or a
 * GamebaseException, then moves to the main thread. There it either hands the error to the close
 * callback or starts a fresh manager with the notice. That manager is stored in a volatile field
 * that hide() reads, so hide() does nothing until a show has reached the main thread with a parsed
 * notice.
 */
package com.pridalio.android.gamebase.analytics

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.PopupImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.RollingImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.request.ImageNoticeRequest
import com.pridalio.android.gamebase.manager.ImageNoticeManager
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the platform server for the image notices and shows them, as popups or rolling, over the
 * activity. Each show gets a manager of its own; hide() closes what the latest one shows.
 */
internal class ImageNoticeController(private val webSocket: GamebaseWebSocket) {

    /**
     * Written on the main thread and read by hide() from any thread; each successful show replaces
     * it, so hide() reaches only the newest notice.
     */
    @Volatile
    private var manager: ImageNoticeManager? = null

    fun show(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        closeCallback: GamebaseCallback?,
        eventCallback: GamebaseDataCallback<String>?
    ) {
        webSocket.request(ImageNoticeRequest()) { _, response, error ->
            var failure = error
            var info: ImageNoticeInfo? = null
            if (failure == null) {
                try {
                    // Only reached with no transport error; a success answer's body must parse,
                    // else the catches below turn JSON or argument errors into ERROR_RESPONSE.
                    if (response!!.isSuccess()) {
                        info = ImageNoticeInfo(JSONObject(response.body()))
                    } else {
                        // A server-side failure keeps the result code and message: code 12 with
                        // "busy" gives the message "Gamebase error 3001: 12 busy".
                        failure = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN, ERROR_SERVER, "${response.resultCode()} ${response.resultMessage()}"
                        )
                    }
                } catch (e: JSONException) {
                    failure = GamebaseError.newError(DOMAIN, ERROR_RESPONSE, e)
                } catch (e: IllegalArgumentException) {
                    failure = GamebaseError.newError(DOMAIN, ERROR_RESPONSE, e)
                }
            }
            // Both outcomes are delivered on the main thread, whichever thread ran the request
            // callback.
            CoroutineLauncher.launch("ImageNoticeController.show", Dispatchers.Main) {
                if (info == null) {
                    Logger.w(DOMAIN, "show() failed: $failure")
                    closeCallback?.onCallback(failure)
                    return@launch
                }
                // ROLLING picks the rolling manager; every other type falls back to the popup.
                val newManager = if (info.type == ImageNoticeType.ROLLING) RollingImageNoticeManager() else PopupImageNoticeManager()
                manager = newManager
                // Null callbacks become no-ops, so the manager can always call them.
                newManager.showImageNotice(
                    activity,
                    configuration,
                    info,
                    closeCallback ?: GamebaseCallback { },
                    eventCallback ?: GamebaseDataCallback { _, _ -> }
                )
            }
        }
    }

    fun hide() {
        manager?.closeImageNotice(null)
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.analytics.ImageNoticeController"
        /** The server answered with a failure. */
        const val ERROR_SERVER = 3001
        /** The answer could not be read. */
        const val ERROR_RESPONSE = 3002
    }
}
