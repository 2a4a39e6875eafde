package com.cynovio.android.http;

import java.net.URL;
import java.util.Map;

/** One HTTP request for {@link HttpClient} or {@link LoggingHttpClient}. */
public interface HttpRequest {

    URL getUrl();

    String getMethod();

    /** Null for no headers beyond the client's own. */
    Map<String, String> getHeaders();

    /** Null for no body. */
    String getBody();

    int getConnectTimeout();

    int getReadTimeout();
}
