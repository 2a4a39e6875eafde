/*
 * Follows the customer-service address from before launching to an open page. Before any launching
 * answer, requestContactURL fails with INVALID_URL. Once the contact module has heard the
 * launching answer and a guest is signed in, the URL points under the server's contact path and
 * carries the user, app and user name. showContact opens a WebViewActivity, and a second call
 * while that page is open fails at once. A back press closes the page, and its callback gets a
 * null error.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AuthApi
import standin.LaunchingApi
import standin.PlatformServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseContactTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fields start when JUnit creates the test instance, and a new instance is made for each test,
     * so each test gets its own server, which stop() shuts down.
     */
    private val server = AuthApi.install(LaunchingApi.install(PlatformServer())).start(0)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val controller = LaunchingController.getInstance()
    private val auth = AuthCoreModule.getInstance()
    private val closes = mutableListOf<GamebaseException?>()

    @After
    fun stop() {
        // The page is closed and the looper idled before the singletons are released, so
        // WebViewManager has no open page left over for the next test.
        WebViewManager.closeWebView(activity)
        shadowOf(Looper.getMainLooper()).idle()
        auth.release()
        controller.release()
        controller.clear()
        server.shutdown()
    }

    private fun <T> await(call: (GamebaseDataCallback<T>) -> Unit): Pair<T?, GamebaseException?> {
        val answer = CompletableFuture<Pair<T?, GamebaseException?>>()
        call(GamebaseDataCallback { data, error -> answer.complete(data to error) })
        return answer.get(10, TimeUnit.SECONDS)
    }

    /**
     * Bridges the two-argument contact callback into await's GamebaseDataCallback.
     */
    private fun requestContactURL(contact: GamebaseContact, configuration: ContactConfiguration) =
        await<String> { answer -> contact.requestContactURL(configuration) { url, error -> answer.onCallback(url, error) } }

    @Test
    fun contactPageCarriesTheUserAndOpensOnceAtATimeAndItsCloseAnswersSuccess() {
        PreferencesUtil.initialize(app)
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build())
        TestConnection.connect(server.url())
        val contact = GamebaseContact(GamebaseWebSocket.getInstance())
        val configuration = ContactConfiguration.newBuilder().setAdditionalURL("faq").setUserName("Kim").build()
        // before launching there is no customer-service address
        assertEquals(GamebaseContact.INVALID_URL, requestContactURL(contact, configuration).second!!.code)

        controller.addLaunchingInfoListener(auth)
        // The contact module is registered next to auth because its address arrives with the
        // launching answer.
        controller.addLaunchingInfoListener(contact)
        val info = await<LaunchingInfo> { controller.requestLaunchingInfo(activity, it) }.first
        // A null return means initialization succeeded; false is passed here, where
        // AuthCoreModuleTest passes true.
        assertNull(auth.initialize(app, info, controller.initOption, false))
        val userId = await<AuthToken> { auth.login(activity, "guest", null, it) }.first!!.userId

        val url = requestContactURL(contact, configuration).first!!
        val uri = Uri.parse(url)
        // Cutting at '?' compares the path alone, so "…/contact/faq?userId=…" becomes
        // server.httpUrl() + "contact/faq".
        assertEquals(server.httpUrl() + "contact/faq", url.substringBefore('?'))
        assertEquals(listOf(userId, "app", "Kim"), listOf("userId", "appId", "userName").map { uri.getQueryParameter(it) })

        contact.showContact(activity, configuration) { closes.add(it) }
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(url, shadowOf(screen.webView).lastLoadedUrl)
        // This second call comes while the first page is still open, so after idling, closes holds
        // only the second call's error, 6913; the first callback has not fired yet.
        contact.showContact(activity, configuration) { closes.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6913, closes.single()!!.code)

        closes.clear()
        // The back press closes the page and answers the first showContact callback with null.
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<GamebaseException?>(null), closes)
    }
}
