/*
 * Immutable settings for the IAP service, made only through Builder. Before copying, build checks
 * that the context, app key, store code, server URL and purchases listener are set. The service
 * zone defaults to REAL and is not checked. IapApiClient builds its base URL from the server URL
 * and app key, and adds the store code to its requests.
 */
package com.cynovio.android.iap;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

/** What a service needs: the app key and store, the IAP server's address and who hears purchases. */
public class IapConfiguration {
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;
    private final String serverUrl;
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    private IapConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        serviceZone = builder.serviceZone;
        serverUrl = builder.serverUrl;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /** The IAP server's base URL. */
    public String getServerUrl() {
        return serverUrl;
    }

    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * REAL unless set; build does not reject a null zone.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private String serverUrl;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        /**
         * Package-private, so code outside this package gets a builder only through newBuilder.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setPurchasesUpdatedListener(IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public IapConfiguration build() {
            // The context is checked only here, not in newBuilder, so a null context fails at
            // build time.
            Validate.notNull(context, "Context cannot be null.");
            // These checks reject an empty string as well as null.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            // The URL is not parsed here; a malformed one first fails in IapApiClient calls, where
            // the MalformedURLException is an IOException and so is reported as NETWORK_ERROR.
            Validate.notNullOrEmpty(serverUrl, "Server URL cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            // The checks run in order, so the first missing field is the one reported.
            return new IapConfiguration(this);
        }
    }
}
