/*
 * Stand-in for the game engine's host (the engine is not rebuilt here). Under Robolectric it starts
 * the platform server stand-in, with every API, at the address the manifest gives; starts the app
 * as Android would (install-time permissions, the manifest's content providers, the launcher
 * activity); makes the engine's calls through Usdk; and does the user's part: the back key on the
 * launcher activity, and leaving the screen started last with RESULT_CANCELED (its result goes to
 * the activity that asked for one). Screens of the program that its calls start are opened as
 * Android would; a library's own screen (such as the sign-in service's) and other apps are only
 * named. The UnityPlayer stand-in records the events the adapters send back.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.adjust.sdk.Adjust;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.quanovex.usdk.sdk.Usdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.AnalyticsApi;
import standin.AuthApi;
import standin.IapApi;
import standin.ImageNoticeApi;
import standin.LaunchingApi;
import standin.LogCollectorApi;
import standin.PlatformServer;
import standin.PushApi;
import standin.TermsApi;

public final class Engine {

    /** A screen that the program started: run here when it is the program's own. */
    public static final class Screen {
        public final ShadowActivity.IntentForResult started;
        public final ActivityController<? extends Activity> controller;

        Screen(ShadowActivity.IntentForResult started, ActivityController<? extends Activity> controller) {
            this.started = started;
            this.controller = controller;
        }
    }

    public final PlatformServer server;
    /** The screens open now, the one started last first. */
    public final Deque<Screen> screens = new ArrayDeque<>();
    private final boolean serverOn;
    private ActivityController<? extends Activity> launcher;
    private int seen = UnityPlayer.messages.size();

    private Engine(boolean serverOn) throws Exception {
        this.serverOn = serverOn;
        Context app = RuntimeEnvironment.getApplication();
        String serverUrls = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(GamebaseSystemInfo.SERVER_URL_META_DATA);
        server = LaunchingApi.install(new PlatformServer());
        IapApi.install(server);
        PushApi.install(server);
        TermsApi.install(server);
        AnalyticsApi.install(server);
        AuthApi.install(server);
        LogCollectorApi.install(server);
        ImageNoticeApi.install(server);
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
    }

    /** Starts the server (unless serverOn is false), the app and its launcher activity. */
    public static Engine start(boolean serverOn) throws Exception {
        Engine engine = new Engine(serverOn);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[engine] launching " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        engine.launcher = Robolectric.buildActivity(main, launch).setup();
        return engine;
    }

    public Activity launcher() {
        return launcher.get();
    }

    /** The engine calls an adapter's method by name: "adapter method [argument]". */
    public String call(String adapter, String method, String argument) {
        String result = Usdk.callMethod(adapter, method, argument);
        System.out.println("[engine] returned " + result);
        return result;
    }

    public void back() {
        launcher.get().onBackPressed();
    }

    /** The user leaves the screen started last: it ends with RESULT_CANCELED. */
    public void cancel() {
        openStartedScreens();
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
    public void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            openStartedScreens();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The next event the adapters send ("UsdkCallBack.Event(argument)"), waiting up to 10 s; null if none. */
    public String next() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; seen >= UnityPlayer.messages.size(); ) {
            if (System.currentTimeMillis() > end) return null;
            settle(0);
        }
        return UnityPlayer.messages.get(seen++);
    }

    public void stop() throws Exception {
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
}
