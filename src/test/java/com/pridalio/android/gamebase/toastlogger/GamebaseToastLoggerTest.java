/*
 * Checks that the logger sends entries to a local collector, with the project name from its
 * configuration and any user field set beforehand added to each entry. The test starts the
 * collector, initializes the logger against it and registers a listener that records every
 * successful send. It then writes one entry per level plus one report, reads six entries back from
 * the collector in order, and finally waits for the listener to have seen all six.
 */
package com.pridalio.android.gamebase.toastlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.TestCollector;
import com.cynovio.android.logger.filter.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GamebaseToastLoggerTest {

    @Test
    public void logsAtEachLevelAndReportsReachTheCollectorWithTheUserFields() throws Exception {
        PlatformServer server = TestCollector.start();
        // The listener's onSuccess can add while this thread polls the size, so a copy-on-write
        // list lets those reads run without extra locking.
        List<String> sent = new CopyOnWriteArrayList<>();
        try {
            GamebaseToastLogger.initialize(RuntimeEnvironment.getApplication(), new LoggerConfiguration("game-logs", false));
            GamebaseToastLogger.setLoggerListener(new LoggerListener() {
                @Override
                public void onSuccess(LogEntry log) {
                    sent.add(log.getLogMessage());
                }

                @Override
                public void onFilter(LogEntry log, LogFilter filter) {
                }

                @Override
                public void onSave(LogEntry log) {
                }

                @Override
                public void onError(LogEntry log, Exception exception) {
                }
            });
            GamebaseToastLogger.setUserField("server", "asia-1");

            List<LogLevel> levels = List.of(LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL);
            // Five level entries go out, each with the extra field stage, so the collector has to
            // receive them before the report below, which makes six in all.
            for (LogLevel level : levels) GamebaseToastLogger.log(level, "at " + level, Map.of("stage", "7"));
            GamebaseToastLogger.report("checkout", new IllegalStateException("no stock"), Map.of("item", "sword"));

            // TestCollector.logs is asked for exactly six entries, the five level logs and the one
            // report, and the list it returns is read in that order.
            List<JSONObject> logs = TestCollector.logs(server, 6);
            List<String> seen = new ArrayList<>();
            for (JSONObject log : logs) {
                seen.add(log.getString("logLevel") + " " + log.getString("body"));
                assertEquals("game-logs", log.getString("projectName"));
                assertEquals("asia-1", log.getString("server"));
            }
            // The report shows up as ERROR with its name as body, so a report is sent at error
            // level after the five plain entries.
            assertEquals(List.of("DEBUG at DEBUG", "INFO at INFO", "WARN at WARN", "ERROR at ERROR", "FATAL at FATAL", "ERROR checkout"), seen);
            assertEquals("7", logs.get(0).getString("stage"));
            assertEquals("sword", logs.get(5).getString("item"));
            // The report's crash dump has to contain the exception's class and message; its extra
            // field item shows up only on that sixth entry.
            assertTrue(logs.get(5).getString("crashDumpData").contains("IllegalStateException: no stock"));
            // Reaching the collector does not mean every onSuccess callback has run, so this polls
            // up to 100 times 50 ms, about five seconds, before checking the count.
            for (int i = 0; i < 100 && sent.size() < 6; i++) Thread.sleep(50);
            assertEquals(6, sent.size());
        } finally {
            server.shutdown();
        }
    }
}
