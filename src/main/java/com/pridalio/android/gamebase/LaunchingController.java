/*
 * Holds the launching state for the whole process in one instance. requestLaunchingInfo sends a
 * getLaunching request, built from the system info, over the shared web socket. On success it
 * stores the information and its status, tells the listeners, may post the status popup and then
 * answers; on failure it reports, tells the listeners and answers with the error.
 * requestLaunchingStatus refreshes only the status. clear forgets the state between initializes,
 * and release drops the listeners and turns the popup off.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.language.LanguageByLaunching;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener;
import com.pridalio.android.gamebase.message.Request;
import com.pridalio.android.gamebase.message.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the platform server for the launching information and status, keeps the latest, tells
 * the launching listeners, and shows the launching-status popup when the game may not be played.
 */
public final class LaunchingController {

    private static final String DOMAIN = "com.pridalio.android.gamebase.LaunchingController";
    private static final String API = "launching";
    /** The server answered with a failure. */
    static final int ERROR_SERVER = 2001;
    /** The answer could not be read. */
    static final int ERROR_RESPONSE = 2002;

    private static final LaunchingController INSTANCE = new LaunchingController();

    /**
     * Kept across clear; only release empties this set.
     */
    private final Set<LaunchingUpdateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Written in the web socket callbacks and read by the getters; null before the first success
     * and after clear.
     */
    private volatile LaunchingInfo launchingInfo;
    private volatile LaunchingStatus launchingStatus;
    /**
     * False until set, and false again after release.
     */
    private volatile boolean launchingStatusPopupEnabled;
    private volatile GamebaseInternalReport internalReport;

    private LaunchingController() {
    }

    public static LaunchingController getInstance() {
        return INSTANCE;
    }

    public void setLaunchingStatusPopupEnabled(boolean enabled) {
        launchingStatusPopupEnabled = enabled;
    }

    /** Told when the launching information cannot be had. */
    public void setInternalReport(GamebaseInternalReport report) {
        internalReport = report;
    }

    public void addLaunchingInfoListener(LaunchingUpdateListener listener) {
        listeners.add(listener);
    }

    /** Answers with the launching information, or with the error and the listeners told of it. */
    public void requestLaunchingInfo(final Activity activity, final GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        Request request = newRequest("getLaunching");
        request.putBody("osCode", systemInfo.getOsCodeForGamebaseServer());
        request.putBody("clientVersion", systemInfo.getAppVersion());
        request.putBody("storeCode", systemInfo.getStoreCode());
        request.putBody("deviceLanguage", systemInfo.getDeviceLanguageCode());
        request.putBody("deviceCountryCode", systemInfo.getCountryCodeOfDevice());
        // Country codes are empty strings until the system info has a context.
        request.putBody("usimCountryCode", systemInfo.getCountryCodeOfUSIM());

        GamebaseWebSocket.getInstance().request(request, (connectionInfo, response, error) -> {
            LaunchingInfo info = null;
            if (error == null) {
                try {
                    if (response.isSuccess()) {
                        // A body that is not valid launching JSON throws and becomes
                        // ERROR_RESPONSE.
                        info = new LaunchingInfo(response.body());
                    } else {
                        // Example: result code 5 with message denied gives an ERROR_SERVER error
                        // with 5 denied appended.
                        error = serverError(response);
                    }
                } catch (JSONException e) {
                    error = GamebaseError.newError(DOMAIN, ERROR_RESPONSE, e);
                }
            }
            if (error != null) {
                Logger.w(DOMAIN, "requestLaunchingInfo failed: " + error);
                // Read once into a local, so the null check and the call see the same report.
                GamebaseInternalReport report = internalReport;
                if (report != null) report.report(DOMAIN, "requestLaunchingInfo failed", error, null);
                // On failure the stored information and status stay as they were, and the
                // listeners hear of the failure before the caller does.
                for (LaunchingUpdateListener listener : listeners) listener.onGetLaunchingFailed(error);
                callback.onCallback(null, error);
                return;
            }
            // Stored before the listeners run, so a listener calling getLaunchingInfo sees the new
            // value.
            launchingInfo = info;
            launchingStatus = info.getStatus();
            for (LaunchingUpdateListener listener : listeners) listener.onLaunchingInfoUpdate(info);
            // A status that is not playable still answers with the information and no error; the
            // popup, when enabled, is only shown alongside.
            if (launchingStatusPopupEnabled && !LaunchingStatus.isPlayable(launchingStatus.getCode())) {
                showLaunchingStatusPopup(activity, launchingStatus);
            }
            callback.onCallback(info, null);
        });
    }

    /** Asks the server for the current status and keeps it. */
    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        GamebaseWebSocket.getInstance().request(newRequest("getLaunchingStatus"), (connectionInfo, response, error) -> {
            // Transport errors pass through unchanged; a failed answer becomes ERROR_SERVER,
            // carrying any languages the body holds.
            if (error == null && !response.isSuccess()) {
                error = serverError(response);
            }
            if (error != null) {
                callback.onCallback(null, error);
                return;
            }
            try {
                // The body must hold a status object, or the answer is ERROR_RESPONSE and the
                // stored status is kept. The stored launching information is not touched, so its
                // status can differ from getLaunchingStatus afterwards.
                launchingStatus = LaunchingStatus.from(new JSONObject(response.body()).getJSONObject("status"));
                callback.onCallback(launchingStatus, null);
            } catch (JSONException e) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, ERROR_RESPONSE, e));
            }
        });
    }

    private Request newRequest(String action) {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        // The app id is empty before setConfiguration.
        return new Request(API, action, systemInfo.getServerApiVersion(), systemInfo.getAppId());
    }

    /** The server's failure; the languages its answer still carries go with it as extras. */
    private static GamebaseException serverError(ServerResponse response) {
        GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ERROR_SERVER,
                response.resultCode() + " " + response.resultMessage());
        try {
            // A missing level anywhere in launching.app.language throws, and the error goes back
            // without extras. A missing language key gives a null extra.
            JSONObject language = new JSONObject(response.body()).getJSONObject("launching").getJSONObject("app").getJSONObject("language");
            error.putExtra(LanguageByLaunching.EXTRA_DEFAULT_LANGUAGE, language.optString("defaultLanguage", null));
            error.putExtra(LanguageByLaunching.EXTRA_DEVICE_LANGUAGE, language.optString("deviceLanguage", null));
        } catch (JSONException e) {
            // the answer carries no languages
        }
        return error;
    }

    private static void showLaunchingStatusPopup(final Activity activity, final LaunchingStatus status) {
        // Posted to the main thread, where dialogs must be shown; an activity that is finishing by
        // then gets no popup.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) return;
            SimpleAlertDialog.show(activity, "Launching status " + status.getCode(), status.getMessage(), null, false);
        });
    }

    /** The latest status: from the launching information, or from requestLaunchingStatus. */
    public LaunchingStatus getLaunchingStatus() {
        // Null before the first launching answer and after clear.
        return launchingStatus;
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public boolean isSandbox() {
        // False before the first launching information arrives.
        return launchingInfo != null && launchingInfo.isSandbox();
    }

    /** The host of another server ("iap", "push"), or null. */
    public String getHostUrl(String name) {
        // Also null when the information has no host for that name.
        return launchingInfo == null ? null : launchingInfo.getHostUrls().get(name);
    }

    public String getInitOption() {
        return launchingInfo == null ? null : launchingInfo.getInitOption();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The launching popups start no activity, so no result is theirs.
        Logger.v(DOMAIN, "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    /** Forgets the launching information and status of the previous initialize. */
    public void clear() {
        // The listeners and the popup flag stay.
        launchingInfo = null;
        launchingStatus = null;
    }

    /** Drops the listeners, which the next initialize adds again. */
    public void release() {
        listeners.clear();
        launchingStatusPopupEnabled = false;
    }
}
