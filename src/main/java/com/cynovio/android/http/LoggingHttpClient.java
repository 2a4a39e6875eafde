/*
 * Runs the same steps as HttpClient but turns each IOException into one of three checked
 * exceptions by stage: opening or connecting, writing the body, or reading the status and body.
 * Each exception's message is its cause's toString, and the cause is kept.
 */
package com.cynovio.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Runs an {@link HttpRequest} like {@link HttpClient}, telling apart where it failed: connecting,
 * sending the request, or reading the answer.
 */
public final class LoggingHttpClient {

    private LoggingHttpClient() {
    }

    public static <T> T execute(HttpRequest request, Class<T> responseClass)
            throws ConnectionException, TransmissionException, ResponseException {
        HttpURLConnection connection;
        try {
            connection = HttpClient.open(request);
            connection.connect();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
        // Past this point the connection is connected, and the finally block disconnects it
        // whatever the later stages do.
        try {
            try {
                HttpClient.writeBody(connection, request);
            } catch (IOException e) {
                throw new TransmissionException(e);
            }
            try {
                // Reading the status code can throw too, so that failure also counts as a
                // ResponseException; a missing response constructor comes out as
                // IllegalArgumentException instead.
                return HttpClient.newResponse(responseClass, connection.getResponseCode(),
                        connection.getResponseMessage(), HttpClient.readBody(connection));
            } catch (IOException e) {
                throw new ResponseException(e);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class ConnectionException extends Exception {
        ConnectionException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    public static class TransmissionException extends Exception {
        TransmissionException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    public static class ResponseException extends Exception {
        ResponseException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }
}
