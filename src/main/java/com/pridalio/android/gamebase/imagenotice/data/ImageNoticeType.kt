package com.pridalio.android.gamebase.imagenotice.data

/** How the notices show: one popup per page, or all pages rolling in one popup. */
enum class ImageNoticeType {
    POPUP,
    ROLLING
}
