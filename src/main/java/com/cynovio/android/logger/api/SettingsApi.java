package com.cynovio.android.logger.api;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

/**
 * Settings API.
 */
public class SettingsApi {

    private static final String TAG = "SettingsApi";

    private static SettingsResponse execute(SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsResponse.class);
    }

    /**
     * Gets the logging settings with the specified service zone and app key.
     * <p>
     * This method should be called in background thread.
     *
     * @param serviceZone a service zone.
     * @param appKey      An app key.
     * @param apiVersion an API version.
     * @return logging settings.
     * @throws SettingsException an exception related to error from getting logging settings.
     */
    public static SettingsResult getSettings(ApiVersion apiVersion, ServiceZone serviceZone, String appKey) throws SettingsException {
        try {
            // MalformedURLException is wrapped so that callers handle only SettingsException.
            return getSettings(SettingsUrls.getUrl(apiVersion, serviceZone, appKey));
        } catch (MalformedURLException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    /**
     * Gets the logging settings with the specified URL.
     * <p>
     * This method should be called in background thread.
     *
     * @param url a request URL for getting settings.
     * @return logging settings.
     * @throws SettingsException an exception related to error from getting logging settings.
     */
    public static SettingsResult getSettings(URL url) throws SettingsException {
        // The thread check runs before any request is built, so a call from the UI thread never
        // reaches the network.
        Validate.runningNotOnUiThread(SettingsApi.class.getCanonicalName() + "#call() method should be called from the worker thread");

        try {
            // Make a request with the settings URL.
            SettingsRequest request = new SettingsRequest(url);
            SettingsLog.d(TAG, "Settings request: " + request);

            // Executes the request.
            SettingsResponse response = execute(request);
            SettingsLog.d(TAG, "Settings response: " + response);

            // Check response status.
            if (!response.isSuccessful()) {
                // A non-successful response becomes a SettingsException whose message looks like
                // "message (code)".
                throw new SettingsException(String.format(Locale.getDefault(), "%s (%d)", response.getMessage(), response.getCode()));
            }

            return response.getResult();
        } catch (IOException | JSONException e) {
            throw new SettingsException(e.toString(), e);
        }
    }
}
