/*
 * Stand-in for the game engine's side of a run (the engine is a host and is not rebuilt here).
 * Under Robolectric it starts the platform server stand-in at the address the manifest gives, the
 * application and the launcher activity from the manifest, then makes the engine's calls read from the file named by -Dengine.calls: one call a line, as
 * "adapter method [argument]" ('#' starts a comment). It prints each returned value; the
 * UnityPlayer stand-in prints each event the adapters send back. Two lines do the user's part:
 * "back" presses the back key on the launcher activity, and "cancel" closes the screen started
 * last with RESULT_CANCELED (its result goes to the activity that asked for one). Screens of the
 * program that its calls start are opened as Android would; a library's own screen (such as the
 * sign-in service's) and other apps are only named. -Dengine.server=off runs with no stand-in.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.adjust.sdk.Adjust;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.quanovex.usdk.sdk.Usdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.AnalyticsApi;
import standin.AuthApi;
import standin.IapApi;
import standin.ImageNoticeApi;
import standin.LaunchingApi;
import standin.LogCollectorApi;
import standin.PlatformServer;
import standin.PushApi;
import standin.TermsApi;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineRun {

    /** A screen that the program started: run here when it is the program's own. */
    private static final class Screen {
        final ShadowActivity.IntentForResult started;
        final ActivityController<? extends Activity> controller;

        Screen(ShadowActivity.IntentForResult started, ActivityController<? extends Activity> controller) {
            this.started = started;
            this.controller = controller;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();
    private ActivityController<? extends Activity> launcher;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        String serverUrls = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(GamebaseSystemInfo.SERVER_URL_META_DATA);
        PlatformServer server = LaunchingApi.install(new PlatformServer());
        IapApi.install(server);
        PushApi.install(server);
        TermsApi.install(server);
        AnalyticsApi.install(server);
        AuthApi.install(server);
        LogCollectorApi.install(server);
        ImageNoticeApi.install(server);
        boolean serverOn = !"off".equals(System.getProperty("engine.server"));
        if (serverOn) {
            server.start(URI.create(serverUrls.split(",")[0]).getPort());
            System.out.println("[engine] platform server stand-in at " + server.url());
        }
        // Android grants the manifest's install-time permissions (INTERNET and the network state);
        // Adjust then stays in its offline mode, since this machine reaches no outside server.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Adjust.setOfflineMode(true);
        // Android creates the manifest's content providers when the app's process starts.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[engine] launching " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        launcher = Robolectric.buildActivity(main, launch).setup();
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("engine.calls", "engine-calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] call = line.split("\\s+", 3);
            System.out.println("[engine] call " + line);
            if (line.equals("back")) {
                launcher.get().onBackPressed();
            } else if (line.equals("cancel")) {
                cancelLastScreen();
            } else {
                String result = Usdk.callMethod(call[0], call[1], call.length > 2 ? call[2] : null);
                System.out.println("[engine] returned " + result);
            }
            settle();
        }
        launcher.pause().stop().destroy();
        if (serverOn) server.shutdown();
    }

    /** Opens the screens started since the last look, and forgets those that have finished. */
    private void openStartedScreens() {
        Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(launcher.get()).getNextStartedActivityForResult()) != null; ) {
            started.push(next);
        }
        while (shadowOf(launcher.get()).getNextStartedActivity() != null) {
            // the same starts, already taken above
        }
        for (ShadowActivity.IntentForResult next : started) {
            String name = next.intent.getComponent() == null ? next.intent.toString() : next.intent.getComponent().getClassName();
            ActivityController<? extends Activity> controller = null;
            if (next.intent.getComponent() != null && isProgramScreen(name)) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
                    controller = Robolectric.buildActivity(screen, next.intent).setup();
                    System.out.println("[engine] screen opened: " + name);
                } catch (ClassNotFoundException e) {
                    System.out.println("[engine] screen not found: " + name);
                }
            } else {
                System.out.println("[engine] screen started (not run here): " + name);
            }
            screens.push(new Screen(next, controller));
        }
        screens.removeIf(screen -> {
            if (screen.controller == null || !screen.controller.get().isFinishing()) return false;
            screen.controller.pause().stop().destroy();
            System.out.println("[engine] screen closed: " + screen.controller.get().getClass().getName());
            return true;
        });
    }

    private static boolean isProgramScreen(String className) {
        return className.startsWith("com.pridalio.") || className.startsWith("com.quanovex.");
    }

    /** The user leaves the screen started last: it ends with RESULT_CANCELED. */
    private void cancelLastScreen() {
        Screen screen = screens.poll();
        if (screen == null) {
            System.out.println("[engine] no screen to cancel");
            return;
        }
        if (screen.controller != null) {
            screen.controller.get().setResult(Activity.RESULT_CANCELED);
            screen.controller.get().finish();
            screen.controller.pause().stop().destroy();
        }
        System.out.println("[engine] screen canceled: " + screen.started.intent.getComponent());
        if (screen.started.requestCode >= 0) {
            shadowOf(launcher.get()).receiveResult(screen.started.intent, Activity.RESULT_CANCELED, null);
        }
    }

    /** Lets the main looper run the posted work and what arrives from other threads for a while. */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("engine.settleMs", 1500);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            openStartedScreens();
            Thread.sleep(20);
        }
    }
}
