/*
 * Builds Intents and PendingIntents that launch the app, view a URI, or reach an activity,
 * broadcast receiver or service. Each PendingIntent gets a request code from
 * NotificationUtils.createNewId, and every builder except createBroadcastPendingIntent uses
 * FLAG_UPDATE_CURRENT with the mutability flag added by withMutabilityFlag.
 */
package push.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.cynovio.android.push.notification.util.NotificationUtils;

public class IntentFactory {

    /**
     * The system tells PendingIntents apart partly by request code, so different ids keep
     * FLAG_UPDATE_CURRENT from overwriting the extras of an earlier intent.
     */
    private static int newRequestCode() {
        return NotificationUtils.createNewId();
    }

    // Android 12 (API 31) and later require an explicit mutability flag.
    private static int withMutabilityFlag(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (flags | PendingIntent.FLAG_IMMUTABLE)
                : flags;
    }

    public static PendingIntent createActivityPendingIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, newRequestCode(), intent, withMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The flags are used exactly as given, with no mutability flag added, so on API 31 and later
     * the caller must include one itself.
     */
    public static PendingIntent createBroadcastPendingIntent(Context context, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, newRequestCode(), intent, flags);
    }

    /**
     * Returns null when there is no PackageManager; getLaunchIntentForPackage also returns null
     * for a package with no launcher activity.
     */
    public static Intent getLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }

        return pm.getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Uri.parse does not validate the string, so a malformed URI still yields an intent and only
     * fails when it is started.
     */
    public static Intent createViewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    public static PendingIntent createDefaultBroadcastIntent(Context context, Intent intent) {
        return createBroadcastPendingIntent(context, intent, withMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent createServicePendingIntent(Context context, Intent intent) {
        return PendingIntent.getService(context, newRequestCode(), intent, withMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
