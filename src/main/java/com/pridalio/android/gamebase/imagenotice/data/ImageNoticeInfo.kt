package com.pridalio.android.gamebase.imagenotice.data

import org.json.JSONObject

/**
 * The image notices the platform server answers: the pages, the page address they share, the
 * footer height in dp and the time until which "don't show today" hides a notice.
 */
class ImageNoticeInfo(json: JSONObject) {
    val type: ImageNoticeType = ImageNoticeType.valueOf(json.optString("type", ImageNoticeType.POPUP.name))
    val address: String = json.optString("address")
    val footerHeight: Int = json.optInt("footerHeight")
    val nextPopupTimeMillis: Long = json.optLong("nextPopupTimeMillis")
    val rollingImageNoticeId: Long = json.optLong("rollingImageNoticeId", -1)
    val pageList: List<PageInfo> = json.optJSONArray("pageList")?.let { pages ->
        (0 until pages.length()).map { PageInfo(pages.getJSONObject(it)) }
    } ?: emptyList()

    class PageInfo(json: JSONObject) {
        val imageNoticeId: Long = json.optLong("imageNoticeId", -1)
        var path: String = json.optString("path")
        val clickType: String? = json.optString("clickType").ifEmpty { null }
        var clickScheme: String? = json.optString("clickScheme").ifEmpty { null }
        val imageInfo = ImageInfo(json.optJSONObject("imageInfo") ?: JSONObject())
    }

    /** The image's size in px. */
    class ImageInfo(json: JSONObject) {
        val width: Int = json.optInt("width")
        val height: Int = json.optInt("height")
    }
}
