package com.pridalio.android.gamebase.util

import java.util.Locale

object DeviceUtil {
    /** The device's language code, such as "en" or "ko". */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
