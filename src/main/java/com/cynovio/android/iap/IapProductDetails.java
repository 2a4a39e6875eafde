/*
 * Pairs a console product with the store's details for it, filled in through a Builder; only the
 * product, the title and the localized price can be read back.
 */
package com.cynovio.android.iap;

/** A console product as the store sells it: the store's title and price. */
public class IapProductDetails {
    private final IapProduct product;
    private String productId;
    private String productTitle;
    private String productDescription;
    private float price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String localizedPrice;
    private String subscriptionPeriod;
    private String freeTrialPeriod;

    /**
     * Private, so instances are made only through Builder, which supplies the console product up
     * front.
     */
    private IapProductDetails(IapProduct product) {
        this.product = product;
    }

    public IapProduct getProduct() {
        return product;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * Every setter writes straight into the one instance made when the Builder is created, so
     * setters may be called in any order and any left unset stay null or zero.
     */
    public static class Builder {
        private final IapProductDetails details;

        public Builder(IapProduct product) {
            details = new IapProductDetails(product);
        }

        public Builder setProductId(String productId) {
            details.productId = productId;
            return this;
        }

        public Builder setProductTitle(String productTitle) {
            details.productTitle = productTitle;
            return this;
        }

        public Builder setProductDescription(String productDescription) {
            details.productDescription = productDescription;
            return this;
        }

        public Builder setPrice(float price) {
            details.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            details.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            details.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setLocalizedPrice(String localizedPrice) {
            details.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            details.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            details.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * Returns that same instance rather than a copy; setters called on the Builder after build
         * still change the object already returned, and a second build returns it again.
         */
        public IapProductDetails build() {
            return details;
        }
    }
}
