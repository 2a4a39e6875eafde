/*
 * Runs the push module against a local platform server that answers launching, auth and push
 * requests, initializing it the way the core does: launching info first, then auth, then push with
 * the push host from the launching answer. Each test signs in a guest as needed and drives
 * registration and the queries through await, which turns callbacks into return values while
 * pumping the main looper. The shared auth and launching instances are released after each test so
 * the next one starts clean, and the first test re-runs initialize mid-test to act as a second
 * user on the same device.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.pridalio.android.gamebase.AuthCoreModule
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.LaunchingController
import com.pridalio.android.gamebase.TestConnection
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AuthApi
import standin.LaunchingApi
import standin.PlatformServer
import standin.PushApi
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseToastPushTest {

    private val auth = AuthCoreModule.getInstance()
    private val controller = LaunchingController.getInstance()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PlatformServer
    private lateinit var activity: Activity
    private lateinit var push: GamebaseToastPush

    @Before
    fun start() {
        // The launching, auth and push handlers are layered onto one server, and it is started
        // before TestConnection.connect points the SDK at its URL.
        server = PushApi.install(AuthApi.install(LaunchingApi.install(PlatformServer()))).start(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreferencesUtil.initialize(app)
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build())
        TestConnection.connect(server.url())
        initialize()
    }

    /**
     * auth and controller come from getInstance, not from this test, so they are released and
     * cleared here before the next test runs.
     */
    @After
    fun stop() {
        push.release()
        auth.release()
        controller.release()
        controller.clear()
        server.shutdown()
    }

    /** As GamebaseCore's initialize: auth, then push with the launching answer's push host. */
    private fun initialize() {
        // Releasing first lets initialize run a second time within one test, as the two-user test
        // does after logging out.
        auth.release()
        controller.release()
        controller.addLaunchingInfoListener(auth)
        val info = await<LaunchingInfo> { controller.requestLaunchingInfo(activity, it) }.first
        // A null return from auth.initialize and from push.initialize below means no error.
        assertNull(auth.initialize(app, info, controller.initOption, true))
        // The push host is read from the launching answer fetched just above, so push must be
        // built after requestLaunchingInfo completes.
        push = GamebaseToastPush("FCM", GamebaseToastPushInitSettings(controller.getHostUrl("push"), "fcm", "REAL"))
        assertNull(push.initialize(activity))
    }

    /** Waits for the answer while the main looper runs (push answers on the UI thread). */
    private fun <T> await(call: (GamebaseDataCallback<T>) -> Unit): Pair<T?, GamebaseException?> {
        val answer = CompletableFuture<Pair<T?, GamebaseException?>>()
        call(GamebaseDataCallback { data, error -> answer.complete(data to error) })
        val end = System.currentTimeMillis() + 10_000
        while (!answer.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // With a zero timeout, get throws TimeoutException if no answer arrived in the 10 seconds
        // of looping, which fails the test instead of hanging it.
        return answer.get(0, TimeUnit.SECONDS)
    }

    /**
     * registerPush reports only an error, so its callback is adapted to a data callback carrying
     * Unit, and the error is returned, null on success.
     */
    private fun register(configuration: PushConfiguration, options: GamebaseNotificationOptions? = null): GamebaseException? =
        await<Unit> { answer -> push.registerPush(configuration, options, GamebaseCallback { answer.onCallback(Unit, it) }) }.second

    private fun guestLogin(): AuthToken = await<AuthToken> { auth.login(activity, "guest", null, it) }.first!!

    private fun assertSettings(expected: PushConfiguration, actual: PushConfiguration?) {
        // The four fields are compared as lists so that one failure shows every mismatch; actual!!
        // fails the test if the query returned no configuration.
        assertEquals(
            listOf(expected.pushEnabled, expected.adAgreement, expected.adAgreementNight, expected.displayLanguageCode),
            listOf(actual!!.pushEnabled, actual.adAgreement, actual.adAgreementNight, actual.displayLanguageCode))
    }

    @Test
    fun eachUserOfTheDeviceGetsBackWhatTheyRegisteredWithTheDevicesToken() {
        val first = guestLogin()
        val firstSettings = PushConfiguration.newBuilder(true, true, false).setDisplayLanguageCode("ko").build()
        assertNull(register(firstSettings))
        assertSettings(firstSettings, await { push.queryPush(it) }.first)
        val firstToken = await<GamebasePushTokenInfo> { push.queryTokenInfo(it) }.first!!
        // The push type is the "FCM" passed to the constructor in initialize, and the token
        // carries the signed-in user's id.
        assertEquals(listOf("FCM", first.userId), listOf(firstToken.pushType, firstToken.userId))

        // Another user on the same device: nothing registered for them yet, then their own settings.
        assertNull(await<Unit> { answer -> auth.logout(activity, null) { answer.onCallback(Unit, it) } }.second)
        // Clearing gamebase_preferences drops what the previous session kept there before auth and
        // push are initialized again for the second user.
        app.getSharedPreferences("gamebase_preferences", Context.MODE_PRIVATE).edit().clear().commit()
        initialize()
        val second = guestLogin()
        // With nothing registered for the second user yet, the query answers with an error instead
        // of the first user's settings.
        assertEquals(GamebaseToastPush.PUSH_EXTERNAL_LIBRARY_ERROR, await { push.queryPush(it) }.second!!.code)
        val secondSettings = PushConfiguration.newBuilder(false, false, true).build()
        assertNull(register(secondSettings))
        val secondToken = await<GamebasePushTokenInfo> { push.queryTokenInfo(it) }.first!!
        // The token stays the device's, equal to the first user's, while the user id moves to the
        // second user.
        assertEquals(listOf(firstToken.token, second.userId), listOf(secondToken.token, secondToken.userId))
        // The device's display language stands in for a configuration without one.
        assertSettings(PushConfiguration.newBuilder(false, false, true)
            .setDisplayLanguageCode(GamebaseSystemInfo.getInstance().displayLanguageCode).build(), secondToken.agreement)
    }

    @Test
    fun notificationOptionsAreTheDefaultsUntilARegisterWithOptionsAndRegisterNeedsASignedInUser() {
        val options = GamebaseNotificationOptions.newBuilder().enableForeground(true).enableBadge(false)
            .setPriority(2).setSmallIconName("ic_push").setSoundFileName("ding.mp3").build()
        assertEquals(GamebaseNotificationOptions.newBuilder().build().toJsonString(), push.getNotificationOptions().toJsonString())

        // Registering without a signed-in user fails with NOT_LOGGED_IN, and the following line
        // shows the options passed with it were not kept.
        assertEquals(AuthCoreModule.NOT_LOGGED_IN, register(PushConfiguration.newBuilder(true, false, false).build(), options)!!.code)
        assertEquals(GamebaseNotificationOptions.newBuilder().build().toJsonString(), push.getNotificationOptions().toJsonString())

        guestLogin()
        assertNull(register(PushConfiguration.newBuilder(true, false, false).build(), options))
        // Only a successful register replaces the defaults with the given options.
        assertEquals(options.toJsonString(), push.getNotificationOptions().toJsonString())
    }

    @Test
    fun notificationsAllowedFollowsTheSystemSetting() {
        assertTrue(await<Boolean> { push.queryNotificationAllowed(activity, it) }.first!!)
        // Notifications are enabled by default here, so the query first answers true and flips to
        // false once the shadow turns them off.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertFalse(await<Boolean> { push.queryNotificationAllowed(activity, it) }.first!!)
    }
}
