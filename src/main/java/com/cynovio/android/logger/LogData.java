/*
 * Holds one log record as a string-keyed map whose put and putAll pass every value through
 * sanitize before storing it. Typed getters and setters read and write fixed key constants. Enum
 * fields are stored by their name and turned back with valueOf. A missing time reads as 0.
 */
package com.cynovio.android.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogData extends HashMap<String, Object> {

    static final String PROJECT_NAME = "projectName";
    static final String PROJECT_VERSION = "projectVersion";
    static final String LOG_VERSION = "logVersion";
    static final String LOG_TYPE = "logType";
    static final String LOG_SOURCE = "logSource";
    static final String LOG_LEVEL = "logLevel";
    static final String BODY = "body";
    static final String SEND_TIME = "sendTime";
    static final String CREATE_TIME = "createTime";
    static final String BULK_INDEX = "lncBulkIndex";
    static final String TRANSACTION_ID = "transactionID";

    private static final long serialVersionUID = 3721944969307887185L;

    public LogData() {
        super();
    }

    public LogData(Map<String, Object> map) {
        super();
        // Through putAll, so the copied values are sanitized as well.
        putAll(map);
    }

    // Numbers and strings are kept as they are, maps under keys starting with '_' are
    // sanitized recursively, and every other value is stored as its string form.
    private Object sanitize(String key, Object value) {
        // A null is stored as a null value, so the key is present but typed getters return null.
        if (value == null) {
            return null;
        }

        if (value instanceof Serializable) {
            if (value instanceof Number || value instanceof String) {
                return value;
            } else if (value instanceof Map) {
                // A map stored under "_extra" as {"a":1, "b":null, 5:"x"} becomes {"a":1}.
                // Non-string keys and nested nulls are dropped. The same map under "extra" is
                // stored as its toString text.
                if (key != null && key.length() > 0 && key.charAt(0) == '_') {
                    Map<String, Object> sanitizedMap = new HashMap<>();
                    Map<?, ?> origMap = (Map<?, ?>) value;
                    for (Object origKey : origMap.keySet()) {
                        if (origKey instanceof String) {
                            String nestedKey = (String) origKey;
                            Object nestedValue = sanitize(nestedKey, origMap.get(origKey));
                            if (nestedValue != null) {
                                sanitizedMap.put(nestedKey, nestedValue);
                            }
                        }
                    }
                    return sanitizedMap;
                }
            }
        }
        return value.toString();
    }

    public long getCreateTime() {
        // Any Number reads as its long value, whether setCreateTime or put stored it. An absent key
        // reads as 0.
        Number value = (Number) get(CREATE_TIME);
        if (value == null) {
            return 0;
        }

        return value.longValue();
    }

    public void setCreateTime(long createTime) {
        // The long is boxed to a Long, which sanitize keeps as a Number.
        put(CREATE_TIME, createTime);
    }

    public void setLogVersion(ApiVersion version) {
        put(LOG_VERSION, version.name());
    }

    public void setLogLevel(LogLevel level) {
        put(LOG_LEVEL, level.name());
    }

    public void setBody(String log) {
        put(BODY, log);
    }

    public LogLevel getLogLevel() {
        String value = (String) get(LOG_LEVEL);

        if (value == null || value.isEmpty()) {
            return null;
        }
        // A stored string that names no LogLevel constant makes valueOf throw
        // IllegalArgumentException.
        return LogLevel.valueOf(value);
    }

    @Override
    public Object put(String key, Object value) {
        // Every store through put, including the typed setters, goes through sanitize, so callers
        // get back the sanitized form, not the object they passed.
        return super.put(key, sanitize(key, value));
    }

    void setSendTime(long sendTime) {
        put(SEND_TIME, sendTime);
    }

    public void setLogSource(String logSource) {
        put(LOG_SOURCE, logSource);
    }

    public String getBody() {
        return (String) get(BODY);
    }

    public void setLogType(String logType) {
        put(LOG_TYPE, logType);
    }

    public String getLogSource() {
        return (String) get(LOG_SOURCE);
    }

    public void setProjectName(String projectName) {
        put(PROJECT_NAME, projectName);
    }

    public String getLogType() {
        return (String) get(LOG_TYPE);
    }

    public void setProjectVersion(String projectVersion) {
        put(PROJECT_VERSION, projectVersion);
    }

    public ApiVersion getLogVersion() {
        String value = (String) get(LOG_VERSION);

        if (value == null || value.isEmpty()) {
            return null;
        }

        return ApiVersion.valueOf(value);
    }

    public void setTransactionId(String transactionId) {
        put(TRANSACTION_ID, transactionId);
    }

    public String getProjectName() {
        return (String) get(PROJECT_NAME);
    }

    public String getProjectVersion() {
        return (String) get(PROJECT_VERSION);
    }

    public long getSendTime() {
        Object value = get(SEND_TIME);

        // Unlike getCreateTime, a value that is not a Number reads as 0 here instead of failing
        // the cast.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else {
            return 0L;
        }
    }

    public String getTransactionId() {
        return (String) get(TRANSACTION_ID);
    }

    @Override
    public void putAll(Map<? extends String, ?> map) {
        // Delegates each entry to put so bulk copies are sanitized the same way as single puts.
        for (String key : map.keySet()) {
            put(key, map.get(key));
        }
    }

}
