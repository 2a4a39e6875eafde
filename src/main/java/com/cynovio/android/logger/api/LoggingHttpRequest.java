/*
 * Turns a LoggingRequest into a JSON POST for the HTTP client. The constructor serializes all
 * records at once into a JSON array string, so bad data fails before any connection is made. After
 * that the getters return fixed values plus the request's URL. Each record map becomes one flat
 * JSON object, and nested maps under underscore keys are merged into it.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoggingHttpRequest implements HttpRequest {

    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    private final URL url;
    private final String body;

    /**
     * 생성자
     */
    LoggingHttpRequest(LoggingRequest loggingRequest) throws JSONException {
        this.url = loggingRequest.getUrl();
        // Building the body here lets LoggingClient.send catch the JSONException as a developer
        // error.
        this.body = buildBody(loggingRequest.getData());
    }

    private static String replaceSpaces(String value) {
        return value.replace(' ', '_');
    }

    private String buildBody(List<Map<String, Object>> logs) throws JSONException {
        JSONArray array = new JSONArray();

        for (Map<String, Object> item : logs) {
            JSONObject jsonObject = buildJsonObject(item);
            array.put(jsonObject);
        }

        return array.toString();
    }

    private JSONObject buildJsonObject(Map<String, Object> item) throws JSONException {
        JSONObject partObject = new JSONObject();
        List<Map<?, ?>> propertiesList = new ArrayList<>();

        for (String key : item.keySet()) {
            Object value = item.get(key);

            // The underscore test uses the untrimmed key, and the length check keeps an empty key
            // from throwing. A Map under any other key, or a non-Map under an underscore key,
            // stays an ordinary field. The underscore key itself never reaches the output.
            if (value instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
                // If the request is a Map(JSONObject) type and the key starts with an underscore,
                // extract and store the properties separately for later processing.
                propertiesList.add((Map<?, ?>) value);
            } else {
                // Example: " user id " becomes "user_id".
                partObject.put(replaceSpaces(key.trim()), value);
            }
        }

        // All parameters requested for logging
        for (Map<?, ?> properties : propertiesList) {
            // Extract all parameters starting with an underscore and add them as individual fields to the "Part" data object
            for (Object k : properties.keySet()) {
                String key = replaceSpaces(k.toString().trim());

                // If a key with the same name exists, change the key to "reserved_original_key_name"
                if (partObject.has(key)) {
                    // Plain fields are all written first, so they always win a name clash.
                    // Example: {"user id": 7, "_ext": {"user_id": 3, "os": "x"}} gives {"user_id":
                    // 7, "reserved_user_id": 3, "os": "x"}. The prefix is added only once; if
                    // reserved_user_id already exists, put replaces its value.
                    key = "reserved_" + key;
                }

                partObject.put(key, properties.get(k));
            }
        }

        return partObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBody() {
        return body;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        return headers;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethod() {
        return "POST";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getUrl() {
        return url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONArray(body))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
