package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Turns one asynchronous billing callback into a blocking call. Use one waiter per request.
 */
class BillingResultWaiter<T> {
    private final long timeoutMillis;
    private final Object lock = new Object();

    private BillingResult result;
    private T value;

    BillingResultWaiter() {
        this(0);
    }

    BillingResultWaiter(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    T awaitResult() throws BillingException, InterruptedException {
        synchronized (lock) {
            // A timeout of 0 means no limit. The null check under the lock covers a result
            // that arrived before the wait started; a wakeup without a result waits again for
            // what is left of the limit.
            final long deadline = System.currentTimeMillis() + timeoutMillis;
            long left = timeoutMillis;
            while (result == null && (timeoutMillis == 0 || left > 0)) {
                lock.wait(left);
                left = timeoutMillis == 0 ? 0 : deadline - System.currentTimeMillis();
            }
        }

        // Ending the wait without a result is reported as a timeout.
        if (result == null) {
            throw new BillingException(BillingErrors.timeoutMessage);
        } else if (BillingResultUtils.isFailure(result)) {
            throw new BillingException(result);
        } else {
            return value;
        }
    }

    void setResult(BillingResult result, T value) {
        synchronized (lock) {
            this.result = result;
            this.value = value;

            lock.notifyAll();
        }
    }
}
