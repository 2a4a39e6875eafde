/*
 * Completes launchBillingFlow once connect has a result. A setup failure or a missing client is
 * reported to the purchases listener with a null purchase list; otherwise LaunchRunnable is posted
 * to the UI thread to start the flow. If the library refuses to launch, that result is reported
 * the same way. A successful launch gives no notice here, because the purchase outcome arrives
 * later through onPurchasesUpdated.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.UiThreadHelper;

class PurchaseFlowCallback implements BillingClientImpl.ConnectionCallback {
    final BillingClientImpl outer;
    final Activity activity;
    final BillingFlowParams params;

    PurchaseFlowCallback(BillingClientImpl outer, Activity activity, BillingFlowParams params) {
        this.outer = outer;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onSetupResult(BillingResult result) {
        if (BillingResultUtils.isFailure(result)) {
            outer.notifyPurchasesUpdated(result, null);
            return;
        }

        if (outer.client == null) {
            outer.notifyPurchasesUpdated(BillingErrors.clientNotReadyResult, null);
            return;
        }

        UiThreadHelper.runOnUiThread(new LaunchRunnable(this));
    }

    private static class LaunchRunnable implements Runnable {
        final PurchaseFlowCallback callback;

        LaunchRunnable(PurchaseFlowCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Reads outer.client when the runnable runs, not when it was posted.
            BillingResult result = callback.outer.client.launchBillingFlow(callback.activity, callback.params);
            if (BillingResultUtils.isFailure(result)) {
                callback.outer.notifyPurchasesUpdated(result, null);
            }
        }
    }
}
