/*
 * Drives CynoVioLoggerCore against a local collector from TestCollector, or against a closed port.
 * Each test checks what reaches the collector and the order of listener events, which the listener
 * records as short strings. Sending happens off the test thread, so the tests poll: logs() and
 * awaitHeard wait up to 10 s each. The tests cover the settings' level filter, a failed send, and
 * a crash becoming a FATAL log that is still passed on to the prior default handler.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.filter.LogFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LogCollectorApi;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CynoVioLoggerCoreTest {

    /**
     * A CopyOnWriteArrayList, because listener calls arrive from other threads while the test
     * reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private PlatformServer server;

    @After
    public void stop() throws Exception {
        // Only tests that started a collector have one to shut down; the offline test leaves it
        // null.
        if (server != null) server.shutdown();
    }

    private CynoVioLoggerCore newCore(String appKey, boolean crashReporter) {
        CynoVioLoggerCore core = new CynoVioLoggerCore(RuntimeEnvironment.getApplication(), appKey, ServiceZone.REAL, crashReporter);
        core.setLoggerListener(new CynoVioLoggerListener() {
            @Override
            public void onSuccess(LogEntry log) {
                heard.add("sent " + log.getLogLevel());
            }

            @Override
            public void onFilter(LogEntry log, LogFilter filter) {
                heard.add("filtered " + log.getLogLevel());
            }

            @Override
            public void onSave(LogEntry log) {
                heard.add("saved " + log.getLogLevel());
            }

            @Override
            public void onError(LogEntry log, Exception exception) {
                // The cast expects every reported error to be a LoggingException, whose code ends
                // the recorded string, as in "failed INFO" followed by the connection error code.
                heard.add("failed " + log.getLogLevel() + " " + ((LoggingException) exception).getCode());
            }
        });
        return core;
    }

    private void log(CynoVioLoggerCore core, LogLevel... levels) {
        for (LogLevel level : levels) core.log(LogEntry.newBuilder().setLogLevel(level).setLogMessage("at " + level).build());
    }

    private void awaitHeard(int count) throws InterruptedException {
        // Up to 200 sleeps of 50 ms, 10 s in all, returning early once count events are in; any
        // shortfall shows up in the assertions.
        for (int i = 0; i < 200 && heard.size() < count; i++) Thread.sleep(50);
    }

    @Test
    public void levelFilterFromTheSettingsDropsLowerLogs() throws Exception {
        server = TestCollector.start();
        ((JSONObject) server.store.get(LogCollectorApi.SETTINGS)).getJSONObject("filter")
                .put("logLevelFilter", new JSONObject().put("enable", true).put("logLevel", "WARN"));
        // The settings are changed before the core is created, so the WARN filter is what the core
        // gets.
        CynoVioLoggerCore core = newCore("filtered-app", false);

        log(core, LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR);

        List<JSONObject> logs = TestCollector.logs(server, 2);
        // Six events are expected: two filtered, then two saved and two sent, for the four logs.
        awaitHeard(6);
        assertEquals(2, logs.size());
        assertEquals("WARN", logs.get(0).getString("logLevel"));
        assertEquals("ERROR", logs.get(1).getString("logLevel"));
        // The exact list also fixes the order: both filters come before any save, and both saves
        // come before both sends.
        assertEquals(List.of("filtered DEBUG", "filtered INFO", "saved WARN", "saved ERROR", "sent WARN", "sent ERROR"), heard);
    }

    @Test
    public void listenerHearsTheFailedBatchWhenTheCollectorIsDown() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket frees it again, leaving a port
        // with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestCollector.pointAt("http://127.0.0.1:" + closedPort + "/");
        CynoVioLoggerCore core = newCore("offline-app", false);

        log(core, LogLevel.INFO, LogLevel.ERROR);

        awaitHeard(4);
        int connectionError = LoggingResult.RESULT_NETWORK_CONNECTION_ERROR;
        // Both logs are saved first, then each is reported failed with the network connection
        // error code; nothing is sent.
        assertEquals(List.of("saved INFO", "saved ERROR", "failed INFO " + connectionError, "failed ERROR " + connectionError), heard);
    }

    @Test
    public void uncaughtExceptionBecomesAFatalCrashLogAndThePreviousHandlerStillRuns() throws Exception {
        server = TestCollector.start();
        // The current default handler is kept and restored in finally, so later tests are not
        // affected.
        Thread.UncaughtExceptionHandler prior = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> previousHandler = new ArrayList<>();
        // This handler plays whatever was installed before the core; the test expects the core to
        // pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previousHandler.add(throwable));
        try {
            CynoVioLoggerCore core = newCore("crash-app", true);
            core.setUserField("build", "qa");
            core.setCrashDataAdapter(() -> Map.of("scene", "battle"));

            IllegalStateException crash = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join, with a 10 s limit, waits for the thread to die, which includes running its
            // uncaught-exception handler chain.
            thread.join(10_000);

            // The crash log has left before the previous handler runs.
            assertEquals(List.of(crash), previousHandler);
            // The crash log carries the crash-data adapter's scene and the user field build beside
            // the crash fields; crashDumpData holds a stack trace naming this test class, where
            // the throwing lambda lives.
            JSONObject log = TestCollector.logs(server, 1).get(0);
            assertEquals("FATAL", log.getString("logLevel"));
            assertEquals("CRASH", log.getString("logType"));
            assertEquals("java.lang.IllegalStateException: boom", log.getString("body"));
            assertEquals("android-java", log.getString("crashStyle"));
            assertTrue(log.getString("crashDumpData").contains("CynoVioLoggerCoreTest"));
            assertEquals("battle", log.getString("scene"));
            assertEquals("qa", log.getString("build"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(prior);
        }
    }
}
