/*
 * Starts the engine, asserts its first event and then sends calls to the proxies by adapter and
 * method name, reading each answer as the next event with a JSON payload. Screens opened by a call
 * are waited for with until and then cancelled or left with back, and the local server's routes
 * and store are used to force failures or to check what reached it. Every test assigns engine,
 * either via started or directly, because stop shuts it down after each test.
 */
package com.quanovex.plugin

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.unity3d.player.Engine
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.PlatformServer

/** Each engine job as the engine runs it: calls through Usdk, answers as events. */
@RunWith(RobolectricTestRunner::class)
class PlatformJobsTest {

    private lateinit var engine: Engine

    /**
     * started keeps the engine in the field for stop and checks that the first event is
     * InitSuccess, so later next calls see only the answers to the test's own calls.
     */
    private fun started(): Engine = Engine.start(true).also {
        engine = it
        assertEquals("UsdkCallBack.InitSuccess()", it.next())
    }

    private fun call(adapter: String, method: String, argument: String? = null): String? = engine.call(adapter, method, argument)

    private fun event(name: String): JSONObject {
        val event = engine.next()!!
        assertTrue(event, event.startsWith("UsdkCallBack.$name("))
        // The payload is what lies between the first parenthesis and the closing one; an empty
        // payload such as in UsdkCallBack.LogoutFinish() parses as {}.
        return JSONObject(event.substringAfter("(").removeSuffix(")").ifEmpty { "{}" })
    }

    /** Lets the app run until the condition holds (10 s at most). */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // After the 10 seconds the condition is asserted once more, so a wait that ran out fails
        // right here.
        while (!condition() && System.currentTimeMillis() < end) engine.settle(20)
        assertTrue(condition())
    }

    private fun signIn(): String {
        call("PlatformProxy", "login", "guest")
        return event("LoginSuccess").getString("userId")
    }

    @After
    fun stop() {
        engine.stop()
    }

    @Test
    fun initFailsWithTheErrorWhenTheServerIsDownAndTheWrappersAnswerNotInitialized() {
        engine = Engine.start(false)
        assertTrue(engine.next()!!.startsWith("UsdkCallBack.InitFail({\"code\":"))

        val errors = mutableListOf<Int?>()
        fun <T> callback() = GamebaseDataCallback<T> { _, error: GamebaseException? -> errors.add(error?.code) }
        Gamebase.Purchase.requestPurchase(engine.launcher(), "gem_100", callback())
        Gamebase.Push.queryPush(engine.launcher(), callback())
        Gamebase.Terms.queryTerms(engine.launcher(), callback())
        // All three errors are already in the list right after the calls, so each wrapper answered
        // through its callback before returning, each with code 1.
        assertEquals(listOf(1, 1, 1), errors)
    }

    @Test
    fun loginByProviderAndByTheLastProvider() {
        val userId = started().let { signIn() }
        // An unsupported provider fails at once with 3002, while facebook opens a screen that is
        // then cancelled, giving LoginCancel.
        call("PlatformProxy", "login", "twitter")
        assertEquals(3002, event("LoginFail").getInt("code"))
        call("PlatformProxy", "login", "facebook")
        until { engine.screens.isNotEmpty() }
        engine.cancel()
        event("LoginCancel")

        // The last provider is still guest, so the same user comes back.
        call("PlatformProxy", "loginWithLastLoggedInProvider")
        assertEquals(userId, event("LoginSuccess").getString("userId"))
        // An empty provider name signs in as guest, again the same user, with a non-empty token.
        call("PlatformProxy", "login", "")
        val login = event("LoginSuccess")
        assertEquals(listOf(userId, "guest"), listOf(login.getString("userId"), login.getString("idProvider")))
        assertTrue(login.getString("token").isNotEmpty())
    }

    @Test
    fun loginFailsAndIsNotCanceledWhenTheLaunchingStatusCannotBeHad() {
        started()
        // The route is replaced only after init succeeded, so only the login's launching-status
        // request fails, giving LoginFail with 2001 rather than a cancel.
        engine.server.route("launching.getLaunchingStatus") { throw PlatformServer.Failure(500, "down for a moment") }
        call("PlatformProxy", "login", "guest")
        assertEquals(2001, event("LoginFail").getInt("code"))
    }

    @Test
    fun mappingFailsForAnEmptyOrCanceledProviderAndListsTheMappedOnes() {
        started().let { signIn() }
        call("PlatformProxy", "addIDPMapping", "")
        // An empty provider fails with no payload, compared here as the raw event text.
        assertEquals("UsdkCallBack.AddIDPMappingFailed({})", engine.next())
        call("PlatformProxy", "addIDPMapping", "facebook")
        until { engine.screens.isNotEmpty() }
        engine.cancel()
        assertEquals(3001, event("AddIDPMappingFailed").getInt("code"))
        // The cancelled facebook mapping left only guest, listed as comma-terminated entries.
        assertEquals("guest,", call("PlatformProxy", "getIDPMappingList"))
    }

    @Test
    fun logoutEndsTheLastProviderAndWithdrawNeedsASignedInUser() {
        started().let { signIn() }
        call("PlatformProxy", "logout")
        event("LogoutFinish")
        // Logout also clears the last provider, so signing in with it fails.
        call("PlatformProxy", "loginWithLastLoggedInProvider")
        event("LoginWithLastIDPFailed")

        signIn()
        call("PlatformProxy", "withdraw")
        event("WithdrawSuccess")
        // After a withdraw there is no signed-in user, so the second withdraw fails.
        call("PlatformProxy", "withdraw")
        event("WithdrawFailed")
    }

    @Test
    fun payEndsInTheStoresAnswerAndTheNotConsumedListIsQueried() {
        started().let { signIn() }
        call("PlatformProxy", "pay", """{"productId":"gem_100","orderId":"order-1"}""")
        val error = event("PayFail")
        assertEquals(4009, error.getInt("code"))
        // The store's failure reaches the engine as PayFail 4009, with the store's result appended
        // to the message.
        assertTrue(error.getString("message").endsWith("(IAP result 3)"))
        call("PlatformProxy", "queryNonConsumedProducts")
        // The query succeeds with an empty token list.
        assertEquals(0, event("QueryNonConsumedProductsSuccess").getJSONArray("tokens").length())
    }

    @Test
    fun purchasesAfterLogoutHaveNoUser() {
        started().let { signIn() }
        call("PlatformProxy", "logout")
        event("LogoutFinish")
        call("PlatformProxy", "queryNonConsumedProducts")
        event("QueryNonConsumedProductsFailed")
    }

    @Test
    fun termsOpenTheirPageAndTheAgreementAnswersWithThePushAgreement() {
        started().let { signIn() }
        call("PlatformProxy", "showTerms")
        until { engine.screens.isNotEmpty() }
        assertEquals("true", call("PlatformProxy", "isTermsShowing"))
        val screen = engine.screens.peek()!!.controller.get() as WebViewActivity
        @Suppress("DEPRECATION")
        shadowOf(screen.webView).webViewClient.shouldOverrideUrlLoading(screen.webView, "gamebase://terms/agree?agreed=11&agreed=12&agreed=13")

        val agreement = event("ShowTermsSuccess")
        assertTrue(agreement.getBoolean("initialAgreement"))
        assertTrue(agreement.getBoolean("pushEnabled"))
        assertEquals("false", call("PlatformProxy", "isTermsShowing"))
    }

    @Test
    fun theContactPageOpensAndTheBackKeyClosesIt() {
        started()
        call("PlatformProxy", "showWebView")
        until { engine.screens.isNotEmpty() }
        assertTrue(engine.screens.peek()!!.controller.get() is WebViewActivity)
        engine.back()
        until { engine.screens.isEmpty() }
        // Closing with the back key is confirmed by the proxy's log line.
        assertTrue(ShadowLog.getLogsForTag("PlatformProxy").any { it.msg.startsWith("[openContact]showWebView close") })
    }

    @Test
    fun reviewRunsTheConfiguredReviewManager() {
        started()
        call("PlatformProxy", "launchReview")
        // The review flow is judged finished only once its success log line appears, within the 10
        // seconds of until.
        until { ShadowLog.getLogsForTag("PlatformProxy").any { it.msg == "PlatformProxy::launchReviewFlow - complete successful." } }
    }

    @Test
    fun logCallsReachAdjustFirebaseAndThePlatformAnalytics() {
        val userId = started().let { signIn() }
        call("AppLogProxy", "logLogin", """{"idProvider":"guest","roleId":"r1","roleLevel":3,"serverId":"7","totalLoginDays":7}""")
        call("AppLogProxy", "logRoleLevelUp", """{"roleId":"r1","roleLevel":10,"roleCurExp":120}""")
        until { engine.server.store.containsKey("analytics.levelUps.$userId") }

        // userLevel is the 3 sent with logLogin, not the 10 sent with the level-up, which is
        // stored as a single entry under the user's levelUps key.
        assertEquals(3, (engine.server.store["analytics.userData.$userId"] as JSONObject).getInt("userLevel"))
        assertEquals(1, (engine.server.store["analytics.levelUps.$userId"] as org.json.JSONArray).length())
        val logs = ShadowLog.getLogsForTag("AppLogProxy").map { it.msg }
        // With totalLoginDays 7 the expected event key is RoleLogin_d7 and its value is day007.
        assertTrue(logs.contains("adjustTrackEvent - token key: RoleLogin_d7, token value: day007"))
        assertTrue(logs.contains("firebaseTrackLevelUp - roleId: r1, roleLevel: 10"))
    }

    @Test
    fun pushIsRegisteredForTheSignedInUserAndQueriedBack() {
        started()
        val settings = """{"enablePush":true,"enableAdPush":true,"enableAdNightPush":false}"""
        call("PushProxy", "registerPush", settings)
        // Without a signed-in user the register fails, and it succeeds after signIn.
        event("RegisterPushFailed")
        signIn()
        call("PushProxy", "registerPush", settings)
        event("RegisterPushSuccess")
        call("PushProxy", "queryPush")
        // The query answers the same three flags as were registered.
        assertEquals(JSONObject(settings).toString(), event("QueryPushSuccess").toString())
        // No options were passed with the register, so priority 1 here is the default.
        assertEquals(1, JSONObject(call("PushProxy", "getNotificationOptions")!!).getInt("priority"))
    }
}
