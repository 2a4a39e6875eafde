package com.pridalio.android.gamebase.imagenotice.view

import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType

/** One image notice on screen. */
interface ImageNoticeView {
    val type: ImageNoticeType

    fun show()

    fun close()
}
