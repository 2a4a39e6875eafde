/*
 * Describes the settings fetch made by SettingsApi: a GET to a ready-built URL, with no body, no
 * extra headers, and read and connect timeouts of 5000 each. Only the URL varies between
 * instances; every other getter returns a constant.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.HttpRequest;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsRequest implements HttpRequest {

    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    private final URL url;

    /**
     * 생성자
     */
    SettingsRequest(URL url) {
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBody() {
        return null;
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
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethod() {
        return "GET";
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
            // Only the URL is rendered. On a JSON failure the stack trace is printed and Object's
            // default form is returned.
            return new JSONObject()
                    .putOpt("url", url)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
