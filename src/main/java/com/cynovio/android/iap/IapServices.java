package com.cynovio.android.iap;

import com.cynovio.android.iap.google.GoogleIapService;

public final class IapServices {

    private IapServices() {
    }

    /** Google Play ("GG") is the only store whose library this app has: GamebaseToastIap starts the IAP module for it alone. */
    public static IapService newService(IapConfiguration configuration) {
        return new GoogleIapService(configuration);
    }
}
