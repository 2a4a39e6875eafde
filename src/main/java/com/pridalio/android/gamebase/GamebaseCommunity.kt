package com.pridalio.android.gamebase

import android.app.Activity
import android.net.Uri
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener

/**
 * The community page: the configuration's forced URL with the user's id, full screen in the web
 * view. The page needs no request of its own, so the web socket GamebaseCore hands over goes unused.
 */
class GamebaseCommunity internal constructor(webSocket: GamebaseWebSocket) : LaunchingUpdateListener {

    /** The page's address is the game's own; launching gives nothing for it. */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    fun showCommunity(activity: Activity, userId: String?, configuration: CommunityConfiguration, callback: (GamebaseException?) -> Unit) {
        val builder = Uri.parse(configuration.forcedURL.orEmpty()).buildUpon()
        userId?.let { builder.appendQueryParameter("userId", it) }
        WebViewManager.showWebView(activity, builder.build().toString(), null, GamebaseCallback(callback), null, null)
    }
}
