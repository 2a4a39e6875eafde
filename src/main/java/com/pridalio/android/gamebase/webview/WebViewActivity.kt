/*
 * Takes the pending WebViewManager session in onCreate, unless it carries a popup configuration,
 * and lays out an optional 48 dp bar above a WebView that loads the session's URL. URL loads are
 * handed to the session. A file-chooser request creates a camera or media uploader, which then
 * receives the activity and permission results forwarded from here. The chooser's callback is kept
 * until the upload listener clears it. finish() is where the session is let go: it clears the
 * field so a second call returns early, dismisses any uploader and calls ended(null) on the
 * session.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebViewManager
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleToast
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader

/**
 * The full-screen web view of [WebViewManager]: a title bar with back and close buttons as the
 * configuration sets them, over the page. Its file chooser goes through the uploaders.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : Activity() {

    /**
     * Handed to each uploader when it is made; the activity's implementation drops its stored
     * filePathCallback when told an upload finished.
     */
    interface UploadListener {
        fun onUploadFinished()
    }

    interface PermissionErrorListener {
        /** [permission] is the permission or the device feature that is missing. */
        fun onPermissionError(permission: String)
    }

    /**
     * Null until onCreate accepts a session, and null again once finish has run; finish uses it as
     * a once-only flag.
     */
    private var session: WebViewManager.Session? = null
    /**
     * lateinit because onCreate may finish before creating it; onDestroy checks isInitialized for
     * that case.
     */
    internal lateinit var webView: WebView
        private set
    private var uploader: FileUploader? = null
    /**
     * The WebView's callback for the chooser in progress, passed to the uploader with each
     * activity result and cleared by onUploadFinished.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closed before it came up, or started by nothing that waits for it.
        val session = WebViewManager.session?.takeIf { it.popupConfiguration == null } ?: run {
            finish()
            return
        }
        this.session = session
        // The session is stored before closeScreen is set, so a close arriving any time after this
        // line finds a session for finish to end.
        session.closeScreen = ::finish

        webView = WebView(this)
        // The SuppressLint on the class covers the warning for turning JavaScript on here.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true tells the WebView the session has taken the URL and it must not load
            // it; false lets the page navigate as usual.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = session.handleScheme(url)
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Returning true from showFileChooser means the callback is kept here and must be
            // answered later, through the uploader.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean = showFileChooser(filePathCallback, fileChooserParams)
        }

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        if (session.configuration.isNavigationBarVisible) {
            root.addView(createNavigationBar(session.configuration), MATCH_PARENT, dp(48))
        }
        // Height 0 with weight 1 gives the WebView all the height left under the bar, or the full
        // screen when there is no bar.
        root.addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        setContentView(root)
        webView.loadUrl(session.url)
    }

    private fun createNavigationBar(configuration: GamebaseWebViewConfiguration): LinearLayout {
        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(configuration.navigationBarColor)
        if (configuration.isBackButtonVisible) {
            // The bar's back button acts like the back key.
            bar.addView(createButton("Back") { goBackOrClose() })
        }
        val title = TextView(this)
        title.text = configuration.title
        title.setTextColor(Color.WHITE)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.gravity = Gravity.CENTER
        title.setSingleLine()
        // Width 0 and weight 1 let the title fill the space between the buttons; setSingleLine
        // keeps a long title on one line inside the 48 dp bar.
        bar.addView(title, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        bar.addView(createButton("Close") { finish() })
        return bar
    }

    private fun createButton(word: String, onClick: () -> Unit) = Button(this).apply {
        text = word
        isAllCaps = false
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.TRANSPARENT)
        setOnClickListener { onClick() }
    }

    /**
     * toInt rounds toward zero: 48 dp at density 1.5 gives 72.0, so 72 px, while 13 dp at 1.5
     * gives 19.5, so 19 px.
     */
    private fun dp(value: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private fun goBackOrClose() {
        // Goes back in the page history unless the session's back action is ALWAYS_CLOSE or there
        // is no history. A null session, after finish, also goes back when it can.
        if (session?.backPressAction != BackPressAction.ALWAYS_CLOSE && webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    private fun showFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // The callback is kept for onActivityResult; a new chooser replaces both the callback and
        // the uploader.
        this.filePathCallback = filePathCallback
        // A capture request from the page picks the camera uploader, and anything else the media
        // uploader.
        val uploader = if (fileChooserParams?.isCaptureEnabled == true) {
            // The same object serves as both the upload listener and the permission error
            // listener.
            CameraCaptureUploader(this, uploadListener, uploadListener)
        } else {
            MediaUploader(this, uploadListener, uploadListener)
        }
        this.uploader = uploader
        uploader.upload(this, filePathCallback, fileChooserParams)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is forwarded to the current uploader with the stored callback; if no chooser
        // was ever opened, uploader is null and nothing happens.
        uploader?.onActivityResult(requestCode, resultCode, data, filePathCallback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        uploader?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /** A class cannot implement interfaces nested in itself, so the listeners are this object. */
    private val uploadListener = object : UploadListener, PermissionErrorListener {
        override fun onUploadFinished() {
            // Once it is dropped, later activity results reach the uploader with a null callback.
            filePathCallback = null
        }

        override fun onPermissionError(permission: String) {
            Logger.w(TAG, "file chooser: $permission is not available")
            SimpleToast.showToast(this@WebViewActivity, "Not available: $permission", Toast.LENGTH_SHORT)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBackOrClose()
    }

    /** Every way out (buttons, back key, [WebViewManager.closeWebView]) ends here. */
    override fun finish() {
        // super.finish runs first; when session is already null, the return below makes a repeat
        // call, such as a button followed by closeScreen, do nothing more.
        super.finish()
        val session = session ?: return
        this.session = null
        // The uploader is given the application context, since this activity is finishing.
        uploader?.onDismiss(applicationContext)
        session.ended(null)
    }

    override fun onDestroy() {
        // Guarded because onCreate finishes early, before creating the WebView, when no fitting
        // session is there.
        if (this::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "WebViewActivity"
    }
}
