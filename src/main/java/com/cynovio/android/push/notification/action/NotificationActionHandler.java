/*
 * Handles the intents built by NotificationActionIntents when a notification button is tapped.
 * handleIntent reads the action type, notification id, channel id and message from the extras,
 * drops the intent if any of them is missing or invalid, and then branches on the type. Each
 * branch that acts cancels the notification and reports a PushAction to the PushListenerManager.
 * Reply, open-url and open-app first send an "OPENED" analytics event when the message allows
 * analytics. On Android 12 and later, open-url and open-app fire the pending intent stored in the
 * extras; below that, the handler opens the URL or launches the app itself.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

class NotificationActionHandler {
    private static final String TAG = "NotificationActionIntentHandler";

    private final Context appContext;
    private final NotificationManagerCompat notificationManager;
    private final PushListenerManager pushListenerManager;

    NotificationActionHandler(Context context) {
        // Uses the system notification manager and the shared listener manager; the second
        // constructor lets both be supplied instead.
        this(context, NotificationManagerCompat.from(context), PushListenerManager.getInstance());
    }

    NotificationActionHandler(Context context, NotificationManagerCompat notificationManager, PushListenerManager pushListenerManager) {
        this.appContext = context;
        this.notificationManager = notificationManager;
        this.pushListenerManager = pushListenerManager;
    }

    private AnalyticsEvent createOpenedEvent(CynoVioPushMessage message) {
        return CynoVioPushAnalytics.getAnalyticsEvent(appContext, "OPENED", message);
    }

    @Nullable
    private static PushAction.ActionType getActionType(Bundle extras) {
        String actionType = extras.getString(NotificationActionIntents.EXTRA_ACTION_TYPE);
        // A missing or empty type yields null, which makes handleIntent ignore the intent.
        if (TextUtils.isEmpty(actionType)) {
            return null;
        }

        return PushAction.ActionType.from(actionType);
    }

    private static PushAction.Builder newActionBuilder(PushAction.ActionType actionType, int notificationId, String channelId, CynoVioPushMessage message) {
        return PushAction.newBuilder(actionType)
                .setNotificationId(notificationId)
                .setNotificationChannel(channelId)
                .setMessage(message);
    }

    @Nullable
    private static String getRemoteInputText(Intent intent, String resultKey) {
        // Null when the intent carries no remote-input results, for example when it was sent
        // without going through the reply UI.
        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
        if (bundle == null) {
            return null;
        }
        // Looks the text up under the per-button result key generated in
        // NotificationActionButtons.createReplyAction.
        return bundle.getString(resultKey);
    }

    // Only broadcast for apps targeting below Android 12 (S).
    @Deprecated
    private void sendCloseSystemDialogs() {
        // Checks the app's target SDK, not the running device's version. An app targeting S or
        // higher never sends the broadcast, even on an older device.
        int targetSdkVersion = appContext.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < Build.VERSION_CODES.S) {
            Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            appContext.sendBroadcast(intent);
        }
    }

    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    private void dismissNotification(int notificationId, String channelId, CynoVioPushMessage message) {
        // Cancels first, then closes system dialogs, and only then tells listeners. No analytics
        // event is sent for a dismiss.
        cancelNotification(notificationId);
        sendCloseSystemDialogs();
        dispatchDismiss(notificationId, channelId, message);
    }

    private void replyToNotification(int notificationId, String channelId, String userText, CynoVioPushMessage message) {
        PushAction.Builder actionBuilder = newActionBuilder(PushAction.ActionType.REPLY, notificationId, channelId, message);
        // userText may be null when no remote-input results were found; it is passed to listeners
        // unchanged.
        actionBuilder.setUserText(userText);
        dispatchAction(actionBuilder.build());
    }

    private void launchPendingIntent(PendingIntent contentIntent, int notificationId, String channelId, CynoVioPushMessage message) {
        // Analytics, cancellation and the listener callback all happen before the send. Listeners
        // therefore see OPEN_APP even when the pending intent was cancelled and only the error is
        // logged.
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        dispatchOpenApp(notificationId, channelId, message);
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.e(TAG, "Failed to send pending intent for notification", e);
        }
    }

    private void handleReply(Intent intent, String resultKey, int notificationId, String channelId, CynoVioPushMessage message) {
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        // The notification is cancelled before listeners receive the reply, whether or not any
        // text was read.
        replyToNotification(notificationId, channelId, getRemoteInputText(intent, resultKey), message);
    }

    private void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        CynoVioPushAnalytics.sendEvent(appContext, analyticsEvent);
    }

    private void dispatchAction(PushAction pushAction) {
        pushListenerManager.onReceiveAction(pushAction);
    }

    @Deprecated
    private void openUrl(String url) {
        NotificationUtils.openURL(appContext, url);
    }

    @Deprecated
    private void openUrlNotification(String url, int notificationId, String channelId, CynoVioPushMessage message) {
        // This is the pre-Android 12 path: the handler itself starts the URL after the usual
        // tracking, cancel, dialog close and listener dispatch.
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        sendCloseSystemDialogs();
        dispatchOpenUrl(notificationId, channelId, message);
        openUrl(url);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static PendingIntent getContentIntent(Bundle extras) {
        Parcelable contentIntent = extras.getParcelable(NotificationActionIntents.EXTRA_CONTENT_INTENT);
        // Returns null when the extra is absent or holds something other than a PendingIntent.
        if (contentIntent instanceof PendingIntent) {
            return (PendingIntent) contentIntent;
        }
        return null;
    }

    @Deprecated
    private void launchApp() {
        PackageManager packageManager = appContext.getPackageManager();
        // With no package manager or no launcher activity, the app is not started, but the caller
        // has already cancelled the notification and notified listeners.
        if (packageManager == null) {
            return;
        }

        Intent intent = packageManager.getLaunchIntentForPackage(appContext.getPackageName());
        if (intent == null) {
            return;
        }

        appContext.startActivity(intent);
    }

    @Deprecated
    private void openAppNotification(int notificationId, String channelId, CynoVioPushMessage message) {
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        sendCloseSystemDialogs();
        dispatchOpenApp(notificationId, channelId, message);
        launchApp();
    }

    private void openUrlPendingIntent(PendingIntent pendingIntent, int notificationId, String channelId, CynoVioPushMessage message) {
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        dispatchOpenUrl(notificationId, channelId, message);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.e(TAG, "Failed to send pending intent for notification", e);
        }
    }

    private void trackOpenedEvent(CynoVioPushMessage message) {
        // An event is sent only when the message enables analytics and the built event reports
        // itself valid; otherwise tracking does nothing.
        if (message.isAnalyticsEnabled()) {
            AnalyticsEvent analyticsEvent = createOpenedEvent(message);
            if (analyticsEvent.isValid()) {
                sendAnalyticsEvent(analyticsEvent);
            }
        }
    }

    @Nullable
    private static CynoVioPushMessage getMessage(Bundle extras) {
        Parcelable message = extras.getParcelable(NotificationActionIntents.EXTRA_MESSAGE);
        // An absent extra, or a parcelable of another type, gives null, and handleIntent then
        // drops the intent.
        if (message instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) message;
        }
        return null;
    }

    private void dispatchDismiss(int notificationId, String channelId, CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.DISMISS, notificationId, channelId, message).build();
        dispatchAction(action);
    }

    private static String getChannelId(Bundle extras) {
        return extras.getString(NotificationActionIntents.EXTRA_NOTIFICATION_CHANNEL_ID);
    }

    private void dispatchOpenApp(int notificationId, String channelId, CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.OPEN_APP, notificationId, channelId, message).build();
        dispatchAction(action);
    }

    private static int getNotificationId(Bundle extras) {
        // A missing id defaults to -1 so that handleIntent rejects it; a real id of 0 is still
        // accepted.
        return extras.getInt(NotificationActionIntents.EXTRA_NOTIFICATION_ID, -1);
    }

    private void dispatchOpenUrl(int notificationId, String channelId, CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.OPEN_URL, notificationId, channelId, message).build();
        dispatchAction(action);
    }

    @Nullable
    private static String getReplyInputResultKey(Bundle extras) {
        return extras.getString(NotificationActionIntents.EXTRA_REPLY_INPUT_RESULT_KEY);
    }

    @Nullable
    private static String getOpenUrlLink(Bundle extras) {
        return extras.getString(NotificationActionIntents.EXTRA_OPEN_URL_LINK);
    }

    /**
     * The checks run in order, and the first failure returns without cancelling the notification
     * or notifying anyone. Only the negative-id case is logged.
     */
    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        PushAction.ActionType actionType = getActionType(extras);
        if (actionType == null) {
            return;
        }

        int notificationId = getNotificationId(extras);
        if (notificationId < 0) {
            PushLog.e(TAG, "Notification ID must be 0 or greater than 0.");
            return;
        }

        String channelId = getChannelId(extras);
        // An intent with no usable channel id is dropped silently.
        if (TextUtil.isEmpty(channelId)) {
            return;
        }

        CynoVioPushMessage message = getMessage(extras);
        if (message == null) {
            return;
        }

        switch (actionType) {
            case REPLY:
                // Without the result key the reply is ignored entirely, and the notification stays
                // shown.
                String resultKey = getReplyInputResultKey(extras);
                if (!TextUtil.isEmpty(resultKey)) {
                    handleReply(intent, resultKey, notificationId, channelId, message);
                }
                break;

            case OPEN_URL:
                // On Android 12 and later, these intents arrive through the proxy activity with
                // the target pending intent in the extras. If the button had no URL, no content
                // intent was stored, so nothing happens and the notification stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent openUrlPendingIntent = getContentIntent(extras);
                    if (openUrlPendingIntent != null) {
                        openUrlPendingIntent(openUrlPendingIntent, notificationId, channelId, message);
                    }
                } else {
                    // Below Android 12 the URL travels as a plain string extra, and an empty link
                    // makes the tap do nothing.
                    String openUrlLink = getOpenUrlLink(extras);
                    if (!TextUtil.isEmpty(openUrlLink)) {
                        openUrlNotification(openUrlLink, notificationId, channelId, message);
                    }
                }
                break;

            case OPEN_APP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The content intent is absent when the app had no launch intent at build
                    // time; in that case the tap has no effect.
                    PendingIntent openAppPendingIntent = getContentIntent(extras);
                    if (openAppPendingIntent != null) {
                        launchPendingIntent(openAppPendingIntent, notificationId, channelId, message);
                    }
                } else {
                    openAppNotification(notificationId, channelId, message);
                }
                break;

            case DISMISS:
                // Dismiss needs no extra data beyond the common fields checked above.
                dismissNotification(notificationId, channelId, message);
                break;
        }
    }
}
