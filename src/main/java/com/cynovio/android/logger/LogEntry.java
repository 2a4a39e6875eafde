package com.cynovio.android.logger;

import com.cynovio.android.util.Json;
import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log class to be sent to the Logger server.
 */
public class LogEntry {

    /**
     * Represents a log with basic information.
     */
    private final Map<String, Object> data;
    /**
     * Represents a user field.
     */
    private Map<String, Object> userFields;

    /**
     * LogEntry Constructor.
     *
     * @param log LogEntry.
     */
    protected LogEntry(LogEntry log) {
        // Shallow copy: the maps are new, but the values inside them are shared with the source
        // entry.
        data = new HashMap<>(log.data);

        // userFields stays null when the source has none, matching the lazy creation in
        // setUserField.
        if (log.userFields != null) {
            userFields = new HashMap<>(log.userFields);
        }
    }

    /**
     * LogEntry Constructor.
     *
     * @param logType      Log type.
     * @param level        Log level.
     * @param logMessage   Log message.
     * @param transactionId  Log transaction id.
     * @param userFields   User field.
     */
    protected LogEntry(String logType, LogLevel level, String logMessage, String transactionId, Map<String, Object> userFields) {
        data = new HashMap<>();

        // These literal keys equal LogData's key constants ("logType", "logLevel", "body",
        // "createTime", "transactionID"). Keep both in step.
        data.put("logType", logType);
        data.put("logLevel", level.name());
        data.put("body", logMessage);
        // Stored as a boxed Long in epoch milliseconds; getCreateTime casts it back to Long.
        data.put("createTime", System.currentTimeMillis());
        data.put("transactionID", transactionId);

        // Kept by reference, not copied, and may be null.
        this.userFields = userFields;
    }

    /**
     * Returns the {@link Builder} instance for create {@link LogEntry} object.
     *
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns data of LogEntry.
     *
     * @return LogEntry data.
     */
    public Map<String, Object> getAllData() {
        // Returns the live map, not a copy, so changes made through it show up in this entry.
        return data;
    }

    /**
     * Returns time when log is generated.
     *
     * @return log generation time.
     */
    public long getCreateTime() {
        // Present for every entry made by the constructors here, since both set or copy
        // "createTime".
        return (Long) data.get("createTime");
    }

    /**
     * Returns data of log data field.
     *
     * @return data of log data field.
     */
    public Object getData(String key) {
        return data.get(key);
    }

    /**
     * Returns log level.
     *
     * @return log level.
     */
    public LogLevel getLogLevel() {
        // Throws if "logLevel" was replaced through setData with something that is not a LogLevel
        // name.
        return LogLevel.valueOf((String) data.get("logLevel"));
    }

    /**
     * Returns body of log.
     *
     * @return body of log.
     */
    public String getLogMessage() {
        return (String) data.get("body");
    }

    /**
     * Returns type of log.
     *
     * @return type of log.
     */
    public String getLogType() {
        return (String) data.get("logType");
    }

    /**
     * Returns transaction id of log.
     *
     * @return transaction id of log.
     */
    public String getTransactionId() {
        return (String) data.get("transactionID");
    }

    /**
     * Returns user fields of log.
     *
     * @param key Key of user fields to query.
     * @return user fields of log.
     */
    public Object getUserField(String key) {
        // A null key returns null here instead of being passed to the map.
        return userFields != null && key != null ? userFields.get(key) : null;
    }

    /**
     * Returns data of user fields.
     *
     * @return log data of user fields
     */
    public Map<String, Object> getUserFields() {
        // Returns the live map, which is null when no user field was ever set.
        return userFields;
    }

    /**
     * Modifies data of log data field.
     *
     * @param key  key of data to modify
     * @param data value of data to modify
     */
    public void setData(String key, Object data) {
        this.data.put(key, data);
    }


    /**
     * Adds data of user fields.
     *
     * @param key  key of log data
     * @param field value of log data
     */
    public void setUserField(String key, Object field) {
        // Null keys and null values are ignored. The map is created only on the first accepted
        // field.
        if (key != null && field != null) {
            if (userFields == null) {
                userFields = new HashMap<>();
            }

            userFields.put(key, field);
        }
    }

    /**
     * Adds data of user fields.
     *
     * @param userFields data of user fields
     */
    public void setUserFields(Map<String, Object> userFields) {
        // Merges into the existing fields, overwriting keys already present. A null or empty map
        // changes nothing.
        if (userFields != null && !userFields.isEmpty()) {
            if (this.userFields == null) {
                this.userFields = new HashMap<>();
            }
            this.userFields.putAll(userFields);
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject userFieldsJson = null;
            if (userFields != null) {
                Json json = new Json(userFields);
                userFieldsJson = json.toJsonObject();
            }

            // putOpt leaves "userFields" out entirely when it is null. toString(2) indents with
            // two spaces.
            return new JSONObject(data)
                    .putOpt("userFields", userFieldsJson)
                    .toString(2);
        } catch (JSONException e) {
            // On a JSON failure, the Object default text is returned instead of throwing.
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * Log builder class.
     */
    public static final class Builder {

        /**
         * Log type.
         */
        private String logType = "NORMAL";
        /**
         * Log level.
         */
        private LogLevel logLevel = LogLevel.NONE;
        /**
         * Log message.
         */
        private String logMessage = "";
        /**
         * User field.
         */
        private Map<String, Object> userFields = null;
        /**
         * Log transaction id
         */
        private String transactionId = UUID.randomUUID().toString();

        /**
         * Builder constructor.
         */
        private Builder() {
        }

        /**
         * Creates {@link LogEntry} object with information set from builder.
         *
         * @return {@link LogEntry} instance.
         */
        public LogEntry build() {
            // The setters never assign null or empty values. Starting from the defaults, these
            // checks therefore pass: type "NORMAL", level NONE, message "", and a random UUID
            // drawn when the builder was created.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(transactionId, "Log transaction id cannot be null or empty.");
            // The entry gets its own copy of the user fields, so fields added to this builder
            // after build() do not appear in entries already built.
            return new LogEntry(logType, logLevel, logMessage, transactionId,
                    userFields != null ? new HashMap<>(userFields) : null);
        }

        /**
         * Sets log level.
         * If log level is null, it does not change log level, which is NONE by default.
         *
         * @param logLevel Log level.
         * @return This builder instance.
         */
        public Builder setLogLevel(LogLevel logLevel) {
            // A null level keeps the current value, which is NONE unless set before.
            if (logLevel != null) {
                this.logLevel = logLevel;
            }
            return this;
        }

        /**
         * Sets log message.
         * If log message is null, it does not change log message.
         *
         * @param logMessage Log message.
         * @return This builder instance.
         */
        public Builder setLogMessage(String logMessage) {
            if (logMessage != null) {
                this.logMessage = logMessage;
            }
            return this;
        }

        /**
         * Sets log type.
         * If the string of the set log type is null or empty, it does not change the log type, and configures
         * the set log type as default.
         *
         * @param logType Log type.
         * @return This builder instance.
         */
        public Builder setLogType(String logType) {
            // A null or empty type leaves the current one, "NORMAL" by default.
            if (logType != null && !logType.isEmpty()) {
                this.logType = logType;
            }
            return this;
        }

        /**
         * Sets transaction id.
         * If transaction id string is null or empty, it does not change log transaction id.
         *
         * @param transactionId Log transaction id.
         * @return This builder instance.
         */
        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.transactionId = transactionId;
            }
            return this;
        }
        /**
         * Adds a pair of key and value to user fields.
         * New key-value pair will be added if the key does not exist, and replace values if the key is
         * existing.
         * If key or value is null, it will not be added key-value pair.
         *
         * @param key   data key
         * @param value data value
         * @return This builder instance.
         */
        public Builder setUserField(String key, Object value) {
            // Null keys or values are skipped, so the map is created only when a pair is actually
            // stored.
            if (key != null && value != null) {
                if (userFields == null) {
                    userFields = new HashMap<>();
                }

                userFields.put(key, value);
            }
            return this;
        }

        /**
         * Adds a pair of key and value to custom field.
         * New key-value pair will be added if the key does not exist, and replace values if the key is
         * existing. If userFields is null or empty, it will not be added key-value pair.
         *
         * @param userFields map of user fields
         * @return This builder instance.
         */
        public Builder setUserFields(Map<String, Object> userFields) {
            if (userFields != null && !userFields.isEmpty()) {
                if (this.userFields == null) {
                    this.userFields = new HashMap<>();
                }
                this.userFields.putAll(userFields);
            }

            return this;
        }
    }
}
