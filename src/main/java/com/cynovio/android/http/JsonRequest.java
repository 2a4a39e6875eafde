package com.cynovio.android.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.IntFunction;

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

    /**
     * Sends the request and answers the server's answer,
     * {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}, once its header says it
     * succeeded. A status other than 2xx throws what httpFailure makes of it; a failed header, what
     * serverFailure makes of its code and message. The call blocks.
     */
    public static <E extends Exception> JSONObject answer(String method, String url, JSONObject body, IntFunction<E> httpFailure,
                                                          BiFunction<Integer, String, E> serverFailure) throws E, IOException, JSONException {
        TextHttpResponse response = HttpClient.execute(new JsonRequest(method, url, body), TextHttpResponse.class);
        if (response.getCode() / 100 != 2) {
            throw httpFailure.apply(response.getCode());
        }
        JSONObject answer = new JSONObject(response.getBody());
        JSONObject header = answer.getJSONObject("header");
        if (!header.getBoolean("isSuccessful")) {
            throw serverFailure.apply(header.getInt("resultCode"), header.optString("resultMessage"));
        }
        return answer;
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
