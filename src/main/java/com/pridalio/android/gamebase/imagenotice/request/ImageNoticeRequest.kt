/*
 * Builds the server request that fetches image notices, using the launching API's getImageNotices
 * action. The body carries OS, version, store, language and country values from
 * GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.message.Request

internal class ImageNoticeRequest constructor() : Request(
    api = "launching",
    action = "getImageNotices",
    version = GamebaseSystemInfo.getInstance().serverApiVersion,
    appId = GamebaseSystemInfo.getInstance().appId
) {
    init {
        val systemInfo = GamebaseSystemInfo.getInstance()

        putBody("osCode", systemInfo.osCodeForGamebaseServer)
        putBody("clientVersion", systemInfo.appVersion.toString())
        // storeCode and deviceLanguageCode are asserted non-null, so construction throws a
        // NullPointerException if either is missing.
        putBody("storeCode", systemInfo.storeCode!!)

        putBody("displayLanguage", systemInfo.displayLanguageCode)
        putBody("deviceLanguage", systemInfo.deviceLanguageCode!!)
        putBody("deviceCountryCode", systemInfo.countryCodeOfDevice)
        putBody("usimCountryCode", systemInfo.countryCodeOfUSIM)
    }

    companion object
}
