/*
 * Holds the settings a game passes when it initializes the SDK. newBuilder fixes the app id,
 * version and store code, and the builder's setters switch popup flags on the one
 * UIPopupConfiguration the builder owns. build then hands that object to the constructor. Zone and
 * push type are constants, the server URL is always null, and the display language is read from
 * the device when build runs.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.util.DeviceUtil;

/** How the game initializes the SDK: its app id, version and store, and which popups it shows. */
public final class GamebaseConfiguration {

    /** Which of the SDK's own popups are shown; enablePopup gates the others. */
    public static final class UIPopupConfiguration {
        /**
         * All three flags start false; only the builder's setters change them.
         */
        public boolean enablePopup;
        public boolean enableBanPopup;
        public boolean enableLaunchingStatusPopup;
    }

    private static final String DEFAULT_ZONE_TYPE = "REAL";
    private static final String DEFAULT_PUSH_TYPE = "FCM";

    private final String appId;
    private final String appVersion;
    private final String storeCode;
    /**
     * Read once, when build constructs the object, so a later change of the device language does
     * not reach this configuration.
     */
    private final String displayLanguageCode = DeviceUtil.getLanguage();
    private final UIPopupConfiguration uiPopupConfiguration;

    private GamebaseConfiguration(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        storeCode = builder.storeCode;
        // This is the builder's instance itself, not a copy: calling enableBanPopup on the same
        // builder after build still changes what this configuration returns.
        uiPopupConfiguration = builder.uiPopupConfiguration;
    }

    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return DEFAULT_ZONE_TYPE;
    }

    public String getPushType() {
        return DEFAULT_PUSH_TYPE;
    }

    /** The device's language: the game sets none. */
    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    /** No server is given here, so the list from the manifest is used. */
    public String getServerUrl() {
        return null;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return uiPopupConfiguration;
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        private final UIPopupConfiguration uiPopupConfiguration = new UIPopupConfiguration();

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        public Builder enablePopup(boolean enable) {
            uiPopupConfiguration.enablePopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            uiPopupConfiguration.enableBanPopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            uiPopupConfiguration.enableLaunchingStatusPopup = enable;
            return this;
        }

        /**
         * Each call makes a new configuration, but all of them share the builder's one popup
         * object.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}
