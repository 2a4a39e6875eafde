/*
 * Drives the AppUtils adapter the way the engine would, calling it by name through Usdk.callMethod
 * after the main activity has been set up. Device info and the network name are read from shadowed
 * settings and connectivity state, set by setNetwork before each call. The safe-area call answers
 * asynchronously by sending a message to UnityPlayer, so safeArea runs the main looper and parses
 * the first queued message, and setCutout installs a display cutout beforehand. The join-group
 * call is checked with and without the target package installed.
 */
package com.quanovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;

import com.quanovex.usdk.sdk.Usdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(PlatformMainActivity.class).setup().get();
        // messages is read through the class, so entries from earlier tests or from activity setup
        // would come first; safeArea reads index 0 and needs this list empty.
        UnityPlayer.messages.clear();
    }

    @Test
    public void deviceInfoReportsIdNetworkAndPhone() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);

        // The adapter returns device info as a JSON string, parsed here to check its fields.
        JSONObject info = new JSONObject(Usdk.callMethod("AppUtils", "getDeviceInfo", null));

        assertEquals("id-1", info.getString("udid"));
        assertEquals("android", info.getString("os"));
        assertEquals("WIFI", info.getString("network"));
        assertEquals(android.os.Build.DISPLAY, info.getString("phoneVer"));
        assertEquals(android.os.Build.MODEL, info.getString("phoneMode"));
    }

    @Test
    public void networkNameFollowsTheActiveLink() {
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // A mobile link is named by its subtype: LTE gives "LTE" and NR gives "NR(New Radio) 5G".
        assertEquals("LTE", Usdk.callMethod("AppUtils", "getNetworkTypeName", null));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("NR(New Radio) 5G", Usdk.callMethod("AppUtils", "getNetworkTypeName", null));
        setNetwork(ConnectivityManager.TYPE_ETHERNET, 0);
        // Ethernet has no name of its own and, like having no active network at all, gives
        // "UNKNOWN".
        assertEquals("UNKNOWN", Usdk.callMethod("AppUtils", "getNetworkTypeName", null));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("UNKNOWN", Usdk.callMethod("AppUtils", "getNetworkTypeName", null));
    }

    @Test
    public void safeAreaWithoutNotchIsTheWholeScreen() throws Exception {
        JSONObject area = safeArea();

        assertEquals(false, area.getBoolean("hasNotch"));
        assertEquals(0, area.getInt("x"));
        assertEquals(0, area.getInt("y"));
        // Without a cutout the width equals the full display width from the display metrics.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, area.getInt("width"));
    }

    @Test
    public void safeAreaTakesEachNotchFromItsEdge() throws Exception {
        // 320x470 screen: a top notch 30 high, a bottom one from 450, a left one 20 wide across the
        // middle row (so it is no top or bottom one), and one in the centre that counts for no edge
        setCutout(new Rect(0, 200, 20, 260), new Rect(100, 0, 200, 30), new Rect(150, 200, 170, 260),
                new Rect(100, 450, 200, 470));

        JSONObject area = safeArea();

        // Traced from the rectangles: x is the left notch's width 20; width is 320 minus that 20,
        // with no right inset; y is 20, the bottom notch's 470 minus 450 and not the top one's 30;
        // height is 470 minus both 30 and 20, which is 420.
        assertEquals(true, area.getBoolean("hasNotch"));
        assertEquals(20, area.getInt("x"));
        assertEquals(20, area.getInt("y"));
        assertEquals(300, area.getInt("width"));
        assertEquals(470 - 30 - 20, area.getInt("height"));
    }

    @Test
    public void joinQQGroupNeedsQQ() {
        // Without the package installed the call answers the string "false" and shows a toast.
        assertEquals("false", Usdk.callMethod("AppUtils", "joinQQGroup", "k1"));
        assertEquals("QQ is not install", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        assertEquals("true", Usdk.callMethod("AppUtils", "joinQQGroup", "k1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent's data string is percent-encoded, and its end %26k%3Dk1 is the
        // encoded form of &k=k1, so the key given to the call sits at the end of the encoded url
        // parameter.
        assertTrue(started.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(started.getDataString().endsWith("%26k%3Dk1"));
    }

    private JSONObject safeArea() throws Exception {
        Usdk.callMethod("AppUtils", "getSafeArea", null);
        // The adapter posts its answer, so running the main looper is needed before any message is
        // present.
        shadowOf(Looper.getMainLooper()).idle();
        String message = UnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith("UsdkCallBack.NotchInfoResult("));
        // The payload sits between the first parenthesis and the last character, for example
        // UsdkCallBack.NotchInfoResult({"x":20}) gives {"x":20}.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    private void setCutout(Rect left, Rect top, Rect right, Rect bottom) {
        ShadowDisplay display = Shadow.extract(activity.getWindowManager().getDefaultDisplay());
        // Whatever the rectangles, the safe insets are fixed at left 20, top 30, right 0 and
        // bottom 20; the four rectangles go in as the left, top, right and bottom bounds.
        display.setDisplayCutout(new DisplayCutout(Insets.of(20, 30, 0, 20), left, top, right, bottom));
    }

    private void setNetwork(int type, int subType) {
        // The network is reported as connected and available, with the given type and subtype.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
