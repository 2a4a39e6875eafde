/*
 * Carries the data attached to one audit record: a product, a purchase, a reservation, a user id,
 * the billing library's raw Purchase, and lists of products, purchases, subscription statuses and
 * product details. Instances come only from builder(), because the constructor is private. The
 * builder writes each setter's value straight into a single AuditInfo, and build() hands back that
 * same object. A field that is never set stays null, so every getter may return null.
 */
package com.cynovio.android.iap.google.audit;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapSubscriptionStatus;

import java.util.List;

public class AuditInfo {
    private IapProduct product;
    private IapPurchase purchase;
    private IapReservation reservation;
    private List<IapProduct> products;
    private String userId;
    private List<IapPurchase> purchases;
    /**
     * Stored as the billing library's own Purchase type, unlike the other purchase fields, which
     * use this project's Iap types.
     */
    private Purchase billingPurchase;
    private List<IapSubscriptionStatus> subscriptionStatuses;
    private List<IapProductDetails> productDetails;

    private AuditInfo() {
    }

    /**
     * Each call starts a fresh, empty AuditInfo, so two builders never share state.
     */
    public static AuditInfoBuilder builder() {
        return new AuditInfoBuilder(new AuditInfo());
    }

    public IapProduct getProduct() {
        return product;
    }

    public IapPurchase getPurchase() {
        return purchase;
    }

    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    public IapReservation getReservation() {
        return reservation;
    }

    public List<IapProduct> getProducts() {
        return products;
    }

    public String getUserId() {
        return userId;
    }

    public Purchase getBillingPurchase() {
        return billingPurchase;
    }

    public List<IapSubscriptionStatus> getSubscriptionStatuses() {
        return subscriptionStatuses;
    }

    public List<IapProductDetails> getProductDetails() {
        return productDetails;
    }

    /**
     * Mutates the AuditInfo it was created with instead of copying it at build(). Setters called
     * after build() therefore change the object already returned, and calling build() twice
     * returns the same instance.
     */
    public static class AuditInfoBuilder {
        private final AuditInfo auditInfo;

        private AuditInfoBuilder(AuditInfo auditInfo) {
            this.auditInfo = auditInfo;
        }

        public AuditInfoBuilder setBillingPurchase(Purchase billingPurchase) {
            auditInfo.billingPurchase = billingPurchase;
            return this;
        }

        public AuditInfoBuilder setProduct(IapProduct product) {
            auditInfo.product = product;
            return this;
        }


        public AuditInfoBuilder setPurchase(IapPurchase purchase) {
            auditInfo.purchase = purchase;
            return this;
        }

        public AuditInfoBuilder setReservation(IapReservation reservation) {
            auditInfo.reservation = reservation;
            return this;
        }

        public AuditInfoBuilder setUserId(String userId) {
            auditInfo.userId = userId;
            return this;
        }

        /**
         * The list is stored by reference, so later changes to the caller's list show through
         * getPurchases(). The other list setters behave the same way.
         */
        public AuditInfoBuilder setPurchases(List<IapPurchase> purchases) {
            auditInfo.purchases = purchases;
            return this;
        }

        public AuditInfo build() {
            return auditInfo;
        }

        public AuditInfoBuilder setSubscriptionStatuses(List<IapSubscriptionStatus> subscriptionStatuses) {
            auditInfo.subscriptionStatuses = subscriptionStatuses;
            return this;
        }

        public AuditInfoBuilder setProducts(List<IapProduct> products) {
            auditInfo.products = products;
            return this;
        }

        public AuditInfoBuilder setProductDetails(List<IapProductDetails> productDetails) {
            auditInfo.productDetails = productDetails;
            return this;
        }
    }
}
