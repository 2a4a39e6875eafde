/*
 * Answers questions about the SDK, the device, its SIM and the game's configuration from one
 * process-wide instance. initialize keeps the application context and the language.
 * setConfiguration keeps the configuration and takes its store code, which setStoreCode may then
 * replace; both setters tell the listeners at once, on the calling thread. Until a value is set,
 * the getters fall back to empty strings, the device language or null.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.base.util.MetaDataUtilKt;
import com.pridalio.android.gamebase.util.DeviceUtil;
import com.pridalio.android.gamebase.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Facts about the SDK, the device, its SIM and the game's configuration. It works before
 * initialize: what needs the context is empty until then.
 */
public final class GamebaseSystemInfo {

    /** Told when the store code or the configuration changes. */
    public interface OnSystemInfoListener {
        void onSystemInfoUpdate(GamebaseSystemInfo systemInfo);
    }

    /** Manifest meta-data: the platform server's web socket URLs, comma-separated. */
    public static final String SERVER_URL_META_DATA = "com.pridalio.android.gamebase.ServerUrlList";

    private static final String SDK_VERSION = "1.0.0";
    private static final String SERVER_API_VERSION = "v1";
    private static final String OS_CODE = "AOS";

    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();

    /**
     * A listener added twice is kept once. Iteration works on a snapshot, so a listener may add
     * another during notification without error.
     */
    private final Set<OnSystemInfoListener> listeners = new CopyOnWriteArraySet<>();
    private volatile Context context;
    private volatile GamebaseLanguage language;
    private volatile GamebaseConfiguration configuration;
    private volatile String storeCode;
    private volatile boolean active;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    void initialize(Context context, GamebaseLanguage language) {
        // The application context is kept, so this singleton holds no activity.
        this.context = context.getApplicationContext();
        this.language = language;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
        // Copied, so setStoreCode can override it until the next setConfiguration resets it to the
        // configuration's code.
        this.storeCode = configuration.getStoreCode();
        notifyListeners();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void addOnSystemInfoListener(OnSystemInfoListener listener) {
        listeners.add(listener);
    }

    public void removeAllOnSystemInfoListener() {
        listeners.clear();
    }

    private void notifyListeners() {
        for (OnSystemInfoListener listener : listeners) listener.onSystemInfoUpdate(this);
    }

    /** The platform server's URLs from the manifest; empty when none are set. */
    public List<String> getServerUrlList() {
        List<String> urls = new ArrayList<>();
        // Before initialize no manifest can be read, so the list is empty.
        if (context == null) return urls;
        String value = MetaDataUtilKt.<String>getMetaDataValue(context, SERVER_URL_META_DATA, null, false).getFirst();
        if (value == null) return urls;
        // Each part is trimmed and blank parts are skipped: a, ,b gives [a, b].
        for (String url : value.split(",")) {
            if (!url.trim().isEmpty()) urls.add(url.trim());
        }
        return urls;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getServerApiVersion() {
        return SERVER_API_VERSION;
    }

    public String getOsCodeForGamebaseServer() {
        return OS_CODE;
    }

    public String getAppId() {
        // Empty, not null, before setConfiguration, as for getAppVersion.
        return configuration == null ? "" : configuration.getAppId();
    }

    public String getAppVersion() {
        return configuration == null ? "" : configuration.getAppVersion();
    }

    public String getStoreCode() {
        // Null until setConfiguration or setStoreCode runs.
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
        notifyListeners();
    }

    public String getDisplayLanguageCode() {
        // Before initialize, the device's language stands in for the game's.
        return language == null ? DeviceUtil.getLanguage() : language.getDisplayLanguageCode();
    }

    public String getDeviceLanguageCode() {
        return DeviceUtil.getLanguage();
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    /** The SIM's country, upper case; empty without a SIM. */
    public String getCountryCodeOfUSIM() {
        TelephonyManager telephony = telephony();
        // Locale.ROOT keeps the upper-casing free of the device locale's rules, such as Turkish
        // dotted i; for example, kr becomes KR.
        return telephony == null ? "" : telephony.getSimCountryIso().toUpperCase(Locale.ROOT);
    }

    /** The SIM's country, else the device's. */
    public String getCountryCode() {
        String usim = getCountryCodeOfUSIM();
        // A SIM country such as KR wins; with none, the locale's country, such as US, is used.
        return StringUtils.isEmpty(usim) ? getCountryCodeOfDevice() : usim;
    }

    /** The SIM operator's MCC and MNC. */
    public String getCarrierCode() {
        TelephonyManager telephony = telephony();
        return telephony == null ? "" : telephony.getSimOperator();
    }

    public String getCarrierName() {
        TelephonyManager telephony = telephony();
        return telephony == null ? "" : telephony.getSimOperatorName();
    }

    private TelephonyManager telephony() {
        // Null before initialize, which the SIM getters turn into empty strings.
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
