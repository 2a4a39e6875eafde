package com.cynovio.android.logger.api;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

public class LoggingUrls {

    private static final String PROTOCOL = "https";
    /**
     * Each host is built once, at class load, by StringMerger.mergeStrings from two fragments. The
     * fragment order differs between pairs, so keep each pair exactly as written.
     */
    private static final String PUBLIC_REAL_HOST = StringMerger.mergeStrings("ailgcahcodtatcm", "p-onrs.lu.os.o");
    private static final String PUBLIC_ALPHA_HOST = StringMerger.mergeStrings("apaailgcahcodtatcm", "lh-p-onrs.lu.os.o");
    private static final String PUBLIC_BETA_HOST = StringMerger.mergeStrings("bt-p-onrs.lu.os.o", "eaailgcahcodtatcm");
    private static final String GOVERNMENT_REAL_HOST = StringMerger.mergeStrings("ailgcahgvnnlusriecm", "p-onrs.o-hcodevc.o");
    private static final String GOVERNMENT_ALPHA_HOST = StringMerger.mergeStrings("ailgcahapagvnnlusriecm", "p-onrs.lh-o-hcodevc.o");
    private static final String GOVERNMENT_BETA_HOST = StringMerger.mergeStrings("ailgcahbt-o-hcodevc.o", "p-onrs.eagvnnlusriecm");

    /**
     * @param zone a service zone.
     * @return domain of log submission(Government).
     */
    private static String getGovernmentHost(ServiceZone zone) {
        // Zones are compared by identity. A null zone or any other zone throws
        // IllegalArgumentException.
        if (ServiceZone.REAL == zone) {
            return GOVERNMENT_REAL_HOST;
        } else if (ServiceZone.ALPHA == zone) {
            return GOVERNMENT_ALPHA_HOST;
        } else if (ServiceZone.BETA == zone) {
            return GOVERNMENT_BETA_HOST;
        }

        throw new IllegalArgumentException("Invalid service zone [" + zone + "].");
    }

    /**
     * @param apiVersion an API version.
     * @return API path.
     */
    private static String getPath(ApiVersion apiVersion) {
        // The enum constant name is used as is, so a constant named V2 gives "/V2/log".
        return String.format("/%s/log", apiVersion.name());
    }

    /**
     * @param environment a cloud environment.
     * @param zone        a service zone.
     * @return domain of log submission.
     */
    private static String getHost(String environment, ServiceZone zone) {
        // This is a switch on a String: a null environment throws NullPointerException, and
        // matching is case-sensitive, so "public" is rejected.
        switch (environment) {
            case "PUBLIC":
                return getPublicHost(zone);
            case "GOVERNMENT":
                return getGovernmentHost(zone);
            default:
                throw new IllegalArgumentException("Invalid cloud environment [" + environment + "].");
        }
    }

    /**
     * An entry point for Logging API URL
     *
     * @param cloudEnvironment a cloud environment.
     * @param zone             a service zone.
     * @param apiVersion       an API version.
     * @return A request URL for logging.
     * @throws MalformedURLException a malformed URL string.
     */
    public static URL getUrl(String cloudEnvironment, ServiceZone zone, ApiVersion apiVersion) throws MalformedURLException {
        // Always uses https with the default port. The host depends on both the environment and
        // the zone.
        return new URL(PROTOCOL, getHost(cloudEnvironment, zone), getPath(apiVersion));
    }

    /**
     * An entry point for Logging API URL
     *
     * @param baseUrl A base URL for logging.
     * @param apiVersion an API version.
     * @return A request URL for logging.
     * @throws MalformedURLException a malformed URL string.
     */
    public static URL getUrl(String baseUrl, ApiVersion apiVersion) throws MalformedURLException {
        // A malformed base string throws MalformedURLException before the path is resolved.
        return getUrl(new URL(baseUrl), apiVersion);
    }

    /**
     * An entry point for Logging API URL
     *
     * @param baseUrl A base URL for logging.
     * @param apiVersion an API version.
     * @return A request URL for logging.
     * @throws MalformedURLException a malformed URL string.
     */
    public static URL getUrl(URL baseUrl, ApiVersion apiVersion) throws MalformedURLException {
        return new URL(baseUrl, getPath(apiVersion));
    }

    /**
     * @param zone a service zone.
     * @return domain of log submission(Public).
     */
    private static String getPublicHost(ServiceZone zone) {
        if (ServiceZone.REAL == zone) {
            return PUBLIC_REAL_HOST;
        } else if (ServiceZone.ALPHA == zone) {
            return PUBLIC_ALPHA_HOST;
        } else if (ServiceZone.BETA == zone) {
            return PUBLIC_BETA_HOST;
        }

        throw new IllegalArgumentException("Invalid service zone [" + zone + "].");
    }
}
