package com.cynovio.android.logger.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logging result class that represents the data set of the logging result sent to the server.
 */
public class LoggingResult {

    /**
     * The code representing the operation result after log delivery is successful.
     */
    public static final int RESULT_OK = 0;

    /**
     * An unknown error occurs when logging.
     */
    public static final int RESULT_FAILURE = 1;

    /**
     * Cannot connect to the Logging Gateway server when logging.
     */
    public static final int RESULT_NETWORK_CONNECTION_ERROR = 2;

    /**
     * The logging request fails when logging.
     */
    public static final int RESULT_NETWORK_TRANSMISSION_ERROR = 3;

    /**
     * The logging response result is not a success when logging.
     */
    public static final int RESULT_NETWORK_RESPONSE_ERROR = 4;

    /**
     * The logging result is a developer error.
     */
    public static final int RESULT_DEVELOPER_ERROR = 9;

    /**
     * Zero means success and any other value means failure; isSuccess() looks only at this field.
     */
    private final int code;
    private final String message;
    /**
     * May be null: the two-argument constructor passes null, and getStringExtra() checks for that.
     */
    private final Map<String, Object> extras;

    LoggingResult(int code, String message) {
        this(code, message, null);
    }

    LoggingResult(int code, String message, Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    /**
     * Returns the result code of the log send operation.
     *
     * @return result code (0 is success, any other value is failure).
     */
    public int getCode() {
        return code;
    }

    /**
     * Get additional data for returning logging result.
     *
     * @return additional data.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Returns the result message of the log transmission operation.
     *
     * @return result message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Return additional data for string type.
     *
     * @param key a key.
     * @return additional data (String).
     */
    public String getStringExtra(String key) {
        if (extras == null) {
            return null;
        }

        // Returns null both when the key is absent and when the value is not a String; a number
        // stored under the key is not converted.
        Object value = extras.get(key);
        if (value instanceof String) {
            return (String) value;
        }

        return null;
    }

    /**
     * Check if the operation is a failure.
     *
     * @return <code>true</code> if the request fails, otherwise <code>false</code>.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Checks if the operation is successful.
     *
     * @return <code>true</code> if the request succeeds, otherwise <code>false</code>.
     */
    public boolean isSuccess() {
        return code == RESULT_OK;
    }

    /**
     * Return the log sending result in string format.
     *
     * @return a string representation of {@link LoggingResult}.
     */
    @Override
    public String toString() {
        try {
            // putOpt skips null values, so a null message or null extras leaves the key out
            // instead of writing JSON null. Output is indented by 2.
            return new JSONObject()
                    .put("code", code)
                    .putOpt("message", message)
                    .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to the default Object string when building the JSON fails.
        return super.toString();
    }
}
