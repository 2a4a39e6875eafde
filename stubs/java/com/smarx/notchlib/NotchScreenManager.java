/*
 * Small working replacement for the notch library (not served by any registry): reports the
 * display cutout rects of the activity's display, in screen pixels, once the window is up.
 */
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void getNotchInfo(final Activity activity, final INotchScreen.NotchScreenCallback callback) {
        activity.getWindow().getDecorView().post(() -> {
            INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
            DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? activity.getWindowManager().getDefaultDisplay().getCutout() : null;
            if (cutout != null) {
                info.notchRects.addAll(cutout.getBoundingRects());
                info.hasNotch = !info.notchRects.isEmpty();
            }
            callback.onResult(info);
        });
    }
}
