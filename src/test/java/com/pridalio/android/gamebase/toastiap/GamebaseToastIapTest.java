/*
 * Tests GamebaseToastIap with the unmodified billing client, so a purchase fails at the store.
 * Each test starts a server with the IAP API and sets the SDK user id, then builds a module for
 * one store code through IapTestSupport. The tests cover the error a failed purchase answers and
 * logs, a product the server does not sell, and not-consumed lists for one store or all stores.
 * They also cover unsupported subscription status for a non-Google store, calls made before a
 * worker-thread initialize has started the module, and dispose.
 */
package com.pridalio.android.gamebase.toastiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.TestCollector;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModuleImpl;
import com.pridalio.android.gamebase.toastiap.IapTestSupport.Answer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import standin.IapApi;
import standin.PlatformServer;

/** The purchases with the store as it is here: Robolectric has no Play Store. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseToastIapTest {

    private PlatformServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = IapApi.install(new PlatformServer()).start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server and the module query purchases for this user id, so the seeded reservations
        // use the same one.
        CynoVioSdk.setUserId("user-1");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void purchaseEndsInTheStoresBillingUnavailableError() throws Exception {
        GamebaseToastIap toastIap = IapTestSupport.toastIap(activity, server, "GG");
        assertNull(toastIap.initialize());
        PlatformServer collector = TestCollector.shared();
        // An internal report with useFlag true makes the failed purchase send a log that the
        // collector receives.
        toastIap.setInternalReport(new GamebaseInternalReport(activity, "{\"useFlag\":true}", "REAL", "GAME"));

        Answer<PurchasableReceipt> answer = new Answer<>();
        toastIap.requestPurchase(activity, "gem_100", "order-1", answer);

        assertNull(answer.await());
        assertEquals(GamebaseToastIap.PURCHASE_EXTERNAL_LIBRARY_ERROR, answer.error.getCode());
        // The store's own result code travels as text in the error's extra.
        assertEquals("3", answer.error.getExtra(GamebaseToastIap.EXTRA_IAP_RESULT_CODE));
        // The first collected log carries the same error code as the callback.
        assertEquals(GamebaseToastIap.PURCHASE_EXTERNAL_LIBRARY_ERROR, TestCollector.logs(collector, 1).get(0).getInt("errorCode"));
    }

    @Test
    public void productTheAppDoesNotSellIsRefused() throws Exception {
        GamebaseToastIap toastIap = IapTestSupport.toastIap(activity, server, "GG");
        toastIap.initialize();

        Answer<PurchasableReceipt> answer = new Answer<>();
        // sword_1 is not among the products the server sells for this app.
        toastIap.requestPurchase(activity, "sword_1", null, answer);

        assertNull(answer.await());
        assertEquals(GamebaseToastIap.PURCHASE_NOT_EXIST_PRODUCT_ID, answer.error.getCode());
    }

    @Test
    public void notConsumedListHoldsTheStoresCheckedPurchasesOrEveryStores() throws Exception {
        // Both purchases are seeded on the server before the module starts, one for GG and one for
        // AS.
        checkedPurchase("GG", "token-gg");
        checkedPurchase("AS", "token-as");
        GamebaseToastIap toastIap = IapTestSupport.toastIap(activity, server, "GG");
        toastIap.initialize();

        Answer<List<PurchasableReceipt>> thisStore = new Answer<>();
        toastIap.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), thisStore);
        Answer<List<PurchasableReceipt>> allStores = new Answer<>();
        toastIap.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().setAllStores(true).build(), allStores);

        // Without setAllStores only the GG purchase is listed. With it both are listed, and the
        // second one, for AS, maps to gem_100.
        assertEquals("token-gg", thisStore.await().get(0).purchaseToken);
        assertEquals(1, thisStore.await().size());
        assertEquals(2, allStores.await().size());
        assertEquals("gem_100", allStores.await().get(1).gamebaseProductId);
    }

    @Test
    public void subscriptionStatusesOfAStoreOtherThanGoogleAreUnsupported() throws Exception {
        GamebaseToastIap toastIap = IapTestSupport.toastIap(activity, server, "ONESTORE");
        assertNull(toastIap.initialize());

        Answer<List<PurchasableSubscriptionStatus>> answer = new Answer<>();
        toastIap.requestSubscriptionsStatus(activity, PurchasableConfiguration.newBuilder().build(), answer);

        assertNull(answer.await());
        assertEquals(GamebaseToastIap.PURCHASE_NOT_SUPPORTED, answer.error.getCode());
    }

    @Test
    public void callsBeforeTheModuleStartsOnTheUiThreadAnswerNotInitialized() throws Exception {
        GamebaseToastIap toastIap = IapTestSupport.toastIap(activity, server, "GG");
        // GamebaseCore initializes the modules on a worker thread; the module starts on the UI thread.
        CompletableFuture.supplyAsync(toastIap::initialize).get();

        Answer<List<PurchasableReceipt>> early = new Answer<>();
        toastIap.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), early);
        assertNull(early.await());
        // Before the looper runs, the module has not started and the call answers
        // PURCHASE_NOT_INITIALIZED.
        assertEquals(GamebaseToastIap.PURCHASE_NOT_INITIALIZED, early.error.getCode());

        // Running the queued start lets the next call succeed.
        shadowOf(Looper.getMainLooper()).idle();
        Answer<List<PurchasableReceipt>> later = new Answer<>();
        toastIap.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), later);
        // Nothing has been bought, so the list is empty rather than null.
        assertEquals(List.of(), later.await());
        assertNull(later.error);
    }

    @Test
    public void aDisposedModuleIsNoLongerInitialized() {
        IapModuleImpl module = new IapModuleImpl(activity, IapTestSupport.APP_KEY, "GG", "real", server.httpUrl() + "iap");
        module.initialize();
        module.dispose();
        // After dispose the module reports not initialized even though initialize ran.
        assertFalse(module.isInitialized());
    }

    /** A purchase reserved and checked on the IAP server, as a paid store's would be. */
    private void checkedPurchase(String storeCode, String token) throws Exception {
        // A reservation gives the paymentSeq and marketItemId that verification needs, so the two
        // posts must run in this order.
        JSONObject reservation = IapTestSupport.post(server, "reservations",
                new JSONObject().put("userId", "user-1").put("storeCode", storeCode).put("productId", "gem_100"));
        IapTestSupport.post(server, "purchases/verify", new JSONObject().put("paymentSeq", reservation.getLong("paymentSeq"))
                .put("userId", "user-1").put("marketItemId", reservation.getString("marketItemId")).put("purchaseToken", token));
    }
}
