/*
 * Wraps a Play Billing BillingClient so that each operation first makes sure the service is
 * connected. Each async method passes a ConnectionCallback to connect, which asks connectClient to
 * reuse, wait for or start a connection, and issues the real client call only on a success result.
 * The blocking methods run the async ones and park the calling thread in a BillingResultWaiter
 * until the listener fires. The client field is shared by all of these: startSetup creates it,
 * dispose clears it, and while it is null the operations answer with clientNotReadyResult.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ConnectionState;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class BillingClientImpl implements BillingApi, PurchasesUpdatedListener {
    private static final String LOG_TAG = "GoogleBillingClientImpl";
    private static final int UNKNOWN_STATE = -1;
    private final Context context;
    /**
     * Package-visible so PurchaseFlowCallback can check and use it. It is null before startSetup
     * and after dispose.
     */
    BillingClient client;
    private PurchasesUpdatedListener purchasesListener;

    BillingClientImpl(Context context) {
        this(context, null);
    }

    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        // Keeps the application context, so an Activity passed in is not held for the lifetime of
        // this object.
        this.context = context.getApplicationContext();
        this.purchasesListener = listener;
    }

    private static void log(String message) {
        // Debug logging is disabled.
    }

    private String describeState(int connectionState) {
        switch (connectionState) {
            case ConnectionState.CONNECTED:
                return "CONNECTED";

            case ConnectionState.CONNECTING:
                return "CONNECTING";

            case ConnectionState.DISCONNECTED:
                return "DISCONNECTED";

            case ConnectionState.CLOSED:
                return "CLOSED";

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Posts to the UI thread and reads purchasesListener only when the runnable runs, so whichever
     * listener is set at that moment receives the update. With no listener set, the update is
     * dropped.
     */
    void notifyPurchasesUpdated(final BillingResult result,
                                final List<Purchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    @Override
    public void dispose() {
        log("Disposing the billing client.");

        Validate.runningOnUiThread();

        if (client != null) {
            client.endConnection();
        }

        // After this, every operation fails with clientNotReadyResult until startSetup is called
        // again.
        client = null;
    }

    @Override
    public String getVersion() {
        return "6.2.1";
    }

    @Override
    public List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException {
        // Keeps this wait off the UI thread: connectClient re-polls a connecting client through
        // postDelayed on that thread, so blocking there could stall the very result this call
        // waits for.
        Validate.runningNotOnUiThread();

        // Built with no timeout, so the wait lasts until the listener reports. A failed result
        // makes awaitResult throw a BillingException carrying it.
        final BillingResultWaiter<List<SkuDetails>> waiter = new BillingResultWaiter<>();

        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                waiter.setResult(result, skuDetailsList);
            }
        });

        List<SkuDetails> value = waiter.awaitResult();

        // Reached only on a success result, because awaitResult already threw for failures. A
        // successful response with a null list becomes a missing-result error.
        if (value == null) {
            throw new BillingException(BillingErrors.missingResultMessage);
        } else {
            return value;
        }
    }

    @Override
    public List<Purchase> queryPurchases(String skuType) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<List<Purchase>> waiter = new BillingResultWaiter<>();

        queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                waiter.setResult(result, list);
            }
        });

        List<Purchase> value = waiter.awaitResult();

        if (value == null) {
            throw new BillingException(BillingErrors.missingResultMessage);
        } else {
            return value;
        }
    }

    @Override
    public void launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        // The connection result goes to PurchaseFlowCallback, which either launches the flow on
        // the UI thread or reports the failure as a purchase update.
        connect(new PurchaseFlowCallback(this, activity, flowParams));
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<Void> waiter = new BillingResultWaiter<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                // There is no payload, so success is signalled only by awaitResult returning; a
                // failed response throws from it instead.
                waiter.setResult(result, null);
            }
        });

        waiter.awaitResult();
    }

    @Override
    public void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params,
                                         final AcknowledgePurchaseResponseListener listener) {
        connect(new ConnectionCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                // A setup failure is handed to the caller's listener as the acknowledgement
                // result, so the caller gets exactly one response either way.
                if (BillingResultUtils.isFailure(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                if (client == null) {
                    listener.onAcknowledgePurchaseResponse(BillingErrors.clientNotReadyResult);
                    return;
                }

                client.acknowledgePurchase(params, listener);
            }
        });
    }

    @Override
    public void consume(ConsumeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<Void> waiter = new BillingResultWaiter<>();
        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String outToken) {
                waiter.setResult(result, null);
            }
        });

        waiter.awaitResult();
    }

    @Override
    public void consumeAsync(final ConsumeParams params,
                             final ConsumeResponseListener listener) {
        connect(new ConnectionCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) {
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                if (client == null) {
                    listener.onConsumeResponse(BillingErrors.clientNotReadyResult, params.getPurchaseToken());
                    return;
                }

                client.consumeAsync(params, listener);
            }
        });
    }

    @Override
    public void setListener(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params,
                                     final SkuDetailsResponseListener listener) {
        connect(new ConnectionCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                if (client == null) {
                    listener.onSkuDetailsResponse(BillingErrors.clientNotReadyResult, null);
                    return;
                }

                client.querySkuDetailsAsync(params, listener);
            }
        });
    }

    @Override
    public void startSetup(final SetupListener listener) {
        log("Starting setup.");

        Validate.runningOnUiThread();

        // A new client is created on every call, and the connect step below then finds it
        // DISCONNECTED and starts the connection.
        client = createClient();

        connect(new ConnectionCallback() {
            @Override
            public void onSetupResult(final BillingResult result) {
                // Reposted to the UI thread so the SetupListener is called there, whichever path
                // connectClient took.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetupFinished(result);
                    }
                });
            }
        });
    }

    void postDelayed(Runnable runnable, long delay) {
        UiThreadHelper.runOnUiThreadDelayed(runnable, delay);
    }

    @Override
    public void queryPurchasesAsync(final String productType,
                                    final PurchasesResponseListener listener) {
        connect(new ConnectionCallback() {
            @Override
            public void onSetupResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) {
                    // Failures carry an empty list rather than null, unlike querySkuDetailsAsync;
                    // queryPurchases still throws before returning it.
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }

                if (client == null) {
                    listener.onQueryPurchasesResponse(BillingErrors.clientNotReadyResult, new ArrayList<Purchase>());
                    return;
                }

                // Only the product type is set; queryPurchases passes its skuType string straight
                // through to here.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();
                client.queryPurchasesAsync(params, listener);
            }
        });
    }

    private void connect(final ConnectionCallback callback) {
        log("Start service connection.");

        // Only the setup result reaches the callback; a disconnect after setup is not forwarded.
        connectClient(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                callback.onSetupResult(result);
            }
        });
    }

    /**
     * Dispatches on the client's current state. CONNECTED answers at once with connectedResult,
     * DISCONNECTED starts a connection and forwards its result, and CONNECTING retries after 10 ms
     * on the UI thread until the state changes. CLOSED is not listed, so it falls to the default
     * and throws IllegalStateException, as describeState does first for any unlisted state.
     */
    void connectClient(final BillingClientStateListener listener) {
        if (client == null) {
            listener.onBillingSetupFinished(BillingErrors.clientNotReadyResult);
            return;
        }

        final int connectionState = client.getConnectionState();
        log("Current connection state: " + describeState(connectionState));

        switch (connectionState) {
            case ConnectionState.CONNECTING:
                log("Billing service is connecting.");

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectClient(listener);
                    }
                }, 10);
                break;

            case ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                listener.onBillingSetupFinished(BillingErrors.connectedResult);
                break;

            case ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");
                // The caller's listener receives both the setup result and any later disconnect;
                // connect discards the disconnect.
                client.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        BillingClientImpl.log("Billing service has been disconnected.");
                        listener.onBillingServiceDisconnected();
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        BillingClientImpl.log("Billing setup is finished. Response code: " + result.getResponseCode());
                        if (BillingResultUtils.isSuccess(result)) {
                            BillingClientImpl.log("Billing service connection succeeded.");
                        } else {
                            BillingClientImpl.log("Billing service connection failed.");
                        }
                        listener.onBillingSetupFinished(result);
                    }
                });
                break;

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    BillingClient createClient() {
        Validate.runningOnUiThread();

        // Registers this object as the purchases listener, so every purchase update from the
        // library passes through onPurchasesUpdated first.
        return BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result,
                                   List<Purchase> purchases) {
        IapLog.i(LOG_TAG, "Purchase updated.");

        // A success with a null or empty list is dropped, so the listener never sees an empty
        // success. Any failure is forwarded even when purchases is null, for example a flow the
        // user cancelled.
        if (BillingResultUtils.isSuccess(result)) {
            if (purchases == null || purchases.isEmpty()) {
                return;
            }
        }

        notifyPurchasesUpdated(result, purchases);
    }

    interface ConnectionCallback {
        void onSetupResult(BillingResult result);
    }

}
