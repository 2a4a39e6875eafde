/*
 * Opens the community page with a forced URL and checks two things: that the web view screen loads
 * that URL with the user id appended as userId, and that closing the screen answers the callback
 * once with a null error.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Looper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamebaseCommunityTest {

    @Test
    fun communityOpensTheForcedUrlWithTheUserAndAnswersOnClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val closes = mutableListOf<GamebaseException?>()
        val configuration = CommunityConfiguration.newBuilder().setForcedURL("https://community.example.com/board").build()
        GamebaseCommunity(GamebaseWebSocket.getInstance()).showCommunity(activity, "user-1", configuration) { closes.add(it) }

        // Robolectric does not launch the started intent, so the test builds a WebViewActivity
        // from it to get the screen.
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://community.example.com/board?userId=user-1", shadowOf(screen.webView).lastLoadedUrl)
        screen.finish()
        // The close answer is posted to the main looper, so it only reaches closes after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<GamebaseException?>(null), closes)
    }
}
