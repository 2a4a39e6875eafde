/*
 * Robolectric tests of the terms flow against a local server that answers launching, auth and
 * terms requests. initialize mirrors the SDK start: it builds GamebaseTerms from saved terms and
 * registers auth and terms as launching listeners, then requests launching info. Tests may sign in
 * as a guest, show the terms, and drive the web page through its URL handler. They then check the
 * callback answers in answers, the saved preferences, and the agreement the server stores under
 * TermsApi.AGREEMENT plus the user id. The controller and auth singletons are shared across tests,
 * so stop releases and clears them.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.pridalio.android.gamebase.AuthCoreModule
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.LaunchingController
import com.pridalio.android.gamebase.TestConnection
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseShowTermsViewResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.webview.WebViewActivity
import org.json.JSONObject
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
import standin.TermsApi
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseTermsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = TermsApi.install(AuthApi.install(LaunchingApi.install(PlatformServer()))).start(0)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Both are process-wide singletons; stop releases them after each test so the next test starts
     * from an empty state.
     */
    private val controller = LaunchingController.getInstance()
    private val auth = AuthCoreModule.getInstance()
    /**
     * Callbacks may add to this list on another thread while the test thread reads it, so it needs
     * a thread-safe list.
     */
    private val answers = CopyOnWriteArrayList<Pair<GamebaseDataContainer?, GamebaseException?>>()

    @Before
    fun start() {
        // Preferences must be ready before the modules read or write the saved terms keys.
        PreferencesUtil.initialize(app)
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build())
        TestConnection.connect(server.url())
    }

    @After
    fun stop() {
        // Idling after the close lets any main-looper work the close posted finish before the
        // modules are released.
        WebViewManager.closeWebView(activity)
        idle()
        auth.release()
        controller.release()
        controller.clear()
        server.shutdown()
    }

    /** As GamebaseCore's initialize: the terms saved so far, then launching. */
    private fun initialize(termsSeq: Int = -1, termsVersion: String? = null, updatePayload: String? = null): GamebaseTerms {
        val terms = GamebaseTerms(GamebaseWebSocket.getInstance(), termsSeq, termsVersion, updatePayload)
        controller.addLaunchingInfoListener(auth)
        controller.addLaunchingInfoListener(terms)
        // Both listeners are registered before launching info is requested, so each of them
        // receives it.
        val info = await<LaunchingInfo> { controller.requestLaunchingInfo(activity, it) }.first
        // A null result means auth initialized without error.
        assertNull(auth.initialize(app, info, controller.initOption, false))
        return terms
    }

    /**
     * The !! fails the test when guest login answers an error instead of a token.
     */
    private fun signIn(): String = await<AuthToken> { auth.login(activity, "guest", null, it) }.first!!.userId

    /**
     * Blocks the test thread for up to 10 seconds without running the main looper, so it suits
     * only calls whose callback does not wait on that looper; awaitMain covers the others.
     */
    private fun <T> await(call: (GamebaseDataCallback<T>) -> Unit): Pair<T?, GamebaseException?> {
        val answer = CompletableFuture<Pair<T?, GamebaseException?>>()
        call(GamebaseDataCallback { data, error -> answer.complete(data to error) })
        return answer.get(10, TimeUnit.SECONDS)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds: the server answers on another thread. */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass first runs the queued main-looper tasks and then checks the condition. It
        // polls every 10 ms and fails once 10 seconds have passed.
        while (idle().let { !condition() }) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    private fun show(terms: GamebaseTerms, configuration: GamebaseTermsConfiguration? = null) =
        terms.showTermsView(activity, configuration, GamebaseDataCallback { data, error -> answers.add(data to error) })

    /** The terms page, once the web view opens it. */
    private fun page(): WebViewActivity {
        var started: Intent? = null
        // nextStartedActivity consumes the started Intent, so each page() call waits for a new
        // launch.
        awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
    }

    private fun agreed(agreement: JSONObject): List<Int> {
        val contents = agreement.getJSONArray("contents")
        // Returns the termsContentSeq of each agreed content, in array order.
        return (0 until contents.length()).map { contents.getJSONObject(it) }.filter { it.getBoolean("agreed") }.map { it.getInt("termsContentSeq") }
    }

    @Test
    fun agreedTermsAnswerAtOnceAndTheKeptAgreementReachesTheServerOnceSignedIn() {
        // This saved agreement covers terms 1 at version "1.0" with contents 11 and 12 agreed.
        // Passing it as the saved payload makes the terms already agreed.
        val kept = GamebaseUpdateTermsConfiguration(1, "1.0", listOf(GamebaseTermsContent(11, true), GamebaseTermsContent(12, true)))
        val terms = initialize(1, "1.0", kept.toJsonString())
        val userId = signIn()

        show(terms)
        // Already agreed terms answer at once with isTermsUIOpened false, and no page is started.
        assertFalse(GamebaseShowTermsViewResult.from(answers.single().first)!!.isTermsUIOpened)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The kept agreement is uploaded after sign-in on another thread, so the test waits until
        // the server holds it.
        awaitMain { server.store.containsKey(TermsApi.AGREEMENT + userId) }
        assertEquals(listOf(11, 12), agreed(server.store[TermsApi.AGREEMENT + userId] as JSONObject))

        // forced, the page opens anyway; closed without agreement, it answers the error
        answers.clear()
        show(terms, GamebaseTermsConfiguration.newBuilder().setForceShow(true).build())
        // Finishing the page without an agree URL is the "closed without agreement" case.
        page().finish()
        awaitMain { answers.isNotEmpty() }
        assertEquals(GamebaseTerms.NOT_AGREED, answers.single().second!!.code)
        assertFalse(terms.isShowingTermsView())
    }

    @Test
    fun termsNotAgreedOpenThePageWhoseAgreementAnswersThePushAgreementAndIsStored() {
        val terms = initialize()
        val userId = signIn()

        show(terms)
        val screen = page()
        assertTrue(terms.isShowingTermsView())
        assertEquals(server.httpUrl() + "terms/page", shadowOf(screen.webView).lastLoadedUrl)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(screen.webView).webViewClient.shouldOverrideUrlLoading(screen.webView, "gamebase://terms/agree?agreed=11&agreed=12&agreed=13&agreed=15"))
        awaitMain { answers.isNotEmpty() }

        val (container, error) = answers.single()
        assertNull(error)
        val result = GamebaseShowTermsViewResult.from(container)!!
        assertTrue(result.isTermsUIOpened)
        val push = result.pushConfiguration
        assertEquals(listOf(true, false, true), listOf(push.pushEnabled, push.adAgreement, push.adAgreementNight))
        assertTrue(screen.isFinishing)
        assertFalse(terms.isShowingTermsView())
        // A completed agreement saves the terms seq and version under these preference keys.
        assertEquals(1, PreferencesUtil.getInt("terms_sequence", -1))
        assertEquals("1.0", PreferencesUtil.getString("terms_version", null))
        assertEquals(listOf(11, 12, 13, 15), agreed(server.store[TermsApi.AGREEMENT + userId] as JSONObject))
    }

    @Test
    fun anAgreementGivenBeforeSignInReachesTheServerAtSignIn() {
        val terms = initialize()
        // Links terms to auth, so an agreement given before sign-in can be sent when sign-in
        // happens.
        auth.setTerms(terms)
        show(terms)
        @Suppress("DEPRECATION")
        page().let { shadowOf(it.webView).webViewClient.shouldOverrideUrlLoading(it.webView, "gamebase://terms/agree?agreed=11&agreed=12") }
        awaitMain { answers.isNotEmpty() }
        // With no user signed in, the server holds no agreement yet.
        assertTrue(server.store.keys.none { it.startsWith(TermsApi.AGREEMENT) })

        val userId = signIn()
        // The test treats the cleared pending payload as the sign-in upload having finished.
        awaitMain { PreferencesUtil.getString("terms_update_payload", null) == null }
        assertEquals(listOf(11, 12), agreed(server.store[TermsApi.AGREEMENT + userId] as JSONObject))
    }

    @Test
    fun updatedTermsAreWhatTheQueryAnswers() {
        val terms = initialize()
        signIn()
        val update = GamebaseUpdateTermsConfiguration(1, "1.0", listOf(GamebaseTermsContent(11, true), GamebaseTermsContent(14, true), GamebaseTermsContent(15, false)))
        // The plain GamebaseCallback is adapted to a data callback so the same await helper can
        // wait on it.
        assertNull(await<Unit> { answer -> terms.updateTerms(update, GamebaseCallback { answer.onCallback(Unit, it) }) }.second)

        val (result, error) = await<GamebaseQueryTermsResult> { terms.queryTerms(it) }
        assertNull(error)
        assertEquals(1, result!!.termsSeq)
        // Content 15 was sent as not agreed, so only 11 and 14 come back agreed.
        assertEquals(listOf(11, 14), result.contents.filter { it.agreed }.map { it.termsContentSeq })
    }
}
