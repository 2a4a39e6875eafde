/*
 * A BillingClient subclass that ShadowBuilder returns from the Play Billing builder in place of
 * the real client. It connects synchronously, and it answers SKU details for every SKU asked with
 * a fixed price while remembering the last one. launchBillingFlow posts the payment result to the
 * main looper, either a new purchase of that SKU or payResponse with no purchases. consumeAsync
 * records tokens in consumedTokens. payResponse and consumedTokens are static and outlive a test,
 * so tests reset them. Purchase queries answer empty lists, features answer unsupported, and the
 * remaining calls throw.
 */
package com.pridalio.android.gamebase.toastiap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Play Store that takes the payment, for tests only: the Play Billing client's builder is
 * shadowed to build it (register ShadowBuilder and instrument com.android.billingclient.api). It
 * sells every item asked for, pays for the item whose details were asked last (its flow params
 * have no public getters), or answers the response code set in payResponse.
 */
final class PaidStore extends BillingClient {
    /**
     * Read once per billing flow, so a change takes effect at the next launch.
     */
    static volatile int payResponse = BillingResponseCode.OK;
    /**
     * Thread-safe and static so a test can read the consumed tokens after the module consumed them
     * on any thread.
     */
    static final List<String> consumedTokens = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile int state = ConnectionState.DISCONNECTED;
    /**
     * Overwritten for each SKU in a query, so after a multi-SKU query the last SKU is the one paid
     * for.
     */
    private volatile SkuDetails lastAsked;
    /**
     * Numbers both the order id and the token: the first payment gives "GPA.0000-1" and
     * "paid-token-1".
     */
    private int payments;

    private PaidStore(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Implements(BillingClient.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        private BillingClient.Builder real;
        private PurchasesUpdatedListener listener;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return real;
        }

        @Implementation
        protected BillingClient build() {
            // Only the listener is carried over; every other builder setting is dropped.
            return new PaidStore(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("paid store").build();
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTED;
        // Setup finishes on the calling thread before startConnection returns.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        // CLOSED makes isReady false after the connection ends.
        state = ConnectionState.CLOSED;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each SKU gets the same price: $1.99, which is 1,990,000 micros, in USD. The type
                // is copied from the query.
                lastAsked = new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("title", sku).put("price", "$1.99").put("price_amount_micros", 1_990_000)
                        .put("price_currency_code", "USD").toString());
                details.add(lastAsked);
            }
        } catch (JSONException e) {
            // The overridden methods cannot throw checked exceptions, so JSON errors are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Captured in a final local so the posted callback reports the code in force at launch.
        final int response = payResponse;
        final List<Purchase> paid = new ArrayList<>();
        try {
            if (response == BillingResponseCode.OK) {
                // payments is incremented before use, so the order id and token share the new
                // number.
                paid.add(new Purchase(new JSONObject().put("orderId", "GPA.0000-" + ++payments)
                        .put("productIds", new JSONArray().put(lastAsked.getSku())).put("purchaseState", 0)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", "paid-token-" + payments)
                        .put("acknowledged", false).toString(), "signature"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The store's screen answers later.
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(response), paid.isEmpty() ? null : paid));
        // Launching itself always succeeds; a cancel or other failure arrives only through the
        // listener.
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        consumedTokens.add(params.getPurchaseToken());
        // The consume is answered synchronously with the same token.
        responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The store reports no owned purchases, so any not-consumed purchase comes from the
        // server.
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>());
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>());
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported unsupported.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener responseListener) {
        // Reaching this call fails the test with an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }
}
