package com.pridalio.android.gamebase.display

import android.app.Activity
import android.graphics.Point
import android.util.DisplayMetrics

object ScreenUtils {
    /** The activity's display size in px (without the system decorations). */
    @JvmStatic
    fun getScreenSize(activity: Activity): Point {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
