package com.pridalio.android.gamebase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynovio.android.CynoVioSdk;

/**
 * The device's network state for Gamebase.Network, read afresh from ConnectivityManager on each
 * call (with the application context that activeApp hands on). With no active network the type
 * is {@link #TYPE_NOT} and its name "NONE".
 */
@SuppressWarnings("deprecation")
public final class NetworkManager {

    public static final int TYPE_NOT = -1;
    public static final String TYPE_NAME_NOT = "NONE";

    private static final NetworkManager INSTANCE = new NetworkManager();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** A ConnectivityManager TYPE_ constant. */
    public int getType() {
        NetworkInfo info = activeNetwork();
        return info == null ? TYPE_NOT : info.getType();
    }

    public String getTypeName() {
        NetworkInfo info = activeNetwork();
        return info == null ? TYPE_NAME_NOT : info.getTypeName();
    }

    private static NetworkInfo activeNetwork() {
        Context context = CynoVioSdk.getApplicationContext();
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
