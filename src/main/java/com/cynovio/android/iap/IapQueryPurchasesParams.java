/*
 * An immutable one-flag filter for the purchase queries.
 */
package com.cynovio.android.iap;

/** Which purchases to list: those of the current store only, or of every store. */
public class IapQueryPurchasesParams {
    private final boolean queryAllStores;

    private IapQueryPurchasesParams(boolean queryAllStores) {
        this.queryAllStores = queryAllStores;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isQueryAllStores() {
        return queryAllStores;
    }

    public static class Builder {
        /**
         * Defaults to false, so a Builder built without setQueryAllStores asks for the current
         * store's purchases only.
         */
        private boolean queryAllStores;

        public Builder setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        /**
         * Each build makes a new instance, so changing the Builder later leaves earlier params as
         * they were.
         */
        public IapQueryPurchasesParams build() {
            return new IapQueryPurchasesParams(queryAllStores);
        }
    }
}
