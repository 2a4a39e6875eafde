package com.cynovio.android.logger.api;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides URL for Settings API.
 */
public class SettingsUrls {

    /**
     * These values already include the scheme, because buildUrl uses them directly as the start of
     * the URL. Each one is built by StringMerger from two fragments; keep each pair exactly as
     * written.
     */
    private static final String PUBLIC_REAL_HOST = StringMerger.mergeStrings("hts/stiglgcahcodtatcm", "tp:/etn-onrs.lu.os.o");
    private static final String PUBLIC_ALPHA_HOST = StringMerger.mergeStrings("hts/apastiglgcahcodtatcm", "tp:/lh-etn-onrs.lu.os.o");
    private static final String PUBLIC_BETA_HOST = StringMerger.mergeStrings("hts/bt-etn-onrs.lu.os.o", "tp:/eastiglgcahcodtatcm");

    /**
     * An entry point for Settings API URL
     *
     * @param serviceZone a service zone.
     * @param appKey      an Application Key.
     * @param apiVersion an API version.
     * @return a request URL for getting settings.
     * @throws MalformedURLException a malformed URL string.
     */
    public static URL getUrl(ApiVersion apiVersion, ServiceZone serviceZone, String appKey) throws MalformedURLException {
        // Only the public hosts exist here. Any zone other than ALPHA or BETA, including null,
        // falls through to the real host instead of throwing.
        if (ServiceZone.ALPHA == serviceZone) {
            return buildUrl(PUBLIC_ALPHA_HOST, apiVersion, appKey);
        } else if (ServiceZone.BETA == serviceZone) {
            return buildUrl(PUBLIC_BETA_HOST, apiVersion, appKey);
        } else {
            return buildUrl(PUBLIC_REAL_HOST, apiVersion, appKey);
        }
    }

    /**
     * Make an URL using a host, api version and app key.
     *
     * @param host       A settings base URL.
     * @param apiVersion an API version.
     * @param appKey     an Application Key.
     * @return a request URL for getting settings.
     * @throws MalformedURLException a malformed URL string.
     */
    private static URL buildUrl(String host, ApiVersion apiVersion, String appKey) throws MalformedURLException {
        // Produces "<host>/V2/<appKey>/logsconf" for a constant named V2. The appKey is inserted
        // as given, and a null key becomes the text "null".
        String urlString = String.format("%s/%s/%s/logsconf", host, apiVersion.name(), appKey);
        return new URL(urlString);
    }
}
