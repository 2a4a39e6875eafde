/*
 * Queries run through submit, which executes them on the single worker thread and posts the answer
 * to the UI thread. A purchase goes from launchPurchaseFlow, which stores the server's reservation
 * under the store item id, to the billing library's update callback, which takes that reservation
 * back, has the server verify the token and then finishes the purchase in the store. The
 * reservation map and the user id are shared by both threads.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.iap.IapApiClient;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.billing.BillingApi;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.billing.BillingResultUtils;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import billing.util.PurchaseUtils;
import billing.util.ResultCodes;

/**
 * The Google Play store's service. A purchase is reserved on the IAP server, paid through Play
 * Billing, then checked by the server; a consumable is consumed in the store once the server keeps
 * it. The server and blocking billing calls run on one worker thread; answers go to the UI thread.
 */
public class GoogleIapService implements IapService {
    private static final String TAG = "GoogleIapService";

    private final IapConfiguration configuration;
    private final IapApiClient api;
    private final BillingApi billing;
    /**
     * One daemon thread runs every server and blocking billing call in submission order, so
     * requests never overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "iap-google");
        thread.setDaemon(true);
        return thread;
    });
    /** The reservation of each payment in progress, by the store's item id. */
    private final Map<String, IapReservation> reservations = new ConcurrentHashMap<>();
    /**
     * Written by setUserId and read on the worker; volatile so the worker sees the latest id.
     */
    private volatile String userId;

    public GoogleIapService(IapConfiguration configuration) {
        this.configuration = configuration;
        api = new IapApiClient(configuration);
        // Registers onBillingPurchasesUpdated as the billing library's update listener, the only
        // path by which payment results come back.
        billing = new BillingApi.BillingApiBuilder(configuration.getContext())
                .setListener(this::onBillingPurchasesUpdated)
                .build();
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void startSetup(final SetupListener listener) {
        billing.startSetup(result -> listener.onSetupFinished(toResult(result.getResponseCode(), result.getDebugMessage())));
    }

    @Override
    public void queryPurchases(Activity activity, final IapQueryPurchasesParams params, final PurchasesResponseListener listener) {
        // The "unconsumed" state string picks which purchases the server returns; a missing user
        // fails inside the call, so it reaches the listener.
        submit(() -> api.queryPurchases(requireUserId(), "unconsumed", params.isQueryAllStores()), listener::onPurchasesResponse);
    }

    @Override
    public void queryPurchaseHistory(Activity activity, final IapQueryPurchasesParams params, final PurchasesResponseListener listener) {
        // Same as queryPurchases but with the "activated" state string.
        submit(() -> api.queryPurchases(requireUserId(), "activated", params.isQueryAllStores()), listener::onPurchasesResponse);
    }

    @Override
    public void queryProductDetails(Activity activity, final ProductDetailsResponseListener listener) {
        // Filled on the worker; passed only on success, since a store failure after queryProducts
        // would leave it filled while details are null.
        final List<IapProduct> products = new ArrayList<>();
        submit(() -> {
            products.addAll(api.queryProducts());
            return storeDetails(products);
        }, (result, details) -> listener.onProductDetailsResponse(result, details, result.isSuccess() ? products : null));
    }

    @Override
    public void querySubscriptionStatuses(Activity activity, final boolean includeExpiredSubscriptions, final SubscriptionStatusResponseListener listener) {
        submit(() -> api.querySubscriptionStatuses(requireUserId(), includeExpiredSubscriptions), listener::onSubscriptionStatusResponse);
    }

    @Override
    public void launchPurchaseFlow(final Activity activity, final IapPurchaseFlowParams params) {
        // Reservation, store lookup and launch run in this order; any failure is reported to the
        // purchases-updated listener as one result with no purchase.
        worker.execute(() -> {
            try {
                String user = requireUserId();
                IapReservation reservation = api.reserve(user, params);
                List<SkuDetails> skus = billing.querySkuDetails(SkuDetailsParams.newBuilder()
                        .setType(PurchaseUtils.toPurchaseType(reservation.getProductType()))
                        .setSkusList(Collections.singletonList(reservation.getMarketItemId()))
                        .build());
                // The store returned no details for the reserved item, so it cannot be bought;
                // ITEM_UNAVAILABLE is the store's code, passed as is without normalizing.
                if (skus.isEmpty()) {
                    throw new IapException(new IapResult(BillingResponseCode.ITEM_UNAVAILABLE,
                            "The store does not sell " + reservation.getMarketItemId() + "."));
                }
                // Stored before launching so the update callback can find it; keyed by item id, a
                // later reservation of the same item replaces this one.
                reservations.put(reservation.getMarketItemId(), reservation);
                // The result comes back through onBillingPurchasesUpdated.
                billing.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(skus.get(0))
                        .setObfuscatedProfileId(new ObfuscatedProfile(user).toString())
                        .build());
            } catch (Exception e) {
                notifyPurchasesUpdated(Collections.singletonList(new IapPurchaseResult(toResult(e), null)));
            }
        });
    }

    @Override
    public void dispose() {
        // Billing is closed before the worker stops; shutdown lets queued tasks still run but
        // rejects any new ones.
        billing.dispose();
        worker.shutdown();
    }

    /** Called on the UI thread with the store's answer to a payment. */
    private void onBillingPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {
        // A failed store result, or success with no purchase list, is reported as one failure
        // without touching the worker or the reservations.
        if (BillingResultUtils.isFailure(result) || purchases == null) {
            IapResult failure = toResult(result.getResponseCode(), result.getDebugMessage());
            notifyPurchasesUpdated(Collections.singletonList(new IapPurchaseResult(failure, null)));
            return;
        }
        // Verification calls the server, so it moves off the UI thread; purchases are handled one
        // by one and reported together, one result each.
        worker.execute(() -> {
            List<IapPurchaseResult> results = new ArrayList<>();
            for (Purchase purchase : purchases) {
                results.add(complete(purchase));
            }
            notifyPurchasesUpdated(results);
        });
    }

    private IapPurchaseResult complete(Purchase purchase) {
        try {
            // A pending payment returns early and leaves its reservation in place for a later
            // update.
            if (PurchaseUtils.isPending(purchase)) {
                return new IapPurchaseResult(new IapResult(IapResult.PURCHASE_PENDING, "The payment is pending."), null);
            }
            String user = requireUserId();
            // Taking the reservation out of the map, under the id PurchaseUtils reads from the
            // purchase, lets each reservation complete at most one purchase.
            IapReservation reservation = reservations.remove(PurchaseUtils.getProductId(purchase));
            if (reservation == null) {
                throw IapExceptions.newError("No purchase was reserved for " + purchase.getProducts() + ".");
            }
            IapPurchase checked = api.verify(user, reservation, purchase.getPurchaseToken());
            // Runs only after the server has accepted the token, so the store is not told the
            // purchase is done before the server keeps it.
            finishInStore(purchase, reservation.getProductType());
            return new IapPurchaseResult(IapResult.success(), checked);
        } catch (Exception e) {
            // Each purchase's failure, including a missing user, becomes its own result, so one
            // bad purchase does not stop the loop over the others.
            return new IapPurchaseResult(toResult(e), null);
        }
    }

    /**
     * A consumable is consumed in the store so it can be bought again; anything else is
     * acknowledged. The server keeps the purchase either way, so a store failure is only logged.
     */
    private void finishInStore(Purchase purchase, String productType) throws InterruptedException {
        // Only BillingException is caught below; an InterruptedException passes up to complete,
        // which turns it into an error result.
        try {
            // Only the exact type CONSUMABLE is consumed; any other type is acknowledged unless
            // Play already reports it acknowledged.
            if ("CONSUMABLE".equals(productType)) {
                billing.consume(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
            } else if (!purchase.isAcknowledged()) {
                billing.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
            }
        } catch (BillingException e) {
            IapLog.e(TAG, "Failed to finish the purchase in the store (" + e.getResponseCode() + "): " + e.getMessage());
        }
    }

    /** The console's products the store sells, with the store's details, asked for by purchase type. */
    private List<IapProductDetails> storeDetails(List<IapProduct> products) throws BillingException, InterruptedException {
        // Products are grouped by the purchase type PurchaseUtils derives, since one details query
        // covers one type; three products whose types map to two purchase types cost two queries.
        Map<String, IapProduct> byItemId = new HashMap<>();
        Map<String, List<String>> itemIdsByType = new HashMap<>();
        for (IapProduct product : products) {
            byItemId.put(product.getMarketItemId(), product);
            itemIdsByType.computeIfAbsent(PurchaseUtils.toPurchaseType(product.getProductType()), type -> new ArrayList<>())
                    .add(product.getMarketItemId());
        }
        List<IapProductDetails> details = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : itemIdsByType.entrySet()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(entry.getKey()).setSkusList(entry.getValue()).build();
            for (SkuDetails sku : billing.querySkuDetails(params)) {
                IapProduct product = byItemId.get(sku.getSku());
                // Skus the console does not list are skipped and unsold items yield no entry, so
                // the list can be shorter than the products; its order follows HashMap iteration.
                if (product != null) details.add(PurchaseUtils.toProductDetails(product, sku));
            }
        }
        return details;
    }

    private String requireUserId() throws IapException {
        // Read once into a local so the check and the returned value see the same id if setUserId
        // runs concurrently.
        String user = userId;
        if (TextUtil.isEmpty(user)) {
            throw new IapException(new IapResult(IapResult.USER_ID_NOT_REGISTERED, "No user is signed in."));
        }
        return user;
    }

    private void notifyPurchasesUpdated(final List<IapPurchaseResult> results) {
        UiThreadHelper.runOnUiThread(() -> configuration.getPurchasesUpdatedListener().onPurchasesUpdated(results));
    }

    private interface Call<T> {
        T run() throws Exception;
    }

    private interface Answer<T> {
        void deliver(IapResult result, T value);
    }

    /** Runs the call on the worker and answers on the UI thread; a failure answers a null value. */
    private <T> void submit(final Call<T> call, final Answer<T> answer) {
        // value stays null unless the call returns; result is success only when nothing was
        // thrown. The final copies let the UI-thread lambda capture them.
        worker.execute(() -> {
            IapResult result;
            T value = null;
            try {
                value = call.run();
                result = IapResult.success();
            } catch (Exception e) {
                result = toResult(e);
            }
            final IapResult finalResult = result;
            final T finalValue = value;
            UiThreadHelper.runOnUiThread(() -> answer.deliver(finalResult, finalValue));
        });
    }

    private static IapResult toResult(Exception e) {
        // An IapException already holds its result; a BillingException's store code is normalized
        // like any store code.
        if (e instanceof IapException) {
            return ((IapException) e).getResult();
        }
        if (e instanceof BillingException) {
            return toResult(((BillingException) e).getResponseCode(), e.getMessage());
        }
        // Restores the interrupt flag that catching cleared, then falls through to the logged
        // generic ERROR result like any other exception.
        if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        IapLog.e(TAG, "In-app purchase request failed: " + e);
        return new IapResult(IapResult.ERROR, String.valueOf(e));
    }

    /** A store's response code, normalized, with its message. */
    private static IapResult toResult(int responseCode, String message) {
        int code = ResultCodes.normalizeCode(responseCode);
        return new IapResult(code, ResultCodes.getMessage(code, message));
    }
}
