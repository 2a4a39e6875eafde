/*
 * Tests the GamebaseSystemInfo singleton. Initializing it with a context reads the server URLs
 * from the manifest. A configuration sets the app id and the store code. Listeners hear each store
 * code change until they are all removed.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseSystemInfoTest {

    @Test
    public void serverUrlsComeFromTheManifestOnceThereIsAContext() {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        Context app = RuntimeEnvironment.getApplication();

        systemInfo.initialize(app, new GamebaseLanguage());

        // The test app's manifest yields exactly one websocket URL.
        assertEquals(List.of("ws://localhost:18450/"), systemInfo.getServerUrlList());
    }

    @Test
    public void storeCodeComesFromTheConfigurationAndTheListenersHearEachChange() {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        List<String> heard = new ArrayList<>();
        // The listener records the store code at each change: setConfiguration reports "GG" and
        // setStoreCode reports "ONESTORE"; once the listeners are removed, "GALAXY" is not heard.
        systemInfo.addOnSystemInfoListener(info -> heard.add(info.getStoreCode()));

        systemInfo.setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build());
        systemInfo.setStoreCode("ONESTORE");
        systemInfo.removeAllOnSystemInfoListener();
        systemInfo.setStoreCode("GALAXY");

        assertEquals(List.of("GG", "ONESTORE"), heard);
        assertEquals("app", systemInfo.getAppId());
        // The check passes if the country code matches the device's, or if a non-empty USIM
        // country exists; which of the two sources wins is not checked here.
        assertTrue(systemInfo.getCountryCode().equals(systemInfo.getCountryCodeOfDevice()) || !systemInfo.getCountryCodeOfUSIM().isEmpty());
    }
}
