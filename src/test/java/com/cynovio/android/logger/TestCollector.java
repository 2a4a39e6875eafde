package com.cynovio.android.logger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.LogCollectorApi;
import standin.PlatformServer;

/** The log collector stand-in on a free port, with the app's collector URL pointing at it. */
public final class TestCollector {

    private static PlatformServer shared;

    private TestCollector() {
    }

    public static PlatformServer start() throws Exception {
        PlatformServer server = LogCollectorApi.install(new PlatformServer()).start(0);
        pointAt(server.httpUrl());
        return server;
    }

    /**
     * One collector for the tests of the internal report, emptied at each call: its logger is made
     * once in the process and keeps the collector it was made with.
     */
    @SuppressWarnings("unchecked")
    public static synchronized PlatformServer shared() throws Exception {
        if (shared == null) shared = start();
        ((List<JSONObject>) shared.store.get(LogCollectorApi.LOGS)).clear();
        return shared;
    }

    /** Sets the manifest's collector URL, as the app reads it. */
    public static void pointAt(String url) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(LoggerImpl.COLLECTOR_URL_META_DATA, url);
    }

    /** The logs stored, once there are at least that many (10 s at most). */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> logs(PlatformServer server, int count) throws InterruptedException {
        List<JSONObject> logs = (List<JSONObject>) server.store.get(LogCollectorApi.LOGS);
        for (int i = 0; i < 200 && logs.size() < count; i++) Thread.sleep(50);
        return logs;
    }
}
