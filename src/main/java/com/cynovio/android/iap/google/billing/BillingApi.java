/*
 * Declares the Play Billing operations the rest of the library uses, each offered both as a
 * blocking call that throws BillingException and as an async call that reports through a billing
 * listener. BillingApiBuilder produces the BillingClientImpl implementation. startSetup must run
 * before the other calls, because that implementation creates its underlying client only there and
 * otherwise answers with a client-not-ready result. Results of launchBillingFlow arrive through
 * the PurchasesUpdatedListener given to the builder or to setListener, not as a return value.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public interface BillingApi {
    /**
     * Closes the connection to Google Play and releases the billing client.
     */
    void dispose();

    String getVersion();

    /**
     * Retrieves the SkuDetails for the given params.
     *
     * @param params - instance of the SkuDetailsParams class
     * @throws BillingException     if the request failed, timed out or returned no result
     * @throws InterruptedException if interrupted while waiting for a result
     */
    List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException;

    /**
     * Blocking form of queryPurchasesAsync. In BillingClientImpl it is refused on the UI thread
     * and throws BillingException when the query reports a failure.
     */
    List<Purchase> queryPurchases(String skuType) throws BillingException, InterruptedException;

    /**
     * Returns nothing: a launch failure and the eventual purchase outcome are both delivered to
     * the PurchasesUpdatedListener.
     */
    void launchBillingFlow(Activity activity, BillingFlowParams flowParams);

    void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    void acknowledgePurchaseAsync(AcknowledgePurchaseParams params,
                                  AcknowledgePurchaseResponseListener listener);

    void consume(ConsumeParams params) throws BillingException, InterruptedException;

    void consumeAsync(ConsumeParams consumeParams,
                      ConsumeResponseListener listener);

    /**
     * BillingClientImpl reads this listener only when each update is delivered, so a replacement
     * also applies to updates already posted but not yet run.
     */
    void setListener(PurchasesUpdatedListener listener);

    /**
     * Async version of {@link #querySkuDetails(SkuDetailsParams)}.
     */
    void querySkuDetailsAsync(SkuDetailsParams params,
                              SkuDetailsResponseListener listener);


    void startSetup(BillingApi.SetupListener listener);

    void queryPurchasesAsync(String productType,
                             PurchasesResponseListener listener);

    final class BillingApiBuilder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        public BillingApiBuilder(Context context) {
            this.context = context;
        }

        public BillingApiBuilder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener may be left null, in which case purchase updates are dropped until
         * setListener is called.
         */
        public BillingApi build() {
            return new BillingClientImpl(context, listener);
        }
    }

    interface SetupListener {
        void onSetupFinished(BillingResult result);
    }
}
