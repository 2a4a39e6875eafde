/*
 * Converts between dp and pixels using the display density, names an orientation value, and reads
 * a JSONArray into a list of longs.
 */
package com.pridalio.android.gamebase.imagenotice2

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import org.json.JSONArray

object DisplayUtils {
    /**
     * Multiplies by density, so 10 dp at density 2.0 gives 20.0 px.
     */
    fun dpToPx(activity: Activity, dp: Int): Float {
        return dp * activity.applicationContext.resources.displayMetrics.density
    }

    /**
     * toInt truncates, so 25 px at density 2.0 gives 12 dp, not 12.5.
     */
    fun pxToDp(px: Float, context: Context): Int {
        return (px / context.resources.displayMetrics.density).toInt()
    }

    /**
     * Any value other than portrait, including undefined, yields "landscape".
     */
    fun orientationName(orientation: Int): String = if(orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
}

fun JSONArray.jsonArrayToLongList(): List<Long> {
    // If any element fails getLong, the whole result is empty rather than partial.
    return try {
        val list= mutableListOf<Long>()
        for (i in 0 until this.length()) {
            list.add(this.getLong(i))
        }
        list
    } catch (e: Exception) {
        mutableListOf()
    }
}
