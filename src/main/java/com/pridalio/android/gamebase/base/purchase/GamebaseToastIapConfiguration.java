package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import java.util.Map;

/**
 * What the IAP module starts with: the IAP server's URL and the app key of each store (from the
 * launching answer), the store and the zone. The activity and the launching's init option are
 * taken as GamebaseCore passes them; the module needs neither, so neither is kept.
 */
public class GamebaseToastIapConfiguration {
    private final String url;
    private final Map<String, String> iapIdMap;
    private final String storeCode;
    private final String zoneType;

    public GamebaseToastIapConfiguration(Activity activity, String url, Map<String, String> iapIdMap,
                                         String storeCode, String zoneType, String initOption) {
        this.url = url;
        this.iapIdMap = iapIdMap;
        this.storeCode = storeCode;
        this.zoneType = zoneType;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getIapIdMap() {
        return iapIdMap;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }
}
