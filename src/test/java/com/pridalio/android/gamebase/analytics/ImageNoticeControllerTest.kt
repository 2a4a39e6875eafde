/*
 * Drives the image notice controller against a local PlatformServer with the ImageNoticeApi
 * routes, whose notices appear here as ids 101 and 102. show asks the server for notices and opens
 * them one after another as popup dialogs over a background view added to the activity's content.
 * Scheme URLs passed through navigate advance, skip or end the sequence, and the close callback
 * answers when the sequence ends. Server answers arrive on another thread, so awaitMain and page
 * pump the main looper until the expected state appears. stop closes any web view and drains the
 * looper before it shuts the server down.
 */
package com.pridalio.android.gamebase.analytics

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.TestConnection
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.view.IMAGE_NOTICE_TIMEOUT
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ImageNoticeApi
import standin.PlatformServer

@RunWith(RobolectricTestRunner::class)
class ImageNoticeControllerTest {

    /**
     * Fields are built for each test instance, so every test gets its own server and activity; the
     * controller uses the shared web socket that start connects.
     */
    private val server = ImageNoticeApi.install(PlatformServer()).start(0)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val controller = ImageNoticeController(GamebaseWebSocket.getInstance())
    private val closes = mutableListOf<GamebaseException?>()
    private val events = mutableListOf<String?>()

    @Before
    fun start() {
        PreferencesUtil.initialize(activity)
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build())
        TestConnection.connect(server.url())
    }

    @After
    fun stop() {
        // Closes any popup a test left open and drains the looper so its callbacks run before the
        // server goes away.
        WebViewManager.closeWebView(activity)
        idle()
        server.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(configuration: ImageNoticeConfiguration? = null) =
        controller.show(activity, configuration, GamebaseCallback { closes.add(it) }, GamebaseDataCallback { scheme, _ -> events.add(scheme) })

    /** Runs the main looper until the condition holds: the server answers on another thread. */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // idle runs before each check, so the condition sees whatever the server's answer posted;
        // passes are 10 ms apart and fail after ten seconds.
        while (idle().let { !condition() }) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed popup reads as null.
     */
    private fun popup() = (ShadowDialog.getLatestDialog() as? GamebasePopupWebView)?.takeIf { it.isShowing }

    private fun url(popup: GamebasePopupWebView): String = shadowOf(popup.webView).lastLoadedUrl

    /** The popup once it shows the page of the id. */
    private fun page(id: Long): GamebasePopupWebView {
        // Matching the id followed by & picks one notice exactly, so id=101 does not match a URL
        // with id=1010.
        awaitMain { popup()?.let { url(it).contains("id=$id&") } == true }
        return popup()!!
    }

    /**
     * Reports the page as finished loading, which the timeout test shows stops that page's load
     * timer.
     */
    private fun loaded(popup: GamebasePopupWebView) = shadowOf(popup.webView).webViewClient.onPageFinished(popup.webView, url(popup))

    @Suppress("DEPRECATION")
    private fun navigate(popup: GamebasePopupWebView, url: String) =
        assertTrue(shadowOf(popup.webView).webViewClient.shouldOverrideUrlLoading(popup.webView, url))

    /**
     * Counts children of the content view: 1 while the background behind the notices is shown, 0
     * once it is removed.
     */
    private fun background() = activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount

    @Test
    fun popupPagesShowInTurnOverTheBackgroundAndTheLastCloseAnswersOnce() {
        show()
        val first = page(101)
        // The page URL is the server's HTTP address plus imagenotice/image with the id, then a
        // lang parameter, with the orientation last.
        assertTrue(url(first).startsWith(server.httpUrl() + "imagenotice/image?id=101&lang="))
        assertTrue(url(first).endsWith("&orientation=portrait"))
        assertEquals(1, background())

        navigate(first, "gamebase://dismiss")
        // Dismissing 101 moves on to 102; dismissing the last one ends the sequence.
        navigate(page(102), "gamebase://dismiss")
        awaitMain { closes.isNotEmpty() }
        idle()
        // The close callback answered once with null, and both the background and the popup are
        // gone.
        assertEquals(listOf<GamebaseException?>(null), closes)
        assertEquals(0, background())
        assertNull(popup())
    }

    @Test
    fun neverShowTodayKeepsThePageFromTheNextShow() {
        show()
        // nevershowtoday on 101 moves to the next page and leaves 101 out of the next show, which
        // opens at 102.
        navigate(page(101), "gamebase://imagenotice?action=nevershowtoday")
        navigate(page(102), "gamebase://dismiss")
        awaitMain { closes.size == 1 }

        show()
        navigate(page(102), "gamebase://dismiss")
        awaitMain { closes.size == 2 }
        assertEquals(listOf<GamebaseException?>(null, null), closes)
    }

    @Test
    fun customClickSchemeReachesTheEventCallbackAndEndsTheNotices() {
        show()
        navigate(page(101), "gamebase://imagenotice?action=click")
        awaitMain { closes.isNotEmpty() }
        idle()
        // The click action on 101 sends the notice's custom scheme to the event callback and ends
        // all notices instead of moving on to 102.
        assertEquals(listOf<String?>("mygame://reward?item=1"), events)
        assertEquals(listOf<GamebaseException?>(null), closes)
        assertNull(popup())
    }

    @Test
    fun pageThatDoesNotLoadInTimeClosesWithTheTimeoutButWaitingPagesDoNotTime() {
        // The timeout is cut to 300 ms so both the loaded and the unloaded case finish quickly.
        show(ImageNoticeConfiguration.newBuilder().setTimeoutMs(300).build())
        val first = page(101)
        loaded(first)
        // 101 was marked loaded, so waiting twice the timeout leaves it open with no close result.
        Thread.sleep(600)
        idle()
        assertTrue(first.isShowing)
        assertTrue(closes.isEmpty())

        navigate(first, "gamebase://dismiss")
        // 102 is never marked loaded, so its timer fires and closes the notices with
        // IMAGE_NOTICE_TIMEOUT as the only close result.
        page(102)
        awaitMain { closes.isNotEmpty() }
        idle()
        assertEquals(IMAGE_NOTICE_TIMEOUT, closes.single()!!.code)
        assertNull(popup())
    }

    @Test
    fun hideClosesTheShowingPageAndTheNextShowStartsAfresh() {
        show()
        val first = page(101)
        // hide closes the showing page and answers the close callback with null without showing
        // 102.
        controller.hide()
        idle()
        assertFalse(first.isShowing)
        assertEquals(listOf<GamebaseException?>(null), closes)
        idle()
        assertNull(popup())
        assertEquals(0, background())

        // After hide, the next show starts again from 101.
        show()
        navigate(page(101), "gamebase://dismiss")
        navigate(page(102), "gamebase://dismiss")
        awaitMain { closes.size == 2 }
        idle()
        assertEquals(listOf<GamebaseException?>(null, null), closes)
        assertNull(popup())
    }

    @Test
    fun rollingNoticeOpensThePageClickedAndNeverShowTodayKeepsItFromTheNextShow() {
        // With TYPE set to ROLLING, 101 stays the only popup, and a click carrying id=102 opens
        // that page's URL outside it through ACTION_VIEW.
        server.store[ImageNoticeApi.TYPE] = "ROLLING"
        show()
        val rolling = page(101)
        navigate(rolling, "gamebase://imagenotice?action=click&id=102")
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.contains("image?id=102&"))

        // nevershowtoday on the rolling notice ends it; the next show then has nothing to show and
        // answers the close callback at once.
        navigate(rolling, "gamebase://imagenotice?action=nevershowtoday")
        awaitMain { closes.isNotEmpty() }
        assertEquals(0, background())
        show()
        awaitMain { closes.size == 2 }
        assertEquals(listOf<GamebaseException?>(null, null), closes)
        assertNull(popup())
    }

    @Test
    fun noNoticesAnswersTheCloseCallbackAtOnce() {
        // NONE leaves the server with no notices, so show answers null without opening a popup.
        server.store[ImageNoticeApi.TYPE] = "NONE"
        show()
        awaitMain { closes.isNotEmpty() }
        assertEquals(listOf<GamebaseException?>(null), closes)
        assertNull(popup())
    }

    @Test
    fun requestErrorReachesTheCloseCallback() {
        // A route that throws makes the request fail, and the controller reports ERROR_SERVER
        // through the close callback.
        server.route("launching.getImageNotices") { throw PlatformServer.Failure(500, "notices failed") }
        show()
        awaitMain { closes.isNotEmpty() }
        assertEquals(ImageNoticeController.ERROR_SERVER, closes.single()!!.code)
    }
}
