/*
 * Drives the public Gamebase facade on an app that Engine.start(true) launches, which also exposes
 * a launcher activity, a server and a stack of screens. start() insists that the engine's first
 * message is the init success before any test calls the facade. Callback answers collect in one
 * list in arrival order. awaitAnswers settles the engine in 20 ms steps until the expected count
 * is reached or 10 s have passed.
 */
package com.pridalio.android.gamebase

import android.app.AlertDialog
import android.content.ContextWrapper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.event.GamebaseEventMessage
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.unity3d.player.Engine
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.ImageNoticeApi

/** The facade's parts that no engine job reaches, each through Gamebase on the started app. */
@RunWith(RobolectricTestRunner::class)
class GamebaseFacadeTest {

    private lateinit var engine: Engine
    /**
     * Entries are (data, error) pairs in arrival order, so answers[3] is the fourth answer;
     * closed() stores null as the data.
     */
    private val answers = mutableListOf<Pair<Any?, GamebaseException?>>()

    @Before
    fun start() {
        engine = Engine.start(true)
        // This must be the engine's first message, which shows initialization finished before the
        // test touches the facade.
        assertEquals("UsdkCallBack.InitSuccess()", engine.next())
    }

    @After
    fun stop() {
        engine.stop()
    }

    private fun <T> answer(): GamebaseDataCallback<T> = GamebaseDataCallback { data, error -> answers.add(data to error) }

    private fun closed(): GamebaseCallback = GamebaseCallback { error -> answers.add(null to error) }

    private fun awaitAnswers(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        // Settling the engine instead of sleeping lets pending work run while the test waits for
        // answers.
        while (answers.size < count && System.currentTimeMillis() < end) engine.settle(20)
        assertEquals(count, answers.size)
    }

    @Test
    fun activeAppKeepsTheFirstContext() {
        val core = GamebaseCore.getInstance()
        val first = core.context
        core.activeApp(ContextWrapper(RuntimeEnvironment.getApplication()))
        // Activating again with a different ContextWrapper leaves the very same context object in
        // place.
        assertSame(first, core.context)
    }

    @Test
    fun transferAccountLoginTakesTheFacadesArgumentsInTheAuthOrder() {
        Gamebase.login(engine.launcher(), "guest", answer<AuthToken>())
        awaitAnswers(1)
        val userId = Gamebase.getUserID()
        Gamebase.issueTransferAccount(answer<TransferAccountInfo>())
        awaitAnswers(2)
        val account = answers[1].first as TransferAccountInfo
        Gamebase.logout(engine.launcher(), closed())
        awaitAnswers(3)

        // The facade takes the password first and the id second, while
        // AuthCoreModule.transferAccountWithIdPLogin takes the id first; getting the original user
        // back shows the facade passes them in the auth order.
        Gamebase.transferAccountWithIdPLogin(account.accountPassword, account.accountId, answer<AuthToken>())
        awaitAnswers(4)
        assertNull(answers[3].second)
        assertEquals(userId, Gamebase.getUserID())
    }

    @Test
    fun communityOpensItsPageAndAnswersOnClose() {
        val configuration = CommunityConfiguration.newBuilder().setForcedURL(engine.server.httpUrl() + "community").build()
        Gamebase.Community.openCommunity(engine.launcher(), configuration, closed())
        val end = System.currentTimeMillis() + 10_000
        // The loop waits until some screen is on the engine's stack, and peek then reads the
        // topmost one.
        while (engine.screens.isEmpty() && System.currentTimeMillis() < end) engine.settle(20)
        assertTrue(engine.screens.peek()!!.controller.get() is WebViewActivity)
        // Closing the web view through the facade answers the community callback with a null
        // error.
        Gamebase.WebView.closeWebView(engine.launcher())
        awaitAnswers(1)
        assertNull(answers[0].second)
    }

    @Test
    fun imageNoticesShowAndCloseThroughTheFacade() {
        Gamebase.ImageNotice.showImageNotices(engine.launcher(), closed())
        val end = System.currentTimeMillis() + 10_000
        // A session in WebViewManager means the notices are showing, and no answer may exist until
        // they are closed.
        while (WebViewManager.session == null && System.currentTimeMillis() < end) engine.settle(20)
        assertTrue(answers.isEmpty())
        Gamebase.ImageNotice.closeImageNotices(engine.launcher())
        awaitAnswers(1)
        assertNull(answers[0].second)

        // With the server's image notice type set to "NONE", showImageNotices answers without
        // anything left to close.
        engine.server.store[ImageNoticeApi.TYPE] = "NONE"
        Gamebase.ImageNotice.showImageNotices(engine.launcher(), closed())
        awaitAnswers(2)
    }

    @Test
    fun serverPushesReachTheGamesPushEventsAndHandlers() {
        val received = mutableListOf<Any>()
        Gamebase.addServerPushEvent { data: ServerPushData -> received.add(data.pushType) }
        Gamebase.addEventHandler { message: GamebaseEventMessage -> received.add(message.category) }
        engine.server.push(JSONObject().put("type", "appKickout"), JSONObject())
        val end = System.currentTimeMillis() + 10_000
        // Each push reaches both the push event and the handler twice, as a "MessageReceived" copy
        // and then as itself, which makes 4 entries in this order.
        while (received.size < 4 && System.currentTimeMillis() < end) engine.settle(20)
        // a kickout comes first as its "message received" copy
        assertEquals(listOf("appKickoutMessageReceived", "serverPushAppKickoutMessageReceived", "appKickout", "serverPushAppKickout"), received)
        // The facade's listeners are removed here so they don't hear pushes in later tests.
        Gamebase.removeAllServerPushEvent()
        Gamebase.removeAllEventHandler()
    }

    @Test
    fun theFacadeReadsLaunchingLanguageNetworkAndDebugState() {
        assertEquals(200, Gamebase.Launching.getLaunchingStatus())
        assertFalse(Gamebase.isSandbox())
        // The "iap" host URL in the launching information points at the engine server's HTTP
        // address.
        assertEquals(engine.server.httpUrl() + "iap", Gamebase.Launching.getLaunchingInformations().hostUrls["iap"])
        Gamebase.setDisplayLanguageCode("ko")
        assertEquals("ko", Gamebase.getDisplayLanguageCode())
        assertEquals(GamebaseSystemInfo.getInstance().getDeviceLanguageCode(), Gamebase.getDeviceLanguageCode())
        assertTrue(Gamebase.Network.isConnected())
        Gamebase.setDebugMode(true)
        assertTrue(Gamebase.isDebugMode())
        // Debug mode is switched back off so later tests don't inherit it.
        Gamebase.setDebugMode(false)
    }

    @Test
    fun utilShowsAToastAndAnAlertThatTheUserMustAnswer() {
        Gamebase.Util.showToast(engine.launcher(), "saved", 0)
        Gamebase.Util.showAlert(engine.launcher(), "Title", "Message")
        // Both UI calls are given 100 ms of settling before the shadows are read; the alert must
        // not be cancelable, so the user has to answer it with its button.
        engine.settle(100)
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable)
    }
}
