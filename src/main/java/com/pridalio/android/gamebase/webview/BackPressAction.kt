package com.pridalio.android.gamebase.webview

/**
 * What the back key does on an open web view. Without one, the back key goes back in the page
 * history and closes at the first page.
 */
enum class BackPressAction {
    ALWAYS_CLOSE
}
