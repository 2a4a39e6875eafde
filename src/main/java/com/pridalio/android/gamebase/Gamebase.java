/*
 * Exposes the game SDK as one static entry point with no state of its own. Nearly every method
 * forwards its arguments unchanged to a singleton (GamebaseCore, LaunchingController,
 * GamebaseSystemInfo, NetworkManager, ObserverManager, ServerPushEventManager) or to a static
 * wrapper or manager class. Nested classes group the calls by area, such as purchases, push, terms
 * and logging, while login, account mapping and listener registration sit on the outer class.
 * Shorter overloads fill in null or a default configuration and then call the fullest form, so
 * real behaviour lives in the target classes, and results come back through the passed callbacks
 * or as return values.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.analytics.ObserverManager;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.network.NetworkManager;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventManager;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.List;
import java.util.Map;

/**
 * Final with only static members, so callers never create an instance and every call goes straight
 * to the shared targets.
 */
public final class Gamebase
{
    /**
     * isInitialized, initialize and onActivityResult all go through GamebaseCore.getInstance().
     */
    public static boolean isInitialized()
    {
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * Reads the flag held by DebugModeStaticWrapper, which is the same flag setDebugMode writes
     * first.
     */
    public static boolean isDebugMode()
    {
        return DebugModeStaticWrapper.isDebugMode();
    }

    /**
     * Sets the Gamebase flag first, then CynoVioSdk's. isDebugMode reads back only the Gamebase
     * flag.
     */
    public static void setDebugMode(boolean isDebugMode)
    {
        DebugModeStaticWrapper.setDebugMode(isDebugMode);
        CynoVioSdk.setDebugMode(isDebugMode);
    }

    /**
     * Both language methods reach the same object through
     * GamebaseCore.getInstance().getLanguage(), so a code set here is what getDisplayLanguageCode
     * returns afterwards.
     */
    public static void setDisplayLanguageCode(String language)
    {
        GamebaseCore.getInstance().getLanguage().setDisplayLanguageCode(language);
    }

    public static String getDisplayLanguageCode()
    {
        return GamebaseCore.getInstance().getLanguage().getDisplayLanguageCode();
    }

    /**
     * The launching result is not returned; it arrives later through callback as LaunchingInfo.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback)
    {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * The decision is left entirely to GamebaseError.isSuccess, so this method adds no checks of
     * its own.
     */
    public static boolean isSuccess(GamebaseException exception)
    {
        return GamebaseError.isSuccess(exception);
    }

    /**
     * isSandbox and both Launching getters go through LaunchingController.getInstance().
     */
    public static boolean isSandbox()
    {
        return LaunchingController.getInstance().isSandbox();
    }

    /**
     * Every system-info getter asks GamebaseSystemInfo.getInstance() on each call, so the values
     * are whatever that instance holds at the moment of the call.
     */
    public static String getSDKVersion()
    {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static String getCarrierCode()
    {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCarrierName()
    {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    public static String getCountryCode()
    {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * Device and USIM country codes come from separate GamebaseSystemInfo getters, and
     * getCountryCode is a third, distinct getter.
     */
    public static String getCountryCodeOfDevice()
    {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static String getCountryCodeOfUSIM()
    {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getDeviceLanguageCode()
    {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    public final static class Network
    {
        /**
         * All three network readers ask the network state separately, so each call reads the state afresh.
         */
        public static boolean isConnected()
        {
            return NetworkManager.getInstance().isConnected();
        }

        /**
         * Returns the int the network manager reports; getTypeName gives the matching name as a
         * String.
         */
        public static int getType()
        {
            return NetworkManager.getInstance().getType();
        }

        public static String getTypeName()
        {
            return NetworkManager.getInstance().getTypeName();
        }
    }

    public final static class ImageNotice
    {
        public static void showImageNotices(Activity activity, GamebaseCallback callback)
        {
            // Passes null for both the configuration and the data callback, so only callback
            // receives a result.
            showImageNotices(activity, null, callback, null);
        }

        public static void showImageNotices(Activity activity, ImageNoticeConfiguration configuration, GamebaseCallback callback, GamebaseDataCallback<String> dataCallback)
        {
            ImageNoticeStaticWrapper.openImageNotices(activity, configuration, callback, dataCallback);
        }

        /**
         * Closing goes through the same ImageNoticeStaticWrapper that opens notices, with only the
         * activity passed.
         */
        public static void closeImageNotices(Activity activity)
        {
            ImageNoticeStaticWrapper.closeImageNotices(activity);
        }
    }

    public final static class Community
    {
        public static void openCommunity(Activity activity, CommunityConfiguration communityConfiguration, GamebaseCallback callback)
        {
            // Passes all three arguments through unchanged; null handling is left to
            // CommunityStaticWrapper.
            CommunityStaticWrapper.openCommunity(activity, communityConfiguration, callback);
        }
    }

    public final static class Contact
    {
        public static void requestContactURL(GamebaseDataCallback<String> callback)
        {
            // Fills in a null configuration, so this overload and the two-argument one reach the
            // same wrapper method.
            ContactStaticWrapper.requestContactURL(null, callback);
        }

        public static void requestContactURL(ContactConfiguration contactConfiguration, GamebaseDataCallback<String> callback)
        {
            ContactStaticWrapper.requestContactURL(contactConfiguration, callback);
        }

        public static void openContact(Activity activity, GamebaseCallback callback)
        {
            // Same pattern as requestContactURL: the shorter form passes null as the
            // configuration.
            ContactStaticWrapper.openContact(activity, null, callback);
        }

        public static void openContact(Activity activity, ContactConfiguration contactConfiguration, GamebaseCallback callback)
        {
            ContactStaticWrapper.openContact(activity, contactConfiguration, callback);
        }
    }

    public final static class WebView
    {
        /**
         * Only the URL is passed on; the configuration, both callbacks and the scheme list are
         * null.
         */
        public static void showWebView(Activity activity, String url)
        {
            WebViewManager.showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration gamebaseWebViewConfiguration)
        {
            // Keeps the configuration but still passes null for both callbacks and the scheme
            // list.
            WebViewManager.showWebView(activity, url, gamebaseWebViewConfiguration, null, null, null);
        }

        /**
         * The fullest form, which the shorter overloads feed with nulls; the scheme list and both
         * callbacks go to WebViewManager in this order.
         */
        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration gamebaseWebViewConfiguration, GamebaseCallback gamebaseCallback, List<String> schemeList, GamebaseDataCallback<String> gamebaseDataCallback)
        {
            WebViewManager.showWebView(activity, url, gamebaseWebViewConfiguration, gamebaseCallback, schemeList, gamebaseDataCallback);
        }

        public static void closeWebView(Activity activity)
        {
            WebViewManager.closeWebView(activity);
        }

        /**
         * Goes through WebViewManager like the other web calls, with only the activity and url
         * passed.
         */
        public static void openWebBrowser(Activity activity, String url)
        {
            WebViewManager.openWebBrowser(activity, url);
        }
    }

    public final static class Util
    {
        /**
         * Both permission methods hand the list through unchanged to PermissionsUtil, and results
         * of the request arrive through its own PermissionCallback type.
         */
        public static boolean checkPermissions(Context context, List<String> permissions)
        {
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        public static void requestPermissions(Context context, List<String> permissions, PermissionsUtil.PermissionCallback callback)
        {
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }

        public static void showToast(Context context, String message, int duration)
        {
            SimpleToast.showToast(context, message, duration);
        }

        public static void showAlert(Context context, String title, String message)
        {
            // Passes a null click listener and false as the last argument; the three-argument form
            // differs only in that the listener is null.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onClickListener)
        {
            // Same call as the three-argument showAlert, with the given listener passed in place
            // of null.
            SimpleAlertDialog.show(context, title, message, onClickListener, false);
        }
    }

    public final static class Analytics
    {
        public static void traceLevelUp(LevelUpData levelUpData)
        {
            // Both analytics calls forward the data object directly to AnalyticsStaticWrapper with
            // no checks here.
            AnalyticsStaticWrapper.traceLevelUp(levelUpData);
        }

        public static void setGameUserData(GameUserData gameUserData)
        {
            AnalyticsStaticWrapper.setGameUserData(gameUserData);
        }
    }

    public final static class Push
    {
        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseCallback callback)
        {
            // The three-argument form has no notification options; the four-argument form passes
            // option on, through a separate wrapper overload.
            PushStaticWrapper.registerPush(activity, configuration, callback);
        }

        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseNotificationOptions option, GamebaseCallback callback)
        {
            PushStaticWrapper.registerPush(activity, configuration, option, callback);
        }

        public static void queryNotificationAllowed(Context context, GamebaseDataCallback<Boolean> gamebaseDataCallback)
        {
            // Takes a Context rather than an Activity, as getNotificationOptions does, while
            // registerPush, queryPush and queryTokenInfo take an Activity.
            PushStaticWrapper.queryNotificationAllowed(context, gamebaseDataCallback);
        }

        public static GamebaseNotificationOptions getNotificationOptions(Context context)
        {
            // The only push call here that returns its result directly instead of through a
            // callback.
            return PushStaticWrapper.getNotificationOptions(context);
        }

        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> gamebaseDataCallback)
        {
            PushStaticWrapper.queryPush(activity, gamebaseDataCallback);
        }

        public static void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> gamebaseDataCallback)
        {
            PushStaticWrapper.queryTokenInfo(activity, gamebaseDataCallback);
        }
    }

    public final static class TemporaryWithdrawal
    {
        /**
         * activity is not passed on; only callback reaches AuthManager.
         */
        public static void requestWithdrawal(Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback)
        {
            AuthManager.requestTemporaryWithdrawal(callback);
        }

        public static void cancelWithdrawal(Activity activity, GamebaseCallback callback)
        {
            // Like requestWithdrawal, drops activity and passes only callback to AuthManager.
            AuthManager.cancelTemporaryWithdrawal(callback);
        }

        public static void withdrawImmediately(Activity activity, GamebaseCallback callback)
        {
            // Routes through the outer Gamebase.withdraw, which, unlike the other two calls here,
            // does pass activity on to AuthManager.withdraw.
            withdraw(activity, callback);
        }
    }

    public final static class Purchase
    {
        @Deprecated
        public static void requestActivatedPurchases(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> gamebaseDataCallback)
        {
            // The deprecated form builds a configuration with setAllStores(true), so it asks
            // across all stores, whereas the deprecated requestItemListOfNotConsumed builds a
            // default configuration without that setting.
            PurchaseStaticWrapper.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().setAllStores(true).build(), gamebaseDataCallback);
        }

        public static void requestActivatedPurchases(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableReceipt>> gamebaseDataCallback)
        {
            // The caller's configuration is passed as is; no all-stores default is added.
            PurchaseStaticWrapper.requestActivatedPurchases(activity, purchasableConfiguration, gamebaseDataCallback);
        }

        public static void requestItemListAtIAPConsole(Activity activity, GamebaseDataCallback<List<PurchasableItem>> gamebaseDataCallback)
        {
            PurchaseStaticWrapper.requestItemListAtIAPConsole(activity, gamebaseDataCallback);
        }

        @Deprecated
        public static void requestItemListOfNotConsumed(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> gamebaseDataCallback)
        {
            // Uses a default-built PurchasableConfiguration, with no setAllStores call, unlike the
            // deprecated requestActivatedPurchases.
            PurchaseStaticWrapper.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), gamebaseDataCallback);
        }

        public static void requestItemListOfNotConsumed(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableReceipt>> gamebaseDataCallback)
        {
            PurchaseStaticWrapper.requestItemListOfNotConsumed(activity, purchasableConfiguration, gamebaseDataCallback);
        }

        public static void requestItemListPurchasable(Activity activity, GamebaseDataCallback<List<PurchasableItem>> gamebaseDataCallback)
        {
            PurchaseStaticWrapper.requestItemListPurchasable(activity, gamebaseDataCallback);
        }

        public static void requestPurchase(Activity activity, String productId, GamebaseDataCallback<PurchasableReceipt> gamebaseDataCallback)
        {
            PurchaseStaticWrapper.requestPurchase(activity, productId, gamebaseDataCallback);
        }

        public static void requestPurchase(Activity activity, long itemKey, GamebaseDataCallback<PurchasableReceipt> gamebaseDataCallback)
        {
            // Overload chosen by argument type: a String goes to the productId form, while an int
            // or long literal, such as 1001, widens to long and goes to this itemKey form.
            PurchaseStaticWrapper.requestPurchase(activity, itemKey, gamebaseDataCallback);
        }

        public static void requestPurchase(Activity activity, String productId, String dynamicProductName, GamebaseDataCallback<PurchasableReceipt> gamebaseDataCallback)
        {
            // Adds dynamicProductName to the productId form; the wrapper receives both strings in
            // this order.
            PurchaseStaticWrapper.requestPurchase(activity, productId, dynamicProductName, gamebaseDataCallback);
        }

        public static void requestSubscriptionsStatus(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableSubscriptionStatus>> gamebaseDataCallback)
        {
            PurchaseStaticWrapper.requestSubscriptionsStatus(activity, purchasableConfiguration, gamebaseDataCallback);
        }

        @Deprecated
        public static String getStoreCode()
        {
            // Reads the store code from GamebaseSystemInfo, not from any purchase wrapper.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * Writes through GamebaseSystemInfo's setStoreCode, and getStoreCode reads it back from the same
         * instance.
         */
        @Deprecated
        public static void setStoreCode(String storeCode)
        {
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        @Deprecated
        public static void requestRetryTransaction(Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> gamebaseDataCallback)
        {
            // Passes only the activity and callback; no configuration is involved in this request.
            PurchaseStaticWrapper.requestRetryTransaction(activity, gamebaseDataCallback);
        }
    }

    public final static class Logger
    {
        public static void initialize(Context context, LoggerConfiguration configuration)
        {
            // Hands the configuration to GamebaseToastLogger; the deprecated two-argument
            // initialize further down does nothing.
            GamebaseToastLogger.initialize(context, configuration);
        }

        public static void setUserField(String name, Object value)
        {
            // The value is an Object and is passed through unconverted.
            GamebaseToastLogger.setUserField(name, value);
        }

        public static void debug(String message, Object... args)
        {
            // message is used as a java.util.Formatter pattern, so debug("hp=%d", 5) logs "hp=5",
            // and a specifier that does not match its argument throws an IllegalFormatException
            // before anything is logged.
            String formattedMessage = String.format(message, args);
            // Each formatted variant differs only in the LogLevel passed with the already-built
            // string.
            GamebaseToastLogger.log(LogLevel.DEBUG, formattedMessage);
        }

        public static void info(String message, Object... args)
        {
            String formattedMessage = String.format(message, args);
            GamebaseToastLogger.log(LogLevel.INFO, formattedMessage);
        }

        public static void warn(String message, Object... args)
        {
            String formattedMessage = String.format(message, args);
            GamebaseToastLogger.log(LogLevel.WARN, formattedMessage);
        }

        public static void error(String message, Object... args)
        {
            String formattedMessage = String.format(message, args);
            GamebaseToastLogger.log(LogLevel.ERROR, formattedMessage);
        }

        public static void fatal(String message, Object... args)
        {
            String formattedMessage = String.format(message, args);
            GamebaseToastLogger.log(LogLevel.FATAL, formattedMessage);
        }

        /**
         * A call with a single String binds to this overload rather than the varargs one, because
         * Java tries fixed-arity methods first, so a literal "%" in message is logged as is.
         */
        public static void debug(String message)
        {
            GamebaseToastLogger.log(LogLevel.DEBUG, message);
        }

        public static void info(String message)
        {
            GamebaseToastLogger.log(LogLevel.INFO, message);
        }

        public static void warn(String message)
        {
            GamebaseToastLogger.log(LogLevel.WARN, message);
        }

        public static void error(String message)
        {
            GamebaseToastLogger.log(LogLevel.ERROR, message);
        }

        public static void fatal(String message)
        {
            GamebaseToastLogger.log(LogLevel.FATAL, message);
        }

        /**
         * A call such as debug(msg, map) binds here and not to the varargs form, because
         * fixed-arity overloads are tried first; the map is passed alongside the message
         * unformatted.
         */
        public static void debug(String message, Map<String, String> data)
        {
            GamebaseToastLogger.log(LogLevel.DEBUG, message, data);
        }

        public static void info(String message, Map<String, String> data)
        {
            GamebaseToastLogger.log(LogLevel.INFO, message, data);
        }

        public static void warn(String message, Map<String, String> data)
        {
            GamebaseToastLogger.log(LogLevel.WARN, message, data);
        }

        public static void error(String message, Map<String, String> data)
        {
            GamebaseToastLogger.log(LogLevel.ERROR, message, data);
        }

        public static void fatal(String message, Map<String, String> data)
        {
            GamebaseToastLogger.log(LogLevel.FATAL, message, data);
        }

        public static void setLoggerListener(LoggerListener listener)
        {
            // The listener is stored and used by GamebaseToastLogger; nothing is kept here.
            GamebaseToastLogger.setLoggerListener(listener);
        }

        public static void report(String title, Throwable throwable)
        {
            // Passes null as the data map; the three-argument form passes the caller's map
            // instead.
            GamebaseToastLogger.report(title, throwable, null);
        }

        public static void report(String title, Throwable throwable, Map<String, String> data)
        {
            GamebaseToastLogger.report(title, throwable, data);
        }

        /**
         * Has an empty body: neither context nor callback is used, so the callback is never
         * invoked.
         */
        @Deprecated
        public static void initialize(Context context, GamebaseCallback callback)
        {
        }
    }

    public final static class Launching
    {
        public static LaunchingInfo getLaunchingInformations()
        {
            return LaunchingController.getInstance().getLaunchingInfo();
        }

        public static int getLaunchingStatus()
        {
            // The status object may be null, for example before launching data exists, so it is
            // checked before getCode is called.
            LaunchingStatus status = LaunchingController.getInstance().getLaunchingStatus();
            // Maps a null status to 0; otherwise returns status.getCode(), for example a status
            // whose code is 200 yields 200.
            return status == null ? 0 : status.getCode();
        }
    }

    public static void removeAllEventHandler()
    {
        // Event handlers live in GamebaseEventHandlerManager; clearing them leaves observers and
        // server push events, which are held elsewhere, untouched.
        GamebaseEventHandlerManager.removeAllEventHandler();
    }

    public static void addEventHandler(GamebaseEventHandler handler)
    {
        GamebaseEventHandlerManager.addEventHandler(handler);
    }

    public static void removeEventHandler(GamebaseEventHandler handler)
    {
        GamebaseEventHandlerManager.removeEventHandler(handler);
    }

    public static String getAccessToken()
    {
        // The token and user ID getters read from AuthManager on each call and keep nothing here.
        return AuthManager.getAccessToken();
    }

    public static String getUserID()
    {
        return AuthManager.getUserID();
    }

    public static String getAuthProviderUserID(String providerName)
    {
        // Both provider getters take the provider name and look it up in AuthManager.
        return AuthManager.getAuthProviderUserID(providerName);
    }

    public static String getAuthProviderAccessToken(String providerName)
    {
        return AuthManager.getAuthProviderAccessToken(providerName);
    }

    public static List<String> getAuthMappingList()
    {
        // Returns whatever list AuthManager gives back, without copying it here.
        return AuthManager.getAuthMappingList();
    }

    public static String getLastLoggedInProvider()
    {
        return AuthManager.getLastLoggedInProvider();
    }

    public static void login(Activity activity, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback)
    {
        // A Map as the second argument selects this overload, which goes to
        // AuthManager.loginWithMap rather than AuthManager.login.
        AuthManager.loginWithMap(activity, configuration, callback);
    }

    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback)
    {
        // Fills in a null configuration and calls the four-argument form; passing a literal null
        // as the second argument would be ambiguous between the String and Map overloads and would
        // not compile.
        login(activity, providerName, null, callback);
    }

    public static void login(Activity activity, String providerName, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.login(activity, providerName, configuration, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback)
    {
        // Passes null as the configuration, reaching the same AuthManager method as the
        // three-argument form.
        AuthManager.loginForLastLoggedInProvider(activity, null, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.loginForLastLoggedInProvider(activity, configuration, callback);
    }

    public static void addMapping(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback)
    {
        // Same null-filling as login; a literal null second argument is likewise ambiguous with
        // the Map overload.
        addMapping(activity, providerName, null, callback);
    }

    public static void addMapping(Activity activity, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.addMapping(activity, configuration, callback);
    }

    public static void addMapping(Activity activity, String providerName, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.addMapping(activity, providerName, configuration, callback);
    }

    /**
     * changeLogin and the ticket form of addMappingForcibly take the same ForcingMappingTicket but
     * reach different AuthManager methods, changeLogin and addMappingForcibly.
     */
    public static void changeLogin(Activity activity, ForcingMappingTicket forcingMappingTicket, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.changeLogin(activity, forcingMappingTicket, callback);
    }

    public static void addMappingForcibly(Activity activity, Map<String, Object> configuration, String key, GamebaseDataCallback<AuthToken> callback)
    {
        // The Map and String forms with a key are distinguished only by the second argument's
        // type, so a literal null there fails to compile.
        AuthManager.addMappingForcibly(activity, configuration, key, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String key, GamebaseDataCallback<AuthToken> callback)
    {
        // Fills in a null configuration; the configuration sits fourth here, after key, unlike in
        // login and addMapping.
        addMappingForcibly(activity, providerName, key, null, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String key, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.addMappingForcibly(activity, providerName, key, configuration, callback);
    }

    public static void addMappingForcibly(Activity activity, ForcingMappingTicket forcingMappingTicket, GamebaseDataCallback<AuthToken> callback)
    {
        AuthManager.addMappingForcibly(activity, forcingMappingTicket, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback)
    {
        // Passes the activity and callback through to AuthManager.logout.
        AuthManager.logout(activity, callback);
    }

    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback)
    {
        // Removes the mapping for one provider name, passed on with the activity and callback to
        // AuthManager.
        AuthManager.removeMapping(activity, providerName, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback)
    {
        AuthManager.withdraw(activity, callback);
    }

    public static AuthProviderProfile getAuthProviderProfile(String providerName)
    {
        // Returns the profile AuthManager holds for the given provider name.
        return AuthManager.getAuthProviderProfile(providerName);
    }

    public static void transferAccountWithIdPLogin(String accountPassword, String accountId, GamebaseDataCallback<AuthToken> callback)
    {
        // The arguments reach AuthManager as accountId, accountPassword, the reverse of this
        // method's parameter order, so a change to either signature must keep this swap in step.
        AuthManager.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback)
    {
        // Query, issue and renew all report a TransferAccountInfo through the callback; only renew
        // takes a configuration.
        AuthManager.queryTransferAccount(callback);
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback)
    {
        AuthManager.issueTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration transferAccountRenewConfiguration, GamebaseDataCallback<TransferAccountInfo> callback)
    {
        AuthManager.renewTransferAccount(transferAccountRenewConfiguration, callback);
    }

    public static BanInfo getBanInfo()
    {
        // Returned straight from AuthManager, with no check here.
        return AuthManager.getBanInfo();
    }

    public static void addObserver(Observer observer)
    {
        // Observers are held by ObserverManager.INSTANCE, apart from event handlers and server
        // push events.
        ObserverManager.INSTANCE.addObserver(observer);
    }

    public static void removeAllObserver()
    {
        ObserverManager.INSTANCE.removeAllObservers();
    }

    public static void removeObserver(Observer observer)
    {
        ObserverManager.INSTANCE.removeObserver(observer);
    }

    public static void addServerPushEvent(ServerPushEvent serverPushEvent)
    {
        // Server push events are held by ServerPushEventManager.INSTANCE, so
        // removeAllServerPushEvent clears only this set.
        ServerPushEventManager.INSTANCE.addServerPushEvent(serverPushEvent);
    }

    public static void removeAllServerPushEvent()
    {
        ServerPushEventManager.INSTANCE.removeAllServerPushEvent();
    }

    public static void removeServerPushEvent(ServerPushEvent serverPushEvent)
    {
        ServerPushEventManager.INSTANCE.removeServerPushEvent(serverPushEvent);
    }

    public final static class Terms
    {
        public static boolean isShowingTermsView()
        {
            // Returns the wrapper's flag directly; no view state is kept here.
            return TermsStaticWrapper.isShowingTermsView();
        }

        public static void showTermsView(Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback)
        {
            // Passes null as the terms configuration, reaching the same wrapper method as the
            // three-argument form.
            TermsStaticWrapper.showTermsView(activity, null, callback);
        }

        public static void showTermsView(Activity activity, GamebaseTermsConfiguration termsConfiguration, GamebaseDataCallback<GamebaseDataContainer> callback)
        {
            TermsStaticWrapper.showTermsView(activity, termsConfiguration, callback);
        }

        public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback)
        {
            // Query and update both go to TermsStaticWrapper; update reports through a plain
            // GamebaseCallback with no data.
            TermsStaticWrapper.queryTerms(activity, callback);
        }

        public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration updateTermsConfiguration, GamebaseCallback callback)
        {
            TermsStaticWrapper.updateTerms(activity, updateTermsConfiguration, callback);
        }
    }

    /**
     * Has an empty body; context is not used.
     */
    @Deprecated
    public static void activeApp(Context context)
    {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes the three activity-result values through unchanged.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
