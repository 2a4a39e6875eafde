/*
 * Declares what a manager of one image-notice type does. Showing takes the server's notice info
 * and the game's close and event callbacks; closing takes the error to end with, or null.
 */
package com.pridalio.android.gamebase.manager

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

/** Shows one session of image notices of one type. */
internal interface ImageNoticeManager {
    fun showImageNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    )

    fun closeImageNotice(gbException: GamebaseException?)
}
