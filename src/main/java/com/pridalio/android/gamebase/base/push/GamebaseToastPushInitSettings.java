package com.pridalio.android.gamebase.base.push;

/** What the push module starts with: the push server's URL (the launching host "push"), the push type and zone. */
public class GamebaseToastPushInitSettings {
    private final String url;
    private final String pushType;
    private final String zoneType;

    public GamebaseToastPushInitSettings(String url, String pushType, String zoneType) {
        this.url = url;
        this.pushType = pushType;
        this.zoneType = zoneType;
    }

    /** Null when the launching answer gives no push server. */
    public String getUrl() {
        return url;
    }
}
