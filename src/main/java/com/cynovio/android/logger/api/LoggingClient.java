/*
 * Sends one batch of log records to the logging server and turns each outcome into either a
 * LoggingResponse or a LoggingException. send wraps the request in a LoggingHttpRequest, runs it
 * through LoggingHttpClient, accepts only 2xx codes and returns the parsed response. Each failure
 * kind gets its own LoggingResult code, so callers check getCode() rather than catch several
 * exception types.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.http.LoggingHttpClient;

import java.util.Locale;

import org.json.JSONException;

class LoggingClient implements LoggingService {

    private static final String TAG = "LoggingClient";

    private LoggingHttpResponse execute(LoggingHttpRequest httpRequest) throws LoggingHttpClient.ConnectionException, LoggingHttpClient.TransmissionException, LoggingHttpClient.ResponseException {
        return LoggingHttpClient.execute(httpRequest, LoggingHttpResponse.class);
    }

    /**
     * Half-open range: 200 and 299 pass, 300 fails. A 404 with message "Not Found" becomes a
     * RESULT_FAILURE exception reading "Not Found (404)".
     */
    private static boolean isSuccessful(HttpResponse response) {
        int code = response.getCode();
        return code >= 200 && code < 300;
    }

    @Override
    public LoggingResponse send(LoggingRequest request) throws LoggingException {
        try {
            // Build the request with LoggingRequest.
            LoggingHttpRequest httpRequest = new LoggingHttpRequest(request);
            // The message, including the request's JSON rendering, is built even when ApiLog is
            // disabled; only the printing is skipped.
            ApiLog.d(TAG, "Logging request: " + httpRequest);

            // Executes the request.
            LoggingHttpResponse httpResponse = execute(httpRequest);
            ApiLog.d(TAG, "Logging response: " + httpResponse);

            // Check response status.
            if (!isSuccessful(httpResponse)) {
                throw new LoggingException(LoggingResult.RESULT_FAILURE, String.format(Locale.getDefault(), "%s (%d)", httpResponse.getMessage(), httpResponse.getCode()));
            }

            return httpResponse.getResponse();
        } catch (JSONException e) {
            // Raised when the LoggingHttpRequest constructor cannot build the JSON body, and
            // reported as RESULT_DEVELOPER_ERROR (9) rather than as a network error.
            throw new LoggingException(LoggingResult.RESULT_DEVELOPER_ERROR, e.getMessage(), e);
        } catch (LoggingHttpClient.ConnectionException e) {
            throw new LoggingException(LoggingResult.RESULT_NETWORK_CONNECTION_ERROR, e.getMessage(), e);
        } catch (LoggingHttpClient.TransmissionException e) {
            throw new LoggingException(LoggingResult.RESULT_NETWORK_TRANSMISSION_ERROR, e.getMessage(), e);
        } catch (LoggingHttpClient.ResponseException e) {
            throw new LoggingException(LoggingResult.RESULT_NETWORK_RESPONSE_ERROR, e.getMessage(), e);
        }
    }
}
