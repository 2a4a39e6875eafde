/*
 * Stand-in for the game engine's side of a run (the engine is a host and is not rebuilt here).
 * Under Robolectric it starts the platform server stand-in at the address the manifest gives, the
 * application and the launcher activity from the manifest, then makes the engine's calls read from the file named by -Dengine.calls: one call a line, as
 * "adapter method [argument]" ('#' starts a comment). It prints each returned value; the
 * UnityPlayer stand-in prints each event the adapters send back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.quanovex.usdk.sdk.Usdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.IapApi;
import standin.LaunchingApi;
import standin.PlatformServer;
import standin.PushApi;
import standin.TermsApi;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class EngineRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        String serverUrls = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(GamebaseSystemInfo.SERVER_URL_META_DATA);
        PlatformServer server = LaunchingApi.install(new PlatformServer()).start(URI.create(serverUrls.split(",")[0]).getPort());
        IapApi.install(server);
        PushApi.install(server);
        TermsApi.install(server);
        System.out.println("[engine] platform server stand-in at " + server.url());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[engine] launching " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(main, launch).setup();
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("engine.calls", "engine-calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] call = line.split("\\s+", 3);
            System.out.println("[engine] call " + line);
            String result = Usdk.callMethod(call[0], call[1], call.length > 2 ? call[2] : null);
            System.out.println("[engine] returned " + result);
            settle();
        }
        activity.pause().stop().destroy();
        server.shutdown();
    }

    /** Lets the main looper run the posted work and what arrives from other threads for a while. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("engine.settleMs", 1500);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
