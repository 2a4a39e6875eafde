package com.pridalio.android.gamebase.imagenotice.util

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice2.NextPopupTimeInfo
import org.json.JSONObject

/**
 * The "don't show today" store: for each notice type, the time until which each notice id stays
 * hidden, saved in the preferences as a JSON object of id to time.
 */
internal object ImageNoticeUtils {
    private const val KEY_NEXT_POPUP_TIMES = "image_notice_next_popup_times_"

    /** Forgets the times that have passed, of every type. */
    fun resetNoticeState() {
        val now = System.currentTimeMillis()
        ImageNoticeType.values().forEach { type ->
            saveNextPopupTimes(type, nextPopupTimes(type).filterValues { it > now })
        }
    }

    /** The ids the server sends now; the times of notices it no longer sends are forgotten. */
    fun saveNoticeIds(type: ImageNoticeType, ids: List<Long>) {
        saveNextPopupTimes(type, nextPopupTimes(type).filterKeys { it in ids })
    }

    fun filterPagesToShow(type: ImageNoticeType, pages: List<ImageNoticeInfo.PageInfo>): List<ImageNoticeInfo.PageInfo> {
        val times = nextPopupTimes(type)
        val now = System.currentTimeMillis()
        return pages.filter { (times[it.imageNoticeId] ?: 0L) <= now }
    }

    fun isRollingNoticeToShow(type: ImageNoticeType, id: Long): Boolean =
        (nextPopupTimes(type)[id] ?: 0L) <= System.currentTimeMillis()

    fun saveNextPopupTime(type: ImageNoticeType, info: NextPopupTimeInfo) {
        saveNextPopupTimes(type, nextPopupTimes(type) + (info.id to info.nextTimeMs))
    }

    private fun nextPopupTimes(type: ImageNoticeType): Map<Long, Long> {
        val json = JSONObject(PreferencesUtil.getString(KEY_NEXT_POPUP_TIMES + type.name, null) ?: return emptyMap())
        return json.keys().asSequence().associate { it.toLong() to json.getLong(it) }
    }

    private fun saveNextPopupTimes(type: ImageNoticeType, times: Map<Long, Long>) {
        PreferencesUtil.putString(KEY_NEXT_POPUP_TIMES + type.name, JSONObject(times.mapKeys { it.key.toString() }).toString())
    }
}
