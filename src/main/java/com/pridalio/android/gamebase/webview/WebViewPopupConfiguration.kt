package com.pridalio.android.gamebase.webview

/**
 * A web view shown as a popup window over the activity instead of full screen: its size in dp and
 * the listener that follows its pages.
 */
class WebViewPopupConfiguration(
    val widthDp: Int,
    val heightDp: Int,
    val listener: GamebasePopupWebView.WebViewListener? = null
)
