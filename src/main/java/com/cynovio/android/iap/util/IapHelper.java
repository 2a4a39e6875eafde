package com.cynovio.android.iap.util;

public final class IapHelper {

    private IapHelper() {
    }

    /** A store price in micros (1,000,000 micros a unit) as a float. */
    public static float priceFloatValueOfMicros(long micros) {
        return micros / 1_000_000f;
    }
}
