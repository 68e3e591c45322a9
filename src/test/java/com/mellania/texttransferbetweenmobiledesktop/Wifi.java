/*
 * Fakes the phone's network through Robolectric shadows. connect registers one connected Wi-Fi
 * NetworkInfo as both the Wi-Fi entry and the active network, and gives WifiManager connection
 * info at 127.0.0.1. disconnect clears only the active network.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.net.InetAddress;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Puts the Robolectric phone on a connected Wi-Fi network at 127.0.0.1, or off every network. */
public final class Wifi {

    public static void connect(Context context) throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Setting the Wi-Fi entry alone would answer only a lookup by type; this makes the same
        // info the one returned for the active network.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    public static void disconnect(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi entry and the WifiManager connection info set by connect stay in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
