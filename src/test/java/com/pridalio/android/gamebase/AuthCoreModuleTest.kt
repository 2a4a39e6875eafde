/*
 * Exercises AuthCoreModule's sign-in flows under Robolectric against a local PlatformServer that
 * carries both the launching and the auth routes. start() prepares each test: a server on a free
 * port, an Activity, preferences, a configuration with app id "app", a connection to the server,
 * and then initialize(). initialize() links the module to LaunchingController and feeds it a
 * launching answer, so calling it again mid-test acts as an app restart that keeps saved
 * preferences. newDevice() wipes those preferences first, which lets a test compare the same
 * device with another one. The await, awaitError and success helpers turn the callback APIs into
 * blocking calls that wait at most ten seconds.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.credential.CredentialParams
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.AuthApi
import standin.LaunchingApi
import standin.PlatformServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthCoreModuleTest {

    /**
     * Both auth and controller come from getInstance and keep their state between tests, so stop()
     * and initialize() release them to give each test a known starting point.
     */
    private val auth = AuthCoreModule.getInstance()
    private val controller = LaunchingController.getInstance()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PlatformServer
    private lateinit var activity: Activity

    @Before
    fun start() {
        // Port 0 lets the server pick any free port, and url() is read only after start, so
        // parallel or repeated runs don't collide; AuthApi is installed over LaunchingApi, so one
        // server answers both kinds of request.
        server = AuthApi.install(LaunchingApi.install(PlatformServer())).start(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreferencesUtil.initialize(app)
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build())
        TestConnection.connect(server.url())
        initialize()
    }

    @After
    fun stop() {
        auth.release()
        controller.release()
        controller.clear()
        server.shutdown()
    }

    /** As GamebaseCore's initialize (again, on a restart): the launching answer tells which providers the app offers. */
    private fun initialize() {
        // Releasing first is what lets initialize() run a second time within one test to stand for
        // a restart.
        auth.release()
        controller.release()
        // The module is registered as a launching listener before the request, so it hears the
        // launching answer that requestLaunchingInfo fetches.
        controller.addLaunchingInfoListener(auth)
        val info = await<LaunchingInfo> { controller.requestLaunchingInfo(activity, it) }.first
        // A null return from initialize means it succeeded; this test passes true as the last
        // argument, while GamebaseContactTest passes false.
        assertNull(auth.initialize(app, info, controller.initOption, true))
    }

    /** A restart on another device: nothing saved. */
    private fun newDevice() {
        // commit() writes synchronously, so the initialize() call right after finds no saved
        // provider or user.
        app.getSharedPreferences("gamebase_preferences", Context.MODE_PRIVATE).edit().clear().commit()
        initialize()
    }

    /**
     * The callback completes a CompletableFuture with (data, error). If no answer arrives, get
     * throws after 10 seconds, so a lost callback fails the test instead of hanging it; any
     * completion after the first is ignored.
     */
    private fun <T> await(call: (GamebaseDataCallback<T>) -> Unit): Pair<T?, GamebaseException?> {
        val answer = CompletableFuture<Pair<T?, GamebaseException?>>()
        call(GamebaseDataCallback { data, error -> answer.complete(data to error) })
        return answer.get(10, TimeUnit.SECONDS)
    }

    /**
     * GamebaseCallback carries no data, so it is bridged to await by answering with Unit; only the
     * error is returned, which is null on success.
     */
    private fun awaitError(call: (GamebaseCallback) -> Unit): GamebaseException? =
        await<Unit> { answer -> call(GamebaseCallback { answer.onCallback(Unit, it) }) }.second

    /**
     * The error must be null, and data is unwrapped with !!, so a success that carries no data
     * also fails the test.
     */
    private fun <T> success(call: (GamebaseDataCallback<T>) -> Unit): T = await(call).let { (data, error) ->
        assertNull(error)
        data!!
    }

    private fun guestLogin(): AuthToken = success { auth.login(activity, "guest", null, it) }

    @Test
    fun guestSignInIsTakenUpAgainWithTheLastProviderAfterARestart() {
        // The listener records every token it is told about; after one guest login the list must
        // hold exactly that one token.
        val told = mutableListOf<AuthToken>()
        auth.addAuthTokenListener { token, _, _ -> told.add(token) }
        val token = guestLogin()
        assertEquals(listOf(token), told)
        assertEquals(token.userId, auth.getUserID())
        assertEquals(token.accessToken, auth.getAccessToken())
        assertEquals(listOf("guest"), auth.getAuthMappingList())

        // After the restart no user is signed in, but "guest" is still stored as the last
        // provider, and logging in with it brings back the same user id.
        initialize()
        assertNull(auth.getUserID())
        assertEquals("guest", auth.getLastLoggedInProvider())
        assertEquals(token.userId, success<AuthToken> { auth.loginForLastLoggedInProvider(activity, null, it) }.userId)
    }

    @Test
    fun logoutEndsTheSignInAndTheLastProviderLoginThenFails() {
        guestLogin()
        assertNull(awaitError { auth.logout(activity, null, it) })
        assertNull(auth.getUserID())
        assertNull(auth.getAccessToken())
        // Logout clears the stored sign-in, so the last-provider login fails with
        // TOKEN_LOGIN_FAILED, and a second logout fails with NOT_LOGGED_IN.
        val error = await<AuthToken> { auth.loginForLastLoggedInProvider(activity, null, it) }.second
        assertEquals(AuthCoreModule.TOKEN_LOGIN_FAILED, error!!.code)
        assertEquals(AuthCoreModule.NOT_LOGGED_IN, awaitError { auth.logout(activity, null, it) }!!.code)
    }

    @Test
    fun withdrawnUserIsGoneAndTheSameDeviceGetsANewOne() {
        val user = guestLogin().userId
        // A repeated guest login on the same device returns the same user; after withdraw, the
        // last provider is also gone and the next guest login creates a different user.
        assertEquals(user, guestLogin().userId)
        assertNull(awaitError { auth.withdraw(activity, it) })
        assertNull(auth.getUserID())
        assertNull(auth.getLastLoggedInProvider())
        assertNotEquals(user, guestLogin().userId)
    }

    @Test
    fun mappingsAreAddedListedRemovedAndForced() {
        val first = guestLogin().userId
        val facebook = CredentialParams(mapOf("provider_name" to "facebook", "access_token" to "facebook-token"))
        assertEquals(listOf("guest", "facebook"), success<AuthToken> { auth.addMapping(activity, facebook, it) }.authMappingList)
        assertNull(awaitError { auth.removeMapping(activity, "facebook", it) })
        assertEquals(listOf("guest"), auth.getAuthMappingList())
        // The mapping is added again so that the first user holds facebook when the new device
        // tries to map it.
        success<AuthToken> { auth.addMapping(activity, facebook, it) }

        // The new device signs in as a fresh guest user, and its facebook mapping is refused
        // because the first user holds it; ForcingMappingTicket.from reads the owner and a token
        // out of that refusal.
        newDevice()
        guestLogin()
        val refused = await<AuthToken> { auth.addMapping(activity, facebook, it) }.second!!
        assertEquals(3302, refused.code) // the stand-in's "mapped to another user"
        val ticket = ForcingMappingTicket.from(refused)!!
        assertEquals(first, ticket.mappedUserId)
        // Forcing moves facebook to the new user, which is why the first user's list shrinks back
        // to guest only.
        assertEquals(listOf("guest", "facebook"), success<AuthToken> { auth.addMappingForcibly(activity, ticket, it) }.authMappingList)

        // changeLogin's credential: the ticket's token signs in as the user the provider belonged to.
        val changeLogin = CredentialParams(mapOf("provider_name" to ticket.idPCode, "gamebase_access_token" to ticket.accessToken, "ignore_already_logged_in" to true))
        // Signing in with the ticket's credential returns the first user, and only "guest" is left
        // mapped to that user.
        val changed = success<AuthToken> { auth.login(activity, changeLogin, it) }
        assertEquals(first, changed.userId)
        assertEquals(listOf("guest"), changed.authMappingList)
    }

    @Test
    fun transferAccountSignsTheUserInOnAnotherDevice() {
        val user = guestLogin().userId
        // The account is issued and then renewed manually with only a new password; the account id
        // stays the same across the renewal.
        val issued = success<TransferAccountInfo> { auth.issueTransferAccount(it) }
        val renewal = TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "new-password")
        assertEquals(issued.accountId, success<TransferAccountInfo> { auth.renewTransferAccount(renewal, it) }.accountId)

        newDevice()
        // On a wiped device, the issued id and the renewed password sign the original user in and
        // make that user current.
        assertEquals(user, success<AuthToken> { auth.transferAccountWithIdPLogin(issued.accountId, "new-password", it) }.userId)
        assertEquals(user, auth.getUserID())
    }

    @Test
    fun providersTheAppDoesNotOfferAreRefused() {
        // "twitter" is not among the providers in the launching answer, and the empty name isn't
        // either; both are refused with NOT_SUPPORTED_PROVIDER, and no user is left signed in.
        for (name in listOf("twitter", "")) {
            assertEquals(AuthCoreModule.NOT_SUPPORTED_PROVIDER, await<AuthToken> { auth.login(activity, name, null, it) }.second!!.code)
        }
        assertNull(auth.getUserID())
    }

    @Test
    fun bannedUserIsRefusedAndTheBanShown() {
        val user = guestLogin().userId
        // The ban is written into the server's record for this user, so the next guest login fails
        // with BANNED_MEMBER and exposes the ban's message through getBanInfo.
        AuthApi.user(server, user).put("ban", JSONObject().put("banType", "TEMPORARY").put("message", "Cheating"))
        assertEquals(AuthCoreModule.BANNED_MEMBER, await<AuthToken> { auth.login(activity, "guest", null, it) }.second!!.code)
        assertEquals("Cheating", auth.getBanInfo()!!.message)
        // The ban dialog only appears once the main looper runs, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Cheating", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun facebookSignInCancelledOnItsScreenAnswersCancel() {
        val answer = CompletableFuture<GamebaseException?>()
        auth.login(activity, "facebook", null) { _, error -> answer.complete(error) }
        // The facebook login starts an activity for a result, and the test reads only that intent
        // instead of running the activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", started.intent.component!!.className)

        // A cancel is returned under the same request code, and the module answers the pending
        // login with USER_CANCELED.
        auth.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(AuthCoreModule.USER_CANCELED, answer.get(10, TimeUnit.SECONDS)!!.code)
    }
}
