/*
 * Keeps the creation time of each distinct combination of type, level and body that it lets
 * through, and drops a log whose combination is still held. On every call it first purges held
 * entries at least the expiry older than the incoming log's creation time.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Drops a log equal in type, level and body to one let through less than the expiry time ago. */
public class DuplicateLogFilter implements LogFilter {

    private final long expiredTimeMillis;
    private final Map<String, Long> lastSeen = new HashMap<>();

    public DuplicateLogFilter(long expiredTimeMillis) {
        this.expiredTimeMillis = expiredTimeMillis;
    }

    @Override
    public synchronized boolean filter(LogData log) {
        long now = log.getCreateTime();
        for (Iterator<Long> times = lastSeen.values().iterator(); times.hasNext(); ) {
            if (now - times.next() >= expiredTimeMillis) times.remove();
        }
        String key = log.getLogType() + "|" + log.getLogLevel() + "|" + log.getBody();
        // A dropped duplicate does not refresh the stored time. With an expiry of 1000, logs
        // created at 0, 600 and 1100 are kept, dropped and kept: at 1100 the entry from 0 has aged
        // 1100 and is purged.
        if (lastSeen.containsKey(key)) {
            return true;
        }
        lastSeen.put(key, now);
        return false;
    }

    @Override
    public String toString() {
        return "DuplicateLogFilter(" + expiredTimeMillis + " ms)";
    }
}
