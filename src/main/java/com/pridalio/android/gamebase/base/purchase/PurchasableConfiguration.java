package com.pridalio.android.gamebase.base.purchase;

/** Options of a purchase query: whether the purchases of every store are wanted (off by default). */
public class PurchasableConfiguration {
    private final boolean allStores;

    private PurchasableConfiguration(boolean allStores) {
        this.allStores = allStores;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isAllStores() {
        return allStores;
    }

    public static class Builder {
        private boolean allStores;

        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        public PurchasableConfiguration build() {
            return new PurchasableConfiguration(allStores);
        }
    }
}
