package com.cynovio.android.iap;

import android.app.Activity;

import java.util.List;

/**
 * The in-app purchase service of one store. Purchases are reserved on the IAP server, paid in the
 * store and checked by the server. Every listener is called on the UI thread.
 */
public interface IapService {

    /** Hears each purchase's outcome, whoever started it. */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<IapPurchaseResult> purchaseResults);
    }

    interface SetupListener {
        void onSetupFinished(IapResult result);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(IapResult result, List<IapPurchase> purchases);
    }

    interface ProductDetailsResponseListener {
        /** The console's products, and those the store sells with the store's details. */
        void onProductDetailsResponse(IapResult result, List<IapProductDetails> productDetails, List<IapProduct> products);
    }

    interface SubscriptionStatusResponseListener {
        void onSubscriptionStatusResponse(IapResult result, List<IapSubscriptionStatus> statuses);
    }

    /** The user the purchases are made for; purchase calls fail until one is set. */
    void setUserId(String userId);

    void startSetup(SetupListener listener);

    /** The user's purchases the server checked and the game has not consumed yet. */
    void queryPurchases(Activity activity, IapQueryPurchasesParams params, PurchasesResponseListener listener);

    /** The user's subscription purchases still active. */
    void queryPurchaseHistory(Activity activity, IapQueryPurchasesParams params, PurchasesResponseListener listener);

    /** The outcome goes to the configuration's PurchasesUpdatedListener. */
    void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params);

    void queryProductDetails(Activity activity, ProductDetailsResponseListener listener);

    void querySubscriptionStatuses(Activity activity, boolean includeExpiredSubscriptions, SubscriptionStatusResponseListener listener);

    void dispose();
}
