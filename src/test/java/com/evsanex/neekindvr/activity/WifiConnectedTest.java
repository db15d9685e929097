/*
 * Tests the Wi-Fi list screen with Robolectric's Wi-Fi manager. Saved networks are added before
 * the screen starts, a scan-results broadcast makes it list them, and a tap joins one. A second
 * test leaves the screen after a join and checks that nothing it scheduled shows a toast later.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.evsanex.neekindvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectedTest {

    /**
     * Builds a saved network with only its SSID set, quoted the way Android stores the SSID of a
     * named network.
     */
    private static WifiConfiguration saved(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = ssid;
        return c;
    }

    /** Saved networks are listed once each after a scan; a tap joins the one picked. */
    @Test
    public void listsSavedNetworksAndJoins() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the check below shows that opening the screen turns it on.
        wifi.setWifiEnabled(false);
        wifi.addNetwork(saved("\"Home\""));
        wifi.addNetwork(saved("\"Evsanex8888\""));
        // "Home" is saved twice to show that a duplicate is listed once.
        wifi.addNetwork(saved("\"Home\""));
        WifiConnected activity = Robolectric.buildActivity(WifiConnected.class).setup().get();
        assertTrue(wifi.isWifiEnabled());

        // The broadcast is handled on the main looper, which idle() then runs.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.LV_wifi_info);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not fixed, so the position of the wanted network is looked up.
        int pick = "\"Evsanex8888\"".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(null, pick, pick);
        // The last network enabled, by netId, is the one joined, and its configuration gives the
        // SSID.
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        assertEquals("\"Evsanex8888\"", shadowOf(wifi).getWifiConfiguration(joined).SSID);
        // Joining reuses the saved entry, so the three added configurations stay three.
        assertEquals(3, wifi.getConfiguredNetworks().size());
    }

    /** Once the screen is left, the connection check stops. */
    @Test
    public void leavingStopsTheCheck() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.addNetwork(saved("\"Far\""));
        ActivityController<WifiConnected> c = Robolectric.buildActivity(WifiConnected.class).setup();
        c.get().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) c.get().findViewById(R.id.LV_wifi_info)).performItemClick(null, 0, 0);
        // The screen goes through pause, stop and destroy before time moves on.
        c.pause().stop().destroy();
        ShadowToast.reset();
        // Runs 11 s of main-thread tasks. Any connection check still scheduled would run, and the
        // test expects no toast from one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
