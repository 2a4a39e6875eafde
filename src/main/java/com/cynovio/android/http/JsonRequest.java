package com.cynovio.android.http;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/** A request to one of the cloud servers: a JSON body when there is one, the answer read as text. */
public final class JsonRequest implements HttpRequest {

    private static final int TIMEOUT_MILLIS = 10_000;

    private final String method;
    private final URL url;
    private final JSONObject body;

    public JsonRequest(String method, String url, JSONObject body) throws MalformedURLException {
        this.method = method;
        this.url = new URL(url);
        this.body = body;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getHeaders() {
        return body == null ? null : Collections.singletonMap("Content-Type", "application/json; charset=UTF-8");
    }

    @Override
    public String getBody() {
        return body == null ? null : body.toString();
    }

    @Override
    public int getConnectTimeout() {
        return TIMEOUT_MILLIS;
    }

    @Override
    public int getReadTimeout() {
        return TIMEOUT_MILLIS;
    }
}
