package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * The Push notification action intent class.
 */
class NotificationActionIntents {
    /**
     * The constant of Intent extra action type.
     */
    static final String EXTRA_ACTION_TYPE = "com.cynovio.push.notification.action.ACTION_TYPE";
    /**
     * The constant of Intent extra notification ID.
     */
    static final String EXTRA_NOTIFICATION_ID = "com.cynovio.push.notification.action.NOTIFICATION_ID";
    /**
     * The constant of Intent extra notification channel ID.
     */
    static final String EXTRA_NOTIFICATION_CHANNEL_ID = "com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID";
    /**
     * The constant of Intent extra message.
     */
    static final String EXTRA_MESSAGE = "com.cynovio.push.notification.MESSAGE";
    /**
     * The constant of Intent extra content intent.
     */
    static final String EXTRA_CONTENT_INTENT = "com.cynovio.push.notification.CONTENT_INTENT";
    /**
     * The constant of Intent extra reply input result key.
     */
    static final String EXTRA_REPLY_INPUT_RESULT_KEY = "com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY";
    /**
     * The constant of Intent extra open url link.
     */
    static final String EXTRA_OPEN_URL_LINK = "com.cynovio.push.notification.action.OPEN_URL_LINK";

    /**
     * Creates the pending intent to dismiss the push notification.
     *
     * @param context   the application context
     * @param id        the notification id
     * @param message   the push message
     * @param channelId the notification channel id
     * @return the pending intent to dismiss the push notification
     */
    static PendingIntent createDismissIntent(Context context, int id, String channelId, CynoVioPushMessage message) {
        Intent intent = createBaseIntent(PushAction.ActionType.DISMISS.toString(), id, channelId, message);
        intent.setClass(context, NotificationActionBroadcastReceiver.class);
        return NotificationIntents.IntentFactory.createDefaultBroadcastIntent(context, intent);
    }

    /**
     * Creates the pending intent to open url the push notification.
     *
     * @param context   the application context
     * @param id        the notification ID
     * @param url       the url link
     * @param message   the push message
     * @param channelId the notification channel id
     * @return the pending intent to open url the push notification
     */
    static PendingIntent createOpenUrlIntent(Context context, String url, int id, String channelId, CynoVioPushMessage message) {
        Intent intent = createBaseIntent(PushAction.ActionType.OPEN_URL.toString(), id, channelId, message);
        // Android 12 (S)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            // A null url leaves the link extra out, and below S the handler then ignores this
            // OPEN_URL action.
            if (url != null) {
                intent.putExtra(EXTRA_OPEN_URL_LINK, url);
            }
            return NotificationIntents.IntentFactory.createDefaultBroadcastIntent(context, intent);
        } else {
            // From S on, the notification opens ProxyNotificationActionActivity directly. The view
            // intent travels as a PendingIntent under EXTRA_CONTENT_INTENT, which
            // NotificationActionHandler sends. With a null url no content intent is attached, and
            // the handler then does nothing for OPEN_URL.
            if (url != null) {
                Intent urlIntent = NotificationIntents.IntentFactory.createViewIntent(url);
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_CONTENT_INTENT, NotificationIntents.IntentFactory.createActivityPendingIntent(context, urlIntent));
            }
            intent.setClass(context, ProxyNotificationActionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return NotificationIntents.IntentFactory.createActivityPendingIntent(context, intent);
        }
    }

    /**
     * These four extras are the ones NotificationActionHandler.handleIntent requires. The action
     * type is stored as the enum's string and read back with ActionType.from. A negative id, an
     * empty channel ID or a missing message makes the handler drop the intent.
     */
    private static Intent createBaseIntent(String actionType, int id, String channelId, CynoVioPushMessage message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(EXTRA_NOTIFICATION_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    /**
     * Creates the pending intent to open the push notification.
     *
     * @param context   the application context
     * @param id        the notification id
     * @param channelId notification channel id
     * @param message   the push message
     * @return the pending intent to open the push notification
     */
    static PendingIntent createOpenAppIntent(Context context, int id, String channelId, CynoVioPushMessage message) {
        Intent intent = createBaseIntent(PushAction.ActionType.OPEN_APP.toString(), id, channelId, message);

        // Android 12 (S)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            return NotificationIntents.IntentFactory.createDefaultBroadcastIntent(context, intent);
        } else {
            // If the app has no launch intent, no content intent is attached, and on S and above
            // the OPEN_APP action then does nothing.
            Intent launchIntent = NotificationIntents.IntentFactory.getLaunchIntent(context);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_CONTENT_INTENT, NotificationIntents.IntentFactory.createActivityPendingIntent(context, launchIntent));
            }
            intent.setClass(context, ProxyNotificationActionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return NotificationIntents.IntentFactory.createActivityPendingIntent(context, intent);
        }
    }

    /**
     * Creates the pending intent to reply the push notification.
     *
     * @param context        the application context
     * @param remoteInputKey the key of the input returned by the reply input
     * @param id             the notification id
     * @param message        the push message
     * @param channelId      the notification channel id
     * @return the pending intent to reply the push notification
     */
    static PendingIntent createReplyIntent(Context context, String remoteInputKey, int id, String channelId, CynoVioPushMessage message) {
        Intent intent = createBaseIntent(PushAction.ActionType.REPLY.toString(), id, channelId, message);
        intent.setClass(context, NotificationActionBroadcastReceiver.class);
        // The handler uses this key to read the reply text from the RemoteInput results. It must
        // equal the key given to the button's RemoteInput.
        intent.putExtra(EXTRA_REPLY_INPUT_RESULT_KEY, remoteInputKey);

        // From S a PendingIntent must state its mutability. It has to be mutable here so the
        // system can add the typed reply to the intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
                : PendingIntent.FLAG_UPDATE_CURRENT;

        return NotificationIntents.IntentFactory.createBroadcastPendingIntent(context, intent, flags);
    }
}
