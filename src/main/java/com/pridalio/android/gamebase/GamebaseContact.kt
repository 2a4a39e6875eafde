package com.pridalio.android.gamebase

import android.app.Activity
import android.net.Uri
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener

/**
 * The customer-service page: the address launching gives, with the configuration's additional
 * path, and the signed-in user's id, the app id and the configuration's user name as query
 * parameters. It opens full screen in the web view; the web view answers an invalid address
 * (6911) and an open while another web view shows (6913), and the close with success. The page
 * needs no request of its own, so the web socket GamebaseCore hands over goes unused.
 */
class GamebaseContact internal constructor(webSocket: GamebaseWebSocket) : LaunchingUpdateListener {

    @Volatile private var launchingInfo: LaunchingInfo? = null

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        this.launchingInfo = launchingInfo
    }

    fun showContact(activity: Activity, configuration: ContactConfiguration, callback: (GamebaseException?) -> Unit) {
        WebViewManager.showWebView(activity, contactUrl(configuration), null, GamebaseCallback(callback), null, null)
    }

    fun requestContactURL(configuration: ContactConfiguration, callback: (String?, GamebaseException?) -> Unit) {
        val url = contactUrl(configuration)
        if (url == null) {
            callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_URL, "launching gives no customer-service URL"))
        } else {
            callback(url, null)
        }
    }

    private fun contactUrl(configuration: ContactConfiguration): String? {
        val base = launchingInfo?.customerServiceUrl ?: return null
        val builder = Uri.parse(base + configuration.additionalURL.orEmpty()).buildUpon()
        AuthCoreModule.getInstance().getUserID()?.let { builder.appendQueryParameter("userId", it) }
        builder.appendQueryParameter("appId", GamebaseSystemInfo.getInstance().appId)
        configuration.userName?.let { builder.appendQueryParameter("userName", it) }
        return builder.build().toString()
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseContact"
        /** No customer-service address to open (the web view's code for an invalid URL). */
        const val INVALID_URL = 6911
    }
}
