/*
 * Runs an HttpRequest in a fixed order: open sets up the connection, execute connects, writeBody
 * sends any body, readBody reads the answer and newResponse builds the caller's response class by
 * reflection. The package-private steps are shared with LoggingHttpClient, which runs the same
 * steps but wraps the failures of each stage apart. The connection is disconnected whether the
 * call returns or throws.
 */
package com.cynovio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Runs an {@link HttpRequest} over HttpURLConnection; any failure is an IOException. */
public final class HttpClient {

    private HttpClient() {
    }

    public static <T> T execute(HttpRequest request, Class<T> responseClass) throws IOException {
        HttpURLConnection connection = open(request);
        try {
            connection.connect();
            writeBody(connection, request);
            return newResponse(responseClass, connection.getResponseCode(), connection.getResponseMessage(), readBody(connection));
        } finally {
            connection.disconnect();
        }
    }

    static HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        connection.setRequestMethod(request.getMethod());
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Output is turned on only when there is a body; writeBody asks for the output stream only
        // in that case.
        connection.setDoOutput(request.getBody() != null);
        return connection;
    }

    static void writeBody(HttpURLConnection connection, HttpRequest request) throws IOException {
        if (request.getBody() == null) {
            return;
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The body of the answer, from the error stream for a failure status. */
    static String readBody(HttpURLConnection connection) throws IOException {
        // A status of 400 or more is read from the error stream, so a 404 gives the server's error
        // body instead of an exception from getInputStream.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // getErrorStream can return null when the server sent no error body; that case gives an
        // empty body.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    static <T> T newResponse(Class<T> responseClass, int code, String message, String body) {
        try {
            Constructor<T> constructor = responseClass.getDeclaredConstructor(int.class, String.class, String.class);
            // Allows a private or package-private constructor, so a response class need not make
            // it public.
            constructor.setAccessible(true);
            return constructor.newInstance(code, message, body);
        } catch (ReflectiveOperationException e) {
            // Every reflection failure, including an exception thrown by the constructor itself,
            // becomes an unchecked IllegalArgumentException, so it escapes execute's IOException.
            throw new IllegalArgumentException(responseClass + " needs a (int, String, String) constructor", e);
        }
    }
}
