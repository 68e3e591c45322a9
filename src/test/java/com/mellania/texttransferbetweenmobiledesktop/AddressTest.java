/*
 * Robolectric tests of MainActivity's address line and its Wi-Fi popup. The first connects through
 * the Wifi helper, then swaps the shadow WifiManager's connection info and sends connectivity
 * broadcasts to see the shown address follow; the second builds the activity without connecting
 * and follows the popup to the Wi-Fi settings.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import java.net.InetAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenShowsTheWifiAddressAndFollowsConnectivityChanges() throws Exception {
        Ui.forgetEarlierSnackbars();
        Wifi.connect(application);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView address = main.findViewById(R.id.text_connection);
        // Host from the Wi-Fi connection, port 8080.
        assertEquals("http://127.0.0.1:8080", address.getText().toString());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Ui.texts();
        assertEquals("http://127.0.0.2:8080", address.getText().toString());

        Wifi.disconnect(application);
        application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(Ui.texts().contains(main.getString(R.string.no_internet_available)));
    }

    @Test
    public void withoutWifiAPopupOffersWifiSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(main.getString(R.string.wifi_text_msg), shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the click's handler run, so the settings intent is recorded
        // as started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
