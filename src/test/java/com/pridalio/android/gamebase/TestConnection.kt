/*
 * Initializes the shared web socket with one server URL and blocks up to ten seconds until connect
 * reports, failing the test if initialize or connect returns an error.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Connects the SDK's web socket to a platform server stand-in, as initialize does. */
object TestConnection {
    @JvmStatic
    fun connect(url: String) {
        val webSocket = GamebaseWebSocket.getInstance()
        assertNull(webSocket.initialize(RuntimeEnvironment.getApplication(), listOf(url)))
        val connected = CompletableFuture<GamebaseException?>()
        webSocket.connect { _, error -> connected.complete(error) }
        assertNull(connected.get(10, TimeUnit.SECONDS))
    }
}
