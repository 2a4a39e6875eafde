/*
 * Turns the buttons of a push message's rich message into notification actions, each backed by a
 * pending intent from NotificationActionIntents that carries the notification id, channel id and
 * message. getButtonActions reads the button list and createActions maps each button's type to a
 * create helper. That helper builds the pending intent, and a build helper wraps it in an Action
 * with icon id 0. Reply buttons also get a random result key, which is placed both in the intent
 * and in the RemoteInput so the handler can read the typed text back.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NotificationActionButtons {

    private static Action createDismissAction(Context context, String buttonName, int notificationId, String channelId, CynoVioPushMessage message) {
        PendingIntent dismissIntent = NotificationActionIntents.createDismissIntent(context, notificationId, channelId, message);
        return buildDismissAction(buttonName, dismissIntent);
    }

    private static Action createOpenUrlAction(Context context, String buttonName, String url, int notificationId, String channelId, CynoVioPushMessage message) {
        PendingIntent openUrlIntent = NotificationActionIntents.createOpenUrlIntent(context, url, notificationId, channelId, message);
        return buildOpenUrlAction(buttonName, openUrlIntent);
    }

    private static Action buildDismissAction(String buttonName, PendingIntent dismissIntent) {
        // Dismiss, open-app and open-url actions differ only in their pending intent; the Action
        // itself is the same plain labelled button.
        return new Action.Builder(0, buttonName, dismissIntent).build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Action buildReplyAction(String resultKey, String buttonName, String hint, PendingIntent replyIntent) {
        // The remote input uses the same result key that createReplyAction put into the reply
        // intent; if the two keys differed, the handler could not find the user's text.
        RemoteInput remoteInput = buildRemoteInput(resultKey, hint);
        // Generated replies let the system offer suggested answers in addition to free text.
        return new Action.Builder(0, buttonName, replyIntent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static RemoteInput buildRemoteInput(String resultKey, String hint) {
        return new RemoteInput.Builder(resultKey)
                .setLabel(hint)
                .build();
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static List<Action> getButtonActions(Context context, int notificationId, String channelId, CynoVioPushMessage message) {
        List<ButtonInfo> buttons = getButtons(message);
        if (buttons == null) {
            // Returns null, not an empty list, when the message has no rich message or the rich
            // message has no button list, so callers must check for null before adding actions.
            return null;
        }

        return createActions(context, buttons, notificationId, channelId, message);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static List<Action> createActions(Context context, List<ButtonInfo> buttons, int notificationId, String channelId, CynoVioPushMessage message) {
        List<Action> buttonActions = new ArrayList<>();

        // The button list must be non-null. Actions keep the buttons' order, and a button that
        // yields no action is left out rather than added as a gap.
        for (ButtonInfo buttonInfo : buttons) {
            Action action = null;
            switch (PushAction.ActionType.from(buttonInfo.getButtonType())) {
                case REPLY:
                    // Reply actions need API 24. On API 23 the action stays null, so the reply
                    // button is silently dropped while the other buttons remain.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        action = createReplyAction(context, buttonInfo.getName(), buttonInfo.getHint(), notificationId, channelId, message);
                    }
                    break;

                case OPEN_URL:
                    action = createOpenUrlAction(context, buttonInfo.getName(), buttonInfo.getLink(), notificationId, channelId, message);
                    break;

                case OPEN_APP:
                    action = createOpenAppAction(context, buttonInfo.getName(), notificationId, channelId, message);
                    break;

                case DISMISS:
                    action = createDismissAction(context, buttonInfo.getName(), notificationId, channelId, message);
                    break;
            }

            // Any button whose type matched no case, or a reply button on an older device, leaves
            // action null and is skipped here.
            if (action != null) {
                buttonActions.add(action);
            }
        }

        return buttonActions;
    }

    @Nullable
    private static List<ButtonInfo> getButtons(CynoVioPushMessage message) {
        RichMessage richMessage = message.getRichMessage();
        if (richMessage == null) {
            return null;
        }

        return richMessage.getButtons();
    }

    private static Action createOpenAppAction(Context context, String buttonName, int notificationId, String channelId, CynoVioPushMessage message) {
        PendingIntent openAppIntent = NotificationActionIntents.createOpenAppIntent(context, notificationId, channelId, message);
        return buildOpenAppAction(buttonName, openAppIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Action createReplyAction(Context context, String buttonName, String hint, int notificationId, String channelId, CynoVioPushMessage message) {
        // A fresh UUID per reply button means two reply buttons on one notification get distinct
        // result keys and cannot read each other's text.
        String replyButtonResultKey = UUID.randomUUID().toString();
        PendingIntent replyButtonIntent = NotificationActionIntents.createReplyIntent(context, replyButtonResultKey, notificationId, channelId, message);
        return buildReplyAction(replyButtonResultKey, buttonName, hint, replyButtonIntent);
    }

    private static Action buildOpenAppAction(String buttonName, PendingIntent openAppIntent) {
        return new Action.Builder(0, buttonName, openAppIntent).build();
    }

    private static Action buildOpenUrlAction(String buttonName, PendingIntent openUrlIntent) {
        return new Action.Builder(0, buttonName, openUrlIntent).build();
    }
}
