/*
 * Carries one purchase request from the game to the service, built through a Builder that gathers
 * the product id, the extras and the payload.
 */
package com.cynovio.android.iap;

import java.util.HashMap;
import java.util.Map;

/** What to buy: the console's product id, extra values for the server and the game's payload. */
public class IapPurchaseFlowParams {
    private final String productId;
    private final Map<String, String> extras;
    private final String developerPayload;

    private IapPurchaseFlowParams(Builder builder) {
        productId = builder.productId;
        // The builder's map is taken as is, not copied, so the built params and the Builder share
        // it.
        extras = builder.extras;
        developerPayload = builder.developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the live map; changes made through it, or through later putExtra calls on the same
     * Builder, show up here.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private String productId;
        private final Map<String, String> extras = new HashMap<>();
        private String developerPayload;

        /**
         * Not checked; an unset id stays null in the built params.
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /** A null value is left out. */
        public Builder putExtra(String key, String value) {
            if (value != null) extras.put(key, value);
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public IapPurchaseFlowParams build() {
            return new IapPurchaseFlowParams(this);
        }
    }
}
