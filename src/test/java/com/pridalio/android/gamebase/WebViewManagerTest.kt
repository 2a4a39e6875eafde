/*
 * Tests the manager's full-screen and popup web views, its file chooser, and a URI path helper
 * under Robolectric. A full-screen view starts WebViewActivity through an intent; openFullScreen
 * takes that intent from the launcher activity and builds the screen. A popup appears as a
 * GamebasePopupWebView dialog. Every close callback result lands in closes, and because closing
 * answers through the main looper, tests drain it with idle before they check.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.filechooser.getFilePathFromUri
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Close callback results in order: null for a plain close, an exception for an error.
     */
    private val closes = mutableListOf<GamebaseException?>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openFullScreen(url: String, schemes: List<String> = emptyList(), onScheme: GamebaseDataCallback<String>? = null): WebViewActivity? {
        WebViewManager.showWebView(activity, url, null, GamebaseCallback { closes.add(it) }, schemes, onScheme)
        // Returns null when showWebView started no activity, as happens for an empty URL.
        val started = shadowOf(activity).nextStartedActivity ?: return null
        return Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
    }

    @Test
    fun fullScreenLoadsTheUrlHandsListedSchemesOverAndClosesOnce() {
        val schemes = mutableListOf<String?>()
        val screen = openFullScreen("https://example.com/page", listOf("mygame://"), GamebaseDataCallback { url, _ -> schemes.add(url) })!!
        val webView = screen.webView
        assertEquals("https://example.com/page", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "mygame://done?x=1"))
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"))
        assertEquals(listOf<String?>("mygame://done?x=1"), schemes)

        // a second web view while this one is open is refused
        WebViewManager.showWebView(activity, "https://example.com/other", null, GamebaseCallback { closes.add(it) }, null, null)
        idle()
        // The refusal arrives through the looper as the only close result, with code 6913.
        assertEquals(6913, closes.single()!!.code)
        closes.clear()

        // the engine's back key reaches the launcher activity: closeWebView closes the screen
        WebViewManager.closeWebView(activity)
        // closeWebView only finishes the screen; the close callback has not run yet.
        assertTrue(screen.isFinishing)
        assertTrue(closes.isEmpty())
        idle()
        // A second closeWebView and finish on a screen already closing still add a single null
        // close result.
        WebViewManager.closeWebView(activity)
        screen.finish()
        idle()
        assertEquals(listOf<GamebaseException?>(null), closes)
    }

    @Test
    fun emptyUrlIsAnErrorToTheCloseCallback() {
        // An empty URL starts no screen and reports code 6911 through the close callback once the
        // looper runs.
        assertNull(openFullScreen(""))
        idle()
        assertEquals(6911, closes.single()!!.code)
    }

    @Test
    fun popupOpensInItsOwnWindowAndForwardsPagesToItsListener() {
        val seen = mutableListOf<String?>()
        val listener = object : GamebasePopupWebView.WebViewListener() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                seen.add(url)
                return url == "gamebase://dismiss"
            }
        }
        // The popup form takes a configuration, a 300 by 200 size together with the listener, and
        // a back-press action before the callbacks.
        WebViewManager.showWebView(
            activity, "https://example.com/notice?id=1", GamebaseWebViewConfiguration.newBuilder().build(),
            WebViewPopupConfiguration(300, 200, listener), BackPressAction.ALWAYS_CLOSE, { closes.add(it) }, null, null
        )
        val popup = ShadowDialog.getLatestDialog() as GamebasePopupWebView
        assertTrue(popup.isShowing)
        assertEquals("https://example.com/notice?id=1", shadowOf(popup.webView).lastLoadedUrl)
        val density = activity.resources.displayMetrics.density
        // The width is given in dp and scaled by the display density, so 300 at density 2 gives
        // 600 pixels.
        assertEquals((300 * density).toInt(), popup.webView.layoutParams.width)

        @Suppress("DEPRECATION")
        assertTrue(shadowOf(popup.webView).webViewClient.shouldOverrideUrlLoading(popup.webView, "gamebase://dismiss"))
        assertEquals(listOf<String?>("gamebase://dismiss"), seen)

        // closeWebView dismisses the dialog at once, while the close callback waits for the
        // looper.
        WebViewManager.closeWebView(activity)
        assertFalse(popup.isShowing)
        assertTrue(closes.isEmpty())
        idle()
        assertEquals(listOf<GamebaseException?>(null), closes)
    }

    @Test
    fun fileChooserGoesThroughTheMediaUploaderAndItsResultReachesThePage() {
        val screen = openFullScreen("https://example.com/upload")!!
        val webView = screen.webView
        var chosen: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Returning true means the chrome client keeps the ValueCallback and must later deliver a
        // result to it.
        assertTrue(shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, ValueCallback { chosen = it }, params))

        val request = shadowOf(screen).nextStartedActivityForResult
        // The chooser is started for a result with request code 38601, and the accept types are
        // passed as EXTRA_MIME_TYPES.
        assertEquals(38601, request.requestCode)
        assertArrayEquals(arrayOf("image/*"), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val picked = Uri.parse("content://media/external/images/media/7")
        // The picked item comes in ClipData rather than as data, and still reaches the page's
        // callback as a one-element array.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", picked) })
        assertArrayEquals(arrayOf(picked), chosen)
        screen.finish()
        idle()
    }

    @Test
    fun aDownloadsDocumentWithoutANumericIdHasNoPath() {
        val authority = "com.android.providers.downloads.documents"
        // Registers a documents provider for the downloads authority so the URI is treated as a
        // document URI.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().also { it.authority = authority } })
        // The id msf:12 is not numeric, so the helper derives no path and returns null.
        assertNull(getFilePathFromUri(activity, DocumentsContract.buildDocumentUri(authority, "msf:12")))
    }
}
