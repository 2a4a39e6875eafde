package com.cynovio.android.iap;

import com.cynovio.android.iap.google.GoogleIapService;

public final class IapServices {

    private IapServices() {
    }

    /** Google Play ("GG") is the only store whose library this app has. */
    public static IapService newService(IapConfiguration configuration) {
        if ("GG".equalsIgnoreCase(configuration.getStoreCode())) {
            return new GoogleIapService(configuration);
        }
        throw new IllegalArgumentException("Unsupported store: " + configuration.getStoreCode());
    }
}
