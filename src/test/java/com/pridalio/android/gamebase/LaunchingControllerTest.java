/*
 * Tests the launching controller on a Robolectric activity against a local PlatformServer with the
 * LaunchingApi routes installed. Before each test, setup sets the configuration, connects the
 * shared web socket and adds a listener that records every info or exception into heard. After
 * each test, the singleton controller is released and cleared and the server shut down.
 * requestLaunchingInfo sets the popup flag, waits for the answer and then drains the main looper,
 * so any popup is already shown when the assertions run.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.language.LanguageByLaunching;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import standin.LaunchingApi;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchingControllerTest {

    /**
     * The controller is a shared singleton; stop calls release and clear on it after every test.
     */
    private final LaunchingController controller = LaunchingController.getInstance();
    /**
     * Records what the listener is told, in order: a LaunchingInfo on success, a GamebaseException
     * on failure.
     */
    private final List<Object> heard = new ArrayList<>();
    private PlatformServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = LaunchingApi.install(new PlatformServer()).start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GG given here is the key the first test reads from getIapIdMap.
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").build());
        TestConnection.connect(server.url());
        controller.addLaunchingInfoListener(new LaunchingUpdateListener() {
            @Override
            public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
                heard.add(launchingInfo);
            }

            @Override
            public void onGetLaunchingFailed(GamebaseException exception) {
                heard.add(exception);
            }
        });
    }

    @After
    public void stop() throws Exception {
        controller.release();
        controller.clear();
        server.shutdown();
    }

    private LaunchingInfo requestLaunchingInfo(boolean popup) throws Exception {
        controller.setLaunchingStatusPopupEnabled(popup);
        CompletableFuture<LaunchingInfo> answer = new CompletableFuture<>();
        controller.requestLaunchingInfo(activity, (info, error) -> {
            if (error != null) answer.completeExceptionally(error); else answer.complete(info);
        });
        try {
            return answer.get(10, TimeUnit.SECONDS);
        } finally {
            // The looper is drained in finally, so a popup posted to the main thread is shown even
            // when the request failed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launchingInfoIsKeptAndToldToTheListeners() throws Exception {
        LaunchingInfo info = requestLaunchingInfo(true);

        assertEquals(200, info.getStatus().getCode());
        assertEquals(List.of(info), heard);
        assertEquals(info.getStatus(), controller.getLaunchingStatus());
        // getHostUrl appends the given path to the server address with ws: swapped for http:.
        assertEquals(server.url().replace("ws:", "http:") + "iap", controller.getHostUrl("iap"));
        assertEquals("ALL", controller.getInitOption());
        assertFalse(controller.isSandbox());
        assertEquals("local-iap-app-key", info.getIapIdMap().get("GG"));
        // Code 200 shows no dialog even with popups enabled, unlike the 303 case below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void statusThatIsNotPlayableShowsThePopupWhenEnabled() throws Exception {
        // Makes the server answer code 303 with this message for later requests.
        server.store.put(LaunchingApi.STATUS, new JSONObject().put("code", 303).put("message", "Under maintenance"));

        // With popups off, a status that isPlayable rejects still shows no dialog.
        LaunchingInfo info = requestLaunchingInfo(false);
        assertFalse(LaunchingStatus.isPlayable(info.getStatus().getCode()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same status with popups on shows a dialog that carries the server's message.
        requestLaunchingInfo(true);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals("Under maintenance", shadowOf(popup).getMessage().toString());
    }

    @Test
    public void serverFailureReachesTheListenersWithTheLanguagesItCarries() throws Exception {
        // The failure body nests default and device languages under launching.app.language, which
        // LanguageByLaunching reads back out of the exception.
        JSONObject body = new JSONObject("{\"launching\":{\"app\":{\"language\":{\"defaultLanguage\":\"ja\",\"deviceLanguage\":\"ko\"}}}}");
        server.route("launching.getLaunching", request -> {
            throw new PlatformServer.Failure(500, "launching failed", body);
        });

        // The future failed, so get wraps the GamebaseException in an ExecutionException whose
        // cause carries ERROR_SERVER.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> requestLaunchingInfo(true));
        assertEquals(LaunchingController.ERROR_SERVER, ((GamebaseException) failure.getCause()).getCode());

        LanguageByLaunching language = LanguageByLaunching.Companion.from((GamebaseException) heard.get(0));
        assertEquals("ja", language.getDefaultLanguage());
        assertEquals("ko", language.getDeviceLanguage());
        // A failed request leaves no launching info kept on the controller.
        assertNull(controller.getLaunchingInfo());
    }

    @Test
    public void launchingStatusIsAskedAgainAndKept() throws Exception {
        // Launching info is loaded first with code 200, then the server's status is changed to
        // 303.
        requestLaunchingInfo(false);
        server.store.put(LaunchingApi.STATUS, new JSONObject().put("code", 303).put("message", "Under maintenance"));

        CompletableFuture<LaunchingStatus> answer = new CompletableFuture<>();
        // The error is ignored; a failed call completes with a null status and so fails the
        // equality check below.
        controller.requestLaunchingStatus((status, error) -> answer.complete(status));

        assertEquals(new LaunchingStatus(303, "Under maintenance"), answer.get(10, TimeUnit.SECONDS));
        // The newly asked status replaces the one kept from the first request.
        assertEquals(303, controller.getLaunchingStatus().getCode());
    }
}
