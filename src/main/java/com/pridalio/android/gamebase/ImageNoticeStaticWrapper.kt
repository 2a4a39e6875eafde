/*
 * Opens and closes image notices through the core's image notice controller. openImageNotices
 * checks, in order, that Gamebase is initialized, that the controller exists and that an activity
 * is given. It sends the first failure to onCloseCallback without logging it. closeImageNotices
 * skips the initialization check: a missing controller is reported internally and logged, and the
 * activity, if given, is cached before hiding.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.ParameterError
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration

internal class ImageNoticeStaticWrapper {
    companion object {

        /**
         * activity is optional here; a null one leaves the cached activity as it was, and the
         * notices are still hidden.
         */
        @NeedActivityCache
        @JvmStatic
        fun closeImageNotices(activity: Activity?) {
            val imageNotice = GamebaseCore.getInstance().imageNoticeController
            if (imageNotice == null) {
                reportInternal(
                    "closeImageNotices",
                    "'GamebaseCore.getInstance().imageNoticeController' is null",
                    null,
                    null
                )

                Logger.w(
                    "GamebaseCoreImageNoticeStaticWrapper",
                    "'GamebaseCore.getInstance().imageNoticeController' is null"
                )
                return
            }
            activity?.also {
                GamebaseCore.getInstance().setActivity(it)
            }
            imageNotice.hide()
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun openImageNotices(
            activity: Activity?,
            configuration: ImageNoticeConfiguration?,
            onCloseCallback: GamebaseCallback?,
            onEvent: GamebaseDataCallback<String>?
        ) {
            // Initialization is read through Gamebase.isInitialized rather than through the core
            // instance used by the other checks.
            if (!Gamebase.isInitialized()) {
                onCloseCallback?.onCallback(
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                        1
                    )
                )
                return
            }

            val imageNotice = GamebaseCore.getInstance().imageNoticeController
            if (imageNotice == null) {
                onCloseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().imageNoticeController' is null"
                    )
                )
                return
            }

            // The activity is checked after the controller, so with neither available the caller
            // sees the controller error.
            if (activity == null) {
                onCloseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                        ParameterError.INVALID_PARAMETER,
                        "requestImageNoticeInfo() : activity should not be null."
                    )
                )
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            // configuration goes to show as given, null included, together with both callbacks;
            // nothing here substitutes a default.
            imageNotice.show(activity, configuration, onCloseCallback, onEvent)
        }
    }
}
