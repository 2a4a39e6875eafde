package com.cynovio.android.iap;

/** A failed in-app purchase step, with the result to report. */
public class IapException extends Exception {
    private final IapResult result;

    public IapException(IapResult result) {
        this(result, null);
    }

    public IapException(IapResult result, Throwable cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IapResult getResult() {
        return result;
    }
}
