/*
 * Bridges device queries from a Unity-side SDK to Android: it reports the device id, model, build
 * string and network type as JSON, computes a notch-aware safe area, opens a QQ group link and
 * shows toasts. Every query goes through mActivity, so each public method needs the inherited
 * activity to be set first. getSafeArea is asynchronous: the notch library calls back,
 * calculateSafeArea turns the cutout rectangles into a SafeAreaInfo, and the result is pushed to
 * Unity as a NotchInfoResult event instead of being returned. OnCreate only logs the screen
 * metrics.
 */
package com.quanovex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.quanovex.usdk.sdk.UsdkBase;
import com.quanovex.usdk.sdk.UsdkCallBackEventDef;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUtils extends UsdkBase {

    /**
     * Works in real-display pixels and sorts each cutout by the screen midlines: a rect entirely
     * above halfHeight is a top cutout, entirely below is a bottom one, otherwise entirely left or
     * right of halfWidth. A rect that straddles both midlines is ignored. Each side keeps only its
     * largest inset. Example: a 1080x2340 screen with one cutout (400,0,680,90) gives top 90 and
     * the rest 0, so the result is x 0, y 0, width 1080, height 2250.
     */
    private SafeAreaInfo calculateSafeArea(INotchScreen.NotchScreenInfo notchScreenInfo){
        // Get real screen size
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes the system bars, so the insets are measured against the whole
        // panel, matching the cutout coordinates.
        wm.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        Log.d(TAG, "Screen real width（px）：" + width);
        Log.d(TAG, "Screen real height（px）：" + height);
        Log.d(TAG, "Screen real half width（px）：" + halfWidth);
        Log.d(TAG, "Screen real half height（px）：" + halfHeight);
        int unsafeSizeTop = 0;
        int unsafeSizeBottom = 0;
        int unsafeSizeLeft = 0;
        int unsafeSizeRight = 0;
        for (Rect rect : notchScreenInfo.notchRects) {
            if(rect.top < halfHeight && rect.bottom < halfHeight) {
                // Top
                if(unsafeSizeTop < rect.bottom) {
                    unsafeSizeTop = rect.bottom;
                }
            } else if(rect.top > halfHeight && rect.bottom > halfHeight) {
                // Bottom
                if(unsafeSizeBottom < height - rect.top) {
                    unsafeSizeBottom = height - rect.top;
                }
            } else if(rect.left < halfWidth && rect.right < halfWidth) {
                // Left
                if(unsafeSizeLeft < rect.right) {
                    unsafeSizeLeft = rect.right;
                }
            } else if(rect.left > halfWidth && rect.right > halfWidth) {
                // Right
                if(unsafeSizeRight < width - rect.left) {
                    unsafeSizeRight = width - rect.left;
                }
            }
        }

        Log.d(TAG, "Unsafe Size Top（px）：" + unsafeSizeTop);
        Log.d(TAG, "Unsafe Size Bottom（px）：" + unsafeSizeBottom);
        Log.d(TAG, "Unsafe Size Left（px）：" + unsafeSizeLeft);
        Log.d(TAG, "Unsafe Size Right（px）：" + unsafeSizeRight);

        SafeAreaInfo safeAreaInfo = new SafeAreaInfo();
        // hasNotch comes from the rect count, not from the library's own hasNotch flag.
        safeAreaInfo.hasNotch = (notchScreenInfo.notchRects.size() > 0);
        safeAreaInfo.x = unsafeSizeLeft;
        // y holds the bottom inset, so the safe rectangle's origin is its bottom-left corner.
        safeAreaInfo.y = unsafeSizeBottom;
        safeAreaInfo.width = width - unsafeSizeLeft - unsafeSizeRight;
        safeAreaInfo.height = height - unsafeSizeTop - unsafeSizeBottom;

        return safeAreaInfo;
    }

    /**
     * Returns false for a null or empty name without asking PackageManager. Otherwise a missing
     * package makes getApplicationInfo throw NameNotFoundException, which becomes false.
     */
    private boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Maps a TelephonyManager mobile subtype to a readable label. Any subtype not listed,
     * including NETWORK_TYPE_UNKNOWN, yields "UNKNOWN".
     */
    private static String getNetworkTypeName(int type) {
        String strNetworkType = "";
        switch(type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "CDMA - EvDo rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "CDMA - EvDo rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "CDMA - EvDo rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "CDMA - 1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                strNetworkType = "NR(New Radio) 5G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "CDMA - eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                strNetworkType = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                strNetworkType = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                strNetworkType = "IWLAN";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                strNetworkType = "UNKNOWN";
                break;
        }
        return strNetworkType;
    }

    /**
     * Logs only. The same DisplayMetrics is filled twice: getMetrics first for the app-usable
     * size, density and dpi, then getRealMetrics for the full panel. The first values must be
     * copied out before the second call overwrites them.
     */
    private void printScreenProperty() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null){
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            float density = dm.density;
            int densityDpi = dm.densityDpi;
            wm.getDefaultDisplay().getRealMetrics(dm);
            int realWidth = dm.widthPixels;
            int realHeight = dm.heightPixels;

            Log.d(TAG, "Screen width（px）：" + width);
            Log.d(TAG, "Screen height（px）：" + height);
            Log.d(TAG, "Screen real width（px）：" + realWidth);
            Log.d(TAG, "Screen real height（px）：" + realHeight);
            Log.d(TAG, "Screen density（0.75 / 1.0 / 1.5）：" + density);
            Log.d(TAG, "Screen density dpi（120 / 160 / 240）：" + densityDpi);
            // dp is px divided by density, truncated by the int cast: 1080 px at density 2.75 logs
            // 392.
            Log.d(TAG, "Screen width（dp）：" + (int) (width / density));
            Log.d(TAG, "Screen height（dp）：" + (int) (height / density));
        }
    }

    /**
     * Inner (non-static) class, so it can only be created from an AppUtils instance, as
     * calculateSafeArea does. Its public fields are what JSON.toJSONString serializes for Unity.
     */
    public class SafeAreaInfo {
        public boolean hasNotch;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    @Override
    public void OnCreate(Activity activity, Bundle bundle) {
        // super.OnCreate runs before printScreenProperty, which reads mActivity.
        super.OnCreate(activity, bundle);
        printScreenProperty();
    }

    public String getDeviceId() {
        // Reads the ANDROID_ID key through Settings.System; the result is passed straight into the
        // JSON that getDeviceInfo builds.
        return Settings.System.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Collects five fields into a flat JSON object, for example
     * {"udid":…,"os":"android","network":"WIFI","phoneVer":…,"phoneMode":…}. HashMap leaves the
     * key order unspecified.
     */
    public String getDeviceInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("udid", getDeviceId());
        map.put("os", "android");
        map.put("network", getNetworkTypeName());
        map.put("phoneVer", getSystemVersion());
        map.put("phoneMode", getPhoneModel());

        JSONObject obj = new JSONObject(map);
        return obj.toString();
    }

    /**
     * Uses the active network: mobile connections are resolved to their radio subtype label, Wi-Fi
     * gives "WIFI". No connectivity service, no active network, or any other transport (such as
     * Ethernet) falls through to "UNKNOWN".
     */
    public String getNetworkTypeName() {
        ConnectivityManager connectMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectMgr != null){
            NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
            if (netInfo != null) {
                int networkType = netInfo.getType();
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    return getNetworkTypeName(netInfo.getSubtype());
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
            }
        }
        return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    public String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns at once. The callback later computes the safe area and sends it to Unity as a
     * NotchInfoResult event whose payload is the SafeAreaInfo JSON.
     */
    public void getSafeArea() {
        NotchScreenManager.getInstance().getNotchInfo(mActivity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);  // Determine whether the screen has cutouts
                if (notchScreenInfo.hasNotch) {
                    for (Rect rect : notchScreenInfo.notchRects) {
                        Log.i(TAG, "Notch screen rect =  " + rect.toShortString());  // The coordinate information of each cutout
                    }
                }
                SafeAreaInfo safeAreaInfo = calculateSafeArea(notchScreenInfo);
                String strSafeAreaInfo = JSON.toJSONString(safeAreaInfo);
                Log.i(TAG, "Get notch info " + strSafeAreaInfo);
                sendCallBack2Unity(UsdkCallBackEventDef.NotchInfoResult.name(), strSafeAreaInfo);
            }
        });
    }

    public String getSystemVersion() {
        // Build.DISPLAY is the build display id string, not the numeric Android release.
        return android.os.Build.DISPLAY;
    }

    /**
     * Returns false with a toast when the QQ package is absent. Otherwise it builds the
     * mqqopensdkapi URI with key appended unencoded after the already-encoded k= parameter.
     */
    public boolean joinQQGroup(final String key) {
        if(!checkApkExist(mActivity, "com.tencent.mobileqq")) {
            showShortToast("QQ is not install");
            return false;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // If no installed activity handles this scheme, startActivity throws and the catch
            // reports an unsupported QQ version.
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            showShortToast("QQ version does not support");
        }
        return false;
    }

    public void showShortToast(String msg) {
        // Uses the application context so the toast does not depend on the activity's window.
        Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
