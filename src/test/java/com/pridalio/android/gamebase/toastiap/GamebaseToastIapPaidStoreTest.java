/*
 * Tests purchases when the billing client is PaidStore. The @Config registers
 * PaidStore.ShadowBuilder and instruments the billing package so the module's client builder
 * yields it. Each test starts a server with the IAP API and sets the SDK user id. It resets
 * PaidStore's static payResponse and consumedTokens, then builds and initializes GamebaseToastIap.
 * The tests then check the receipt or error the purchase callback answers, and the server's list
 * of purchases not yet consumed.
 */
package com.pridalio.android.gamebase.toastiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.cynovio.android.CynoVioSdk;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.toastiap.IapTestSupport.Answer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.IapApi;
import standin.PlatformServer;

/** The purchases with a Play Store that takes the payment, set by this test only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidStore.ShadowBuilder.class, instrumentedPackages = "com.android.billingclient.api")
public class GamebaseToastIapPaidStoreTest {

    private PlatformServer server;
    private Activity activity;
    private GamebaseToastIap toastIap;

    @Before
    public void start() throws Exception {
        server = IapApi.install(new PlatformServer()).start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CynoVioSdk.setUserId("user-1");
        // PaidStore keeps these in static fields that outlive a test, so each test resets them.
        PaidStore.payResponse = BillingResponseCode.OK;
        PaidStore.consumedTokens.clear();
        toastIap = IapTestSupport.toastIap(activity, server, "GG");
        // initialize answers null when it succeeds.
        assertNull(toastIap.initialize());
    }

    @After
    public void stop() throws Exception {
        toastIap.release();
        server.shutdown();
    }

    @Test
    public void paidPurchaseGivesTheReceiptAndStaysNotConsumedUntilTheGameConsumesIt() throws Exception {
        Answer<PurchasableReceipt> purchase = new Answer<>();
        toastIap.requestPurchase(activity, "gem_100", "order-1", purchase);

        PurchasableReceipt receipt = purchase.await();
        assertNull(purchase.error);
        assertEquals("gem_100", receipt.gamebaseProductId);
        assertEquals("user-1", receipt.userId);
        assertEquals("paid-token-1", receipt.purchaseToken);
        // The store-level consume has already happened, yet the server still lists the token as
        // not consumed. The purchase leaves that list only when the game consumes it.
        assertEquals(List.of("paid-token-1"), PaidStore.consumedTokens);
        assertEquals(List.of("paid-token-1"), notConsumedTokens());

        // Consumes through the server API as a game server would, which empties the not-consumed
        // list.
        IapTestSupport.post(server, "purchases/consume", new JSONObject().put("purchaseToken", receipt.purchaseToken));
        assertEquals(List.of(), notConsumedTokens());
    }

    @Test
    public void cancelInTheStoreKeepsTheCancelCode() throws Exception {
        // The store answers the billing flow with a user cancel, which must reach the caller as
        // PURCHASE_USER_CANCELED.
        PaidStore.payResponse = BillingResponseCode.USER_CANCELED;

        Answer<PurchasableReceipt> purchase = new Answer<>();
        toastIap.requestPurchase(activity, "gem_100", null, purchase);

        assertNull(purchase.await());
        assertEquals(GamebaseToastIap.PURCHASE_USER_CANCELED, purchase.error.getCode());
    }

    private List<String> notConsumedTokens() throws Exception {
        Answer<List<PurchasableReceipt>> list = new Answer<>();
        toastIap.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), list);
        // Reduces the receipts to their purchase tokens so the lists compare by value.
        return list.await().stream().map(receipt -> receipt.purchaseToken).toList();
    }
}
