package com.cynovio.android.logger.api;

import com.cynovio.android.util.Json;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logging request class used for logging processing.
 */
public class LoggingRequest {

    private final URL url;
    /**
     * This is the builder's own list, not a copy, so data added through the builder after build()
     * also shows up in this request.
     */
    private final List<Map<String, Object>> data;

    /**
     * Instantiates a new {@link LoggingRequest}.
     *
     * @param url  URL of logging endpoint.
     * @param data Log data list.
     */
    private LoggingRequest(URL url, List<Map<String, Object>> data) {
        this.url = url;
        this.data = data;
    }

    /**
     * Builder for preparing {@link LoggingRequest}
     *
     * @param url URL string.
     * @return {@link Builder}
     * @throws MalformedURLException a malformed URL string.
     */
    public static Builder of(String url) throws MalformedURLException {
        return new Builder(url);
    }

    /**
     * Builder for preparing {@link LoggingRequest}
     *
     * @param url URL.
     * @return new {@link Builder}
     */
    public static Builder of(URL url) {
        return new Builder(url);
    }

    /**
     * Return log data.
     *
     * @return log data.
     */
    List<Map<String, Object>> getData() {
        return data;
    }

    /**
     * Return logging url.
     *
     * @return logging URL.
     */
    URL getUrl() {
        return url;
    }

    /**
     * Return the Logging request in string format.
     *
     * @return a string representation of {@link LoggingRequest}.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("data", new Json(data).toJsonArray())
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to the default Object string when building the JSON fails.
        return super.toString();
    }

    /**
     * Builder that creates a {@link LoggingRequest}.
     */
    public static class Builder {

        private final URL url;
        /**
         * Starts empty and is never reassigned; build() rejects it while it is still empty.
         */
        private final List<Map<String, Object>> data = new ArrayList<>();

        private Builder(String url) throws MalformedURLException {
            // A malformed string throws MalformedURLException here, so of(String) fails before any
            // builder exists.
            this(new URL(url));
        }

        private Builder(URL url) {
            this.url = url;
        }

        /**
         * Add all the log data to the request
         *
         * @param data the log data.
         * @return {@link Builder}
         */
        public Builder addAllData(List<? extends Map<String, Object>> data) {
            // Entries are added as given; a null entry is not filtered out.
            this.data.addAll(data);
            return this;
        }

        /**
         * Add a log data to the request
         *
         * @param data the log data.
         * @return {@link Builder}
         */
        public Builder addData(Map<String, Object> data) {
            this.data.add(data);
            return this;
        }

        /**
         * Return {@link LoggingRequest}.
         *
         * @return new {@link LoggingRequest}
         */
        public LoggingRequest build() {
            Validate.notNull(url, "URL cannot be null.");
            Validate.notNull(data, "Data cannot be null.");

            // A request must carry at least one log entry, so build() with no added data throws.
            if (data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }

            // The builder's list is handed over directly.
            return new LoggingRequest(url, data);
        }
    }
}
