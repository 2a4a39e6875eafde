/*
 * Holds the process-wide singleton that activates the SDK with the application context and then
 * initializes it in stages. The stages are: reset controls and shared state, set up the web
 * socket, release and recreate the feature modules, wait for the language module, connect, fetch
 * launching information, and wire the modules to one internal report. activeApp must run before
 * initialize, since initialize reports an error while no context is stored. Every outcome of
 * initialize goes through a wrapped callback that calls the caller first and then publishes a core
 * data result. Module fields stay null until createModules runs, so getters can return null before
 * then.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.CynoVioSdk;
import com.pridalio.android.gamebase.analytics.AnalyticsTracker;
import com.pridalio.android.gamebase.analytics.AppEventDispatcher;
import com.pridalio.android.gamebase.analytics.ImageNoticeController;
import com.pridalio.android.gamebase.analytics.ObserverManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.callback.DataCallback;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInnerCommonIndicator;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.util.SharedState;
import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.error.GamebaseExceptionKt;
import com.pridalio.android.gamebase.validation.ValidationUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Unit;

/**
 * The class for terminal Gamebase Core.
 */
public final class GamebaseCore {

    /**
     * Receives every core data initialization result. The copy-on-write set ignores duplicates and
     * lets publishing iterate while the set changes. The only callback ever added is the internal
     * report at the end of initializeModules, and releaseModules empties the set on each new run.
     */
    private final CopyOnWriteArraySet<DataCallback> dataCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Built in the field initializer, so its constructor's setActive(false) runs while it has no
     * listeners, before the constructor below registers the session state observer.
     */
    private final LaunchingInfoStore launchingInfoStore = new LaunchingInfoStore();
    /**
     * Serves twice: as an active-state listener of the store, and as a launching info listener
     * registered during each initialize.
     */
    private final SessionStateObserver sessionStateObserver = new SessionStateObserver();
    private final ObserverManager observerManager = ObserverManager.INSTANCE;

    private final GamebaseLanguage language;
    private final GamebaseDebugger debugger = new GamebaseDebugger();
    private final ActivityResultRouter activityResultRouter;

    /**
     * Application context stored by activeApp. It is assigned once and never cleared, and
     * initialize stops with an error while it is null.
     */
    private Context context;

    private GamebaseInternalReport internalReport;

    /**
     * The module fields below stay null until createModules, or for IAP and push
     * initializeModules, has run. Each initialize replaces them.
     */
    private AuthCoreModule authCoreModule;
    private AnalyticsTracker analyticsTracker;
    private GamebaseCommunity community;
    private GamebaseContact contact;
    private GamebaseHeartbeat heartbeat;
    private ImageNoticeController imageNoticeController;
    private LaunchingController launchingController;
    private GamebaseTerms terms;
    private GamebaseToastIap toastIap;
    private GamebaseToastPush toastPush;
    private GamebaseWebSocket webSocket;

    /**
     * A weak reference, so the singleton does not keep the activity alive. getActivity returns
     * null once the activity is collected.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Becomes true only after every module initialized successfully. A repeated initialize sets it
     * back to false until that run succeeds.
     */
    private boolean initialized = false;

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, and class
     * initialization serializes concurrent first callers.
     */
    private static class Holder {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    private GamebaseCore() {
        // Lets the session state observer follow every later active-state change of the store.
        launchingInfoStore.addListener(sessionStateObserver);
        language = new GamebaseLanguage();
        activityResultRouter = new ActivityResultRouter();
    }

    /**
     * The annotation indicating that Gamebase must be initialized in advance.
     *
     * @hide
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @interface NotInitialized {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * The annotation indicating that the user must be logged in to Gamebase in advance.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @interface NotLoggedIn {
        String notLoggedInErrorMessage() default "You did not logged in Gamebase. Please login to Gamebase first.";
    }

    /**
     * The annotation indicating that {@link Activity} must be cached explicitly.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @interface NeedActivityCache {
        String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
    }

    /**
     * Whether the launching status code lets the game be played.
     */
    public static boolean isPlayable(int code) {
        return LaunchingStatus.isPlayable(code);
    }

    /**
     * Provides an interface indicating whether the received HTTP status code means success.
     *
     * @param code HTTP status code
     * @return TRUE if the received status code means success
     */
    public static boolean isSuccessStatusCode(int code) {
        // Half-open range. For example, 200 and 299 return true, while 199 and 300 return false.
        return 200 <= code && code < 300;
    }

    /**
     * Provides helpers for the launching module.
     *
     * @hide
     */
    public final static class LaunchingHelper {

        /**
         * @hide
         */
        private static void clear() {
            // Reads the singleton's field directly, so before createModules has run the controller
            // is null and nothing is cleared.
            LaunchingController controller = GamebaseCore.getInstance().launchingController;
            if (controller != null) {
                controller.clear();
            }
        }
    }

    /**
     * Provides a series of useful functions to control the <code>heartbeat</code> status.
     *
     * @hide
     */
    public final static class HeartbeatControl {

        /**
         * Starts the heartbeat.
         *
         * @hide
         */
        public static void start() {
            // Does nothing until createModules has created a heartbeat.
            GamebaseHeartbeat heartbeat = GamebaseCore.getInstance().heartbeat;
            if (heartbeat != null) {
                heartbeat.start();
            }
        }

        /**
         * Stops the heartbeat.
         *
         * @hide
         */
        public static void stop() {
            // With no heartbeat this does nothing, which lets resetControls call it on the very
            // first initialize.
            GamebaseHeartbeat heartbeat = GamebaseCore.getInstance().heartbeat;
            if (heartbeat != null) {
                heartbeat.stop();
            }
        }
    }

    /**
     * Returns an instance to be used by this SDK internally.
     */
    public static GamebaseCore getInstance() {
        return Holder.INSTANCE;
    }

    private void createModules() {
        // The controller, web socket and auth module come from shared singletons. The other
        // modules are new objects built on that web socket, so a repeated initialize replaces
        // them.
        launchingController = LaunchingController.getInstance();
        webSocket = GamebaseWebSocket.getInstance();
        authCoreModule = AuthCoreModule.getInstance();
        analyticsTracker = new AnalyticsTracker(webSocket);
        heartbeat = new GamebaseHeartbeat(webSocket, observerManager);
        imageNoticeController = new ImageNoticeController(webSocket);
        contact = new GamebaseContact(webSocket);
        community = new GamebaseCommunity(webSocket);

        // Restores the terms state saved in preferences, with -1 and null as defaults for missing
        // keys. This needs PreferencesUtil, which activeApp initializes.
        int termsSequence = PreferencesUtil.Companion.getInt("terms_sequence", -1);
        String termsVersion = PreferencesUtil.Companion.getString("terms_version", null);
        String termsUpdatePayload = PreferencesUtil.Companion.getString("terms_update_payload", null);
        terms = new GamebaseTerms(webSocket, termsSequence, termsVersion, termsUpdatePayload);
    }

    /**
     * Releases what a previous initialize created, just before createModules replaces it. Each
     * null check covers the first run, when no module exists yet.
     */
    private void releaseModules() {
        if (launchingController != null) {
            launchingController.release();
        }

        if (authCoreModule != null) {
            authCoreModule.release();
        }

        if (toastIap != null) {
            toastIap.release();
        }

        // Drops the previous internal report, so only the report of the coming run can become a
        // data callback.
        clearDataCallbacks();

        // Removes every system info listener, including the toastIap and internal report that
        // initializeModules added.
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();

        // Clears the event bus, where initializeModules registered the internal report.
        EventBus.getInstance().clear();

        if (heartbeat != null) {
            heartbeat.release();
        }

        if (toastPush != null) {
            toastPush.release();
        }

        if (analyticsTracker != null) {
            analyticsTracker.release();
        }

        if (terms != null) {
            terms.release();
        }
    }

    private void addDataCallback(DataCallback dataCallback) {
        dataCallbacks.add(dataCallback);
    }

    /**
     * Passes the same object to each registered callback. With none registered, nothing happens.
     */
    private <T> void publishToCallbacks(T data) {
        for (DataCallback dataCallback : dataCallbacks) {
            dataCallback.publish(data);
        }
    }

    private void clearDataCallbacks() {
        dataCallbacks.clear();
    }

    /**
     * Wires the freshly created modules once launching information is known. It returns the first
     * failure from auth, IAP or push initialization, or null when all steps succeed. An early
     * return leaves the later wiring undone and the internal report out of the data callbacks,
     * which notifyCoreDataInitialized checks. It uses authCoreModule, analyticsTracker, heartbeat,
     * terms and webSocket without null checks, so createModules must have run.
     */
    private GamebaseException initializeModules(final Activity activity, final GamebaseConfiguration configuration, final LaunchingInfo launchingInfo) {
        Logger.d("GamebaseCore", "initializeModules()");

        // The report is created before any step can fail, so it exists even on failure. It is
        // handed to the modules only at the end.
        internalReport = new GamebaseInternalReport(
                getContext(),
                launchingInfo.getTcgbStability(),
                configuration.getZoneType(),
                launchingInfo.getAppTypeCode());

        // The ban popup is enabled only when popups in general and ban popups in particular are
        // both enabled.
        GamebaseException error = authCoreModule.initialize(
                context,
                launchingInfo,
                launchingController.getInitOption(),
                configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableBanPopup);
        if (GamebaseExceptionKt.isFailure(error)) {
            return error;
        }

        analyticsTracker.setConfiguration(configuration);

        // IAP setup combines the launching info's IAP id map with the controller's "iap" host URL
        // and the store and zone from the configuration.
        Map<String, String> iapMap = launchingInfo.getIapIdMap();
        String iapServerUrl = launchingController.getHostUrl("iap");
        GamebaseToastIapConfiguration iapConfig = new GamebaseToastIapConfiguration(
                activity,
                iapServerUrl,
                iapMap,
                configuration.getStoreCode(),
                configuration.getZoneType(),
                launchingController.getInitOption());
        toastIap = new GamebaseToastIap(activity, webSocket, iapConfig);
        error = toastIap.initialize();
        if (GamebaseExceptionKt.isFailure(error)) {
            return error;
        }

        GamebaseToastPushInitSettings pushInitSettings = new GamebaseToastPushInitSettings(
                launchingController.getHostUrl("push"),
                configuration.getPushType(),
                configuration.getZoneType());
        // Locale.ROOT keeps the upper-cased push type the same on every device locale. Without it,
        // a Turkish locale would turn "i" into a dotted capital.
        toastPush = new GamebaseToastPush(configuration.getPushType().toUpperCase(Locale.ROOT), pushInitSettings);
        error = toastPush.initialize(activity);
        if (GamebaseExceptionKt.isFailure(error)) {
            return error;
        }

        // Cross-module wiring happens only after auth, IAP and push have all initialized.
        authCoreModule.setLaunchingController(launchingController);

        authCoreModule.setAnalyticsTracker(analyticsTracker);

        authCoreModule.setHeartbeat(heartbeat);

        authCoreModule.setTerms(terms);

        // Passes the logged-in user to the NHN Cloud SDK.
        authCoreModule.addAuthTokenListener((authToken, providerName, profile) -> {
            // Runs for each auth token delivered. Optional policies come from the launching info
            // captured when the listener was added, and are passed on only when the common
            // indicator exists and its use flag is set.
            CynoVioSdk.setUserId(authToken.getUserId());

            List<String> optionalPolicies = new ArrayList<>();
            LaunchingInnerCommonIndicator commonIndicator = launchingInfo.getTcgbInnerCommonIndicator();
            if (commonIndicator != null) {
                optionalPolicies.addAll(commonIndicator.getOptionalPolicies());
                if (commonIndicator.isUseFlag()) {
                    CynoVioSdk.setOptionalPolicies(optionalPolicies);
                }
            }
        });

        // toastIap follows system info changes and records through the analytics tracker.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(toastIap);
        toastIap.setAnalyticsTracker(analyticsTracker);

        // Registering the report as a data callback marks that wiring completed.
        // notifyCoreDataInitialized relies on it. The same report instance then goes to system
        // info, the event bus and each module.
        addDataCallback(internalReport);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport);
        EventBus.getInstance().register(internalReport);
        authCoreModule.setInternalReport(internalReport);
        heartbeat.setInternalReport(internalReport);
        toastIap.setInternalReport(internalReport);
        toastPush.setInternalReport(internalReport);
        analyticsTracker.setInternalReport(internalReport);
        terms.setInternalReport(internalReport);
        launchingController.setInternalReport(internalReport);
        webSocket.setInternalReport(internalReport);

        return null;
    }

    /**
     * Runs from the wrapped callback after the caller's callback, for successes and failures
     * alike.
     */
    private void notifyCoreDataInitialized(final Context context, final GamebaseConfiguration configuration, final LaunchingInfo launchingInfo, final GamebaseException error) {
        GamebaseCoreDataInitializeResult coreDataInitResult = new GamebaseCoreDataInitializeResult(configuration, launchingInfo, error);

        // Notify registered data callbacks
        publishToCallbacks(coreDataInitResult);

        // Report through the provided internal report when the report is not a data callback:
        // modules have not been initialized, or their initialization stopped before registering it.
        if (!dataCallbacks.contains(internalReport)) {
            // While no internal report has been created in this process, it waits for the
            // asynchronously provided report.
            GamebaseInternalReportKt.getInternalReportAsync(context).whenReady(report -> {
                // whenReady runs this once the report is available. The lambda returns Unit
                // because the callback is a Kotlin function type.
                report.reportCoreDataInitResult(coreDataInitResult);
                return Unit.INSTANCE;
            });
        }
    }

    private void resetSharedStates() {
        // Runs on every initialize, before any new state is built.
        SharedState.reset();
    }

    private void resetControls() {
        // Stops leftovers of a previous run. Both steps do nothing before the first createModules.
        LaunchingHelper.clear();
        HeartbeatControl.stop();
    }

    /**
     * Returns a one-element list holding the configured server URL when it is non-empty. Otherwise
     * it returns the given list object itself. For example, a configured URL replaces every URL
     * from system info.
     */
    List<String> resolveServerUrlList(final GamebaseConfiguration configuration, final List<String>serverUrlList) {
        List<String> resolvedServerUrlList = new ArrayList<String>();
        String serverUrlFromConfig = configuration.getServerUrl();
        if (!StringUtils.isEmpty(serverUrlFromConfig)) {
            resolvedServerUrlList.add(serverUrlFromConfig);
        } else {
            resolvedServerUrlList = serverUrlList;
        }
        return resolvedServerUrlList;
    }

    /**
     * Forwards an activity result to the modules.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to each module that exists. Before createModules, the auth module and launching
        // controller are null and are skipped.
        if (authCoreModule != null) {
            authCoreModule.onActivityResult(requestCode, resultCode, data);
        }

        if (launchingController != null) {
            launchingController.onActivityResult(requestCode, resultCode, data);
        }

        if (activityResultRouter != null) {
            activityResultRouter.onActivityResult(requestCode, resultCode, data);
        }
    }

    void setActivity(final Activity activity) {
        // A null activity leaves any earlier reference in place.
        if (activity == null) {
            return;
        }

        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Initializes Gamebase with the given configuration.
     *
     * @param activity The activity
     * @param configuration A configuration object
     * @param callback The callback that will manipulate the result of initialization
     */
    public void initialize(
            final Activity activity,
            final GamebaseConfiguration configuration,
            final GamebaseDataCallback<LaunchingInfo> callback) {

        // Validated before any state is reset, so a null activity changes nothing.
        ValidationUtil.checkNotNull(activity, "activity");
        setActivity(activity);

        resetControls();

        resetSharedStates();

        // Every result path below goes through this wrapper, so the caller is notified first and
        // the core data listeners second. A null caller callback only skips the first part.
        final GamebaseDataCallback<LaunchingInfo> wrappedCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }

                // Falls back to the activity's application context when activeApp stored none, as
                // in the error path just below.
                Context context = getContext() == null ? activity.getApplicationContext() : getContext();
                notifyCoreDataInitialized(context, configuration, launchingInfo, error);
            }
        };

        // activeApp must have stored the application context. Otherwise the call fails here,
        // before preferences, the web socket or any module are touched.
        if (context == null) {
            String errorMessage = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().";
            Logger.e("GamebaseCore", errorMessage);
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage("GamebaseCore",
                            32,
                            errorMessage,
                            new IllegalStateException(errorMessage))
            );
            return;
        }

        // Saved before the remaining steps, so the zone type is stored even when a later step
        // fails.
        PreferencesUtil.Companion.putString("init_last_user_zone_type", configuration.getZoneType());

        // A repeated call is allowed. The flag stays false until this run succeeds.
        if (isInitialized()) {
            Logger.w("GamebaseCore", "It has already been initialized.");
            initialized = false;
        }

        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d("GamebaseCore", "NHN Cloud SDK Version: " + CynoVioSdk.getSdkVersion());

        GamebaseSystemInfo.getInstance().setConfiguration(configuration);
        AppEventDispatcher.INSTANCE.setListeners(EventBus.getInstance().getListeners());

        // A server URL set in the configuration takes precedence over the system info list.
        List<String> hostUrls = resolveServerUrlList(configuration, GamebaseSystemInfo.getInstance().getServerUrlList());

        // WebSocket initialization
        GamebaseException exception = GamebaseWebSocket.getInstance().initialize(context, hostUrls);
        // A web socket error returns before releaseModules, so the modules of a previous run stay
        // in place.
        if (exception != null) {
            wrappedCallback.onCallback(null, exception);
        } else {
            // Release modules which had been created before.
            releaseModules();
            // Create a new instance of modules.
            createModules();

            // The remaining steps run in order: listener registration, connect, launching info
            // request, then module initialization. Each failing step calls the wrapped callback
            // once and stops the chain.
            final Runnable coreInitRunnable = new Runnable() {
                @Override
                public void run() {
                    language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());

                    boolean launchingStatusPopupEnable = configuration.getUIPopupConfiguration().enablePopup &&
                            configuration.getUIPopupConfiguration().enableLaunchingStatusPopup;
                    launchingController.setLaunchingStatusPopupEnabled(launchingStatusPopupEnable);
                    // These listeners are registered before the launching request below is sent.
                    launchingController.addLaunchingInfoListener(webSocket);
                    launchingController.addLaunchingInfoListener(launchingInfoStore);
                    launchingController.addLaunchingInfoListener(sessionStateObserver);
                    launchingController.addLaunchingInfoListener(language);
                    launchingController.addLaunchingInfoListener(authCoreModule);
                    launchingController.addLaunchingInfoListener(contact);
                    launchingController.addLaunchingInfoListener(community);
                    launchingController.addLaunchingInfoListener(terms);
                    launchingController.addLaunchingInfoListener(activityResultRouter);

                    // Gives the web socket an asynchronous report source, because
                    // initializeModules sets its concrete report only later.
                    webSocket.setInternalReportProvider(GamebaseInternalReportKt.getInternalReportAsync(context));
                    // WebSocket connection
                    webSocket.connect((data, connectError) -> {
                        // On a connection error no launching request is made and no launching info
                        // is passed on.
                        if (connectError != null) {
                            // Return to requester.
                            wrappedCallback.onCallback(null, connectError);
                            return;
                        }

                        // Fetch the launching information.
                        launchingController.requestLaunchingInfo(activity, new GamebaseDataCallback<LaunchingInfo>() {
                            @Override
                            public void onCallback(LaunchingInfo info, GamebaseException exception) {
                                // This path passes on whatever info came back with the error. The
                                // other failure paths pass null.
                                if (exception != null) {
                                    // Return to requester.
                                    wrappedCallback.onCallback(info, exception);
                                    return;
                                }

                                // Initialization
                                GamebaseException result = initializeModules(activity, configuration, info);

                                if (GamebaseExceptionKt.isFailure(result)) {
                                    // Return to requester.
                                    wrappedCallback.onCallback(null, result);
                                    return;
                                }

                                // Set before the final callback, so isInitialized is already true
                                // when the caller is notified.
                                initialized = true;

                                // Finished
                                wrappedCallback.onCallback(info, null);
                            }
                        });
                    });
                }
            };

            // Everything after module creation waits until the language module reports it is
            // ready. The lambda returns Unit for the Kotlin callback type.
            language.waitForInitialization(() -> {
                coreInitRunnable.run();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Activates the SDK with the application context.
     */
    void activeApp(Context newContext) {
        // Sets up the process-level subsystems once. Later calls return early once a context is
        // stored. The context field is assigned last, so if a step throws it stays null and a
        // later call runs the setup again.
        Logger.d("GamebaseCore", "Gamebase.activeApp()");

        ValidationUtil.checkNotNull(newContext, "newContext");
        Context applicationContext = newContext.getApplicationContext();
        ValidationUtil.checkNotNull(applicationContext, "applicationContext");

        if (this.context != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }

        ValidationUtil.validateContext(applicationContext, false);

        GamebaseSystemInfo.getInstance().initialize(applicationContext, language);

        // Initialize PreferencesUtil
        PreferencesUtil.initialize(applicationContext);

        // The cast requires the application context to be an Application, otherwise it throws
        // ClassCastException.
        AppEventDispatcher.INSTANCE.initialize((Application) applicationContext);

        ContextInitializer.getInstance().initialize(applicationContext);

        activityResultRouter.initialize(applicationContext);

        language.initialize(applicationContext);

        this.context = applicationContext;
    }

    /**
     * Requests the launching status.
     *
     * @param callback The callback that will manipulate the result
     */
    public void requestLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        // Reads the field through the singleton, which is this same object. The controller exists
        // only after createModules.
        LaunchingController controller = GamebaseCore.getInstance().launchingController;
        controller.requestLaunchingStatus(callback);
    }

    public Context getContext() {
        return context;
    }

    AuthCoreModule getAuthCoreModule() {
        return authCoreModule;
    }

    GamebaseCommunity getCommunityModule() {
        return community;
    }

    GamebaseContact getContactModule() {
        return contact;
    }

    LaunchingInfoStore getLaunchingInfoStore() {
        return launchingInfoStore;
    }

    GamebaseDebugger getDebugger() {
        return debugger;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public GamebaseCommunity getCommunity() {
        return community;
    }

    public GamebaseContact getContact() {
        return contact;
    }

    /*package*/
    ImageNoticeController getImageNoticeController() {
        return imageNoticeController;
    }

    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }

    /*package*/
    GamebaseLanguage getLanguage() {
        return language;
    }

    public Activity getActivity() {
        // Returns null when no activity was set or the referenced activity has been collected.
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Returns the latest launching status.
     */
    public LaunchingStatus getLaunchingStatus() {
        LaunchingController controller = GamebaseCore.getInstance().launchingController;
        return controller.getLaunchingStatus();
    }

    /*package*/
    GamebaseTerms getTerms() {
        return terms;
    }

    public GamebaseToastIap getToastIap() {
        return toastIap;
    }

    /*package*/
    GamebaseToastPush getToastPush() {
        return toastPush;
    }

    public ActivityResultRouter getActivityResultRouter() {
        return activityResultRouter;
    }

    /*package*/
    boolean isInitialized() {
        return initialized;
    }
}
