/*
 * Checks that the network manager reports the active network the ConnectivityManager shadow gives
 * at each call, so switching from Wi-Fi to no network is seen at once.
 */
package com.pridalio.android.gamebase.network

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.cynovio.android.CynoVioSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {

    @Test
    fun networkStateIsReadAfreshOnEachCall() {
        val app = RuntimeEnvironment.getApplication()
        CynoVioSdk.initialize(app)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = NetworkManager.getInstance()

        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The type name is set by reflection because newInstance takes none, and typeName is
        // expected to read WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        connectivity.setActiveNetworkInfo(wifi)
        assertTrue(network.isConnected)
        assertEquals(ConnectivityManager.TYPE_WIFI, network.type)
        assertEquals("WIFI", network.typeName)

        // With no active network, isConnected is false, and type and typeName fall back to the NOT
        // constants.
        connectivity.setActiveNetworkInfo(null)
        assertFalse(network.isConnected)
        assertEquals(NetworkManager.TYPE_NOT, network.type)
        assertEquals(NetworkManager.TYPE_NAME_NOT, network.typeName)
    }
}
