/*
 * Runs the analytics tracker and the heartbeat against a local platform server with launching,
 * auth and analytics APIs. start() prepares preferences and the system configuration, connects,
 * adds auth as a launching info listener, then feeds the received launching info into
 * auth.initialize. Guest login supplies a signed-in user, and the tests poll the server's store
 * and its received call names with 10 s limits.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.analytics.AnalyticsTracker
import com.pridalio.android.gamebase.analytics.ObserverManager
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverMessage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AnalyticsApi
import standin.AuthApi
import standin.LaunchingApi
import standin.PlatformServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndHeartbeatTest {

    private val auth = AuthCoreModule.getInstance()
    private val controller = LaunchingController.getInstance()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PlatformServer
    private lateinit var activity: Activity

    @Before
    fun start() {
        // The API installers wrap one server, and start(0) puts it on a free port.
        server = AnalyticsApi.install(AuthApi.install(LaunchingApi.install(PlatformServer()))).start(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreferencesUtil.initialize(app)
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build())
        TestConnection.connect(server.url())
        controller.addLaunchingInfoListener(auth)
        val info = CompletableFuture<LaunchingInfo?>()
        controller.requestLaunchingInfo(activity) { data, _ -> info.complete(data) }
        // The test expects null from initialize, given the launching info received within 10 s and
        // the controller's init option.
        assertNull(auth.initialize(app, info.get(10, TimeUnit.SECONDS), controller.initOption, false))
    }

    @After
    fun stop() {
        // Releasing auth and the controller, and clearing the controller, keeps these singletons
        // from carrying state into the next test.
        auth.release()
        controller.release()
        controller.clear()
        server.shutdown()
    }

    private fun guestLogin(): String {
        val token = CompletableFuture<AuthToken?>()
        auth.login(activity, "guest", null) { data, _ -> token.complete(data) }
        // The login callback must deliver a token within 10 s; its userId keys the analytics the
        // server stores.
        return token.get(10, TimeUnit.SECONDS)!!.userId
    }

    @Test
    fun userDataAndLevelUpReachTheServerOnlyForASignedInUser() {
        val tracker = AnalyticsTracker(GamebaseWebSocket.getInstance())
        // These two calls come before any sign-in and must leave nothing on the server; the final
        // count allows only the two later calls.
        tracker.setUserData(GameUserData(3))
        tracker.traceLevelUp(LevelUpData(3, 1000L))

        val userId = guestLogin()
        tracker.setUserData(GameUserData(4).apply { channelId = "s1"; characterId = "hero" })
        tracker.traceLevelUp(LevelUpData(5, 2000L))

        val end = System.currentTimeMillis() + 10000
        // Both keys must be present before asserting, since the two calls may be stored in either
        // order.
        val stored = { server.store.containsKey("analytics.userData.$userId") && server.store.containsKey("analytics.levelUps.$userId") }
        while (!stored() && System.currentTimeMillis() < end) Thread.sleep(20)
        val userData = server.store["analytics.userData.$userId"] as JSONObject
        assertEquals(4, userData.getInt("userLevel"))
        assertEquals("hero", userData.getString("characterId"))
        val levelUps = server.store["analytics.levelUps.$userId"] as JSONArray
        // One level-up entry only: the pre-login level 3 at 1000 never arrived.
        assertEquals(1, levelUps.length())
        assertEquals(2000L, levelUps.getJSONObject(0).getLong("levelUpTime"))
        // Exactly two analytics calls are received, user data and level up, both after sign-in.
        assertEquals(2, server.received.count { it.startsWith("analytics.") })
    }

    @Test
    fun heartbeatStartedBySignInTellsObserversOfABan() {
        val heartbeat = GamebaseHeartbeat(GamebaseWebSocket.getInstance(), ObserverManager, 50)
        // The heartbeat is set on auth before login, so the sign-in is what starts it.
        auth.setHeartbeat(heartbeat)
        val told = CompletableFuture<ObserverMessage>()
        val observer = Observer { told.complete(it) }
        ObserverManager.addObserver(observer)
        try {
            val userId = guestLogin()
            val end = System.currentTimeMillis() + 10000
            while (server.received.count { it == "presence.heartbeat" } < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
            // At least two heartbeats and no observer message yet: while the user is not banned,
            // the heartbeat tells observers nothing.
            assertTrue(server.received.count { it == "presence.heartbeat" } >= 2)
            assertTrue(!told.isDone)

            // Banning the user on the server is expected to reach the observer as a TYPE_HEARTBEAT
            // message with BANNED_MEMBER as its code.
            AuthApi.user(server, userId).put("ban", JSONObject().put("banType", "TEMPORARY"))
            val message = told.get(10, TimeUnit.SECONDS)
            assertEquals(ObserverMessage.TYPE_HEARTBEAT, message.type)
            assertEquals(GamebaseHeartbeat.BANNED_MEMBER, message.data["code"])
        } finally {
            // Removing the observer and releasing the heartbeat in finally keeps it from sending
            // into later tests.
            ObserverManager.removeObserver(observer)
            heartbeat.release()
        }
    }
}
