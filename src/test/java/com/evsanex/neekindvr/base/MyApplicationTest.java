/*
 * Checks the application class: what is ready when the process starts, and how checkWifiState
 * decides whether the phone reaches the recorder, setting static flags as it goes. Robolectric's
 * Wi-Fi and connectivity managers supply the gateway and network state for each case. The last
 * test registers two screens and closes them with one call.
 */
package com.evsanex.neekindvr.base;

import static com.evsanex.neekindvr.TestHelper.ip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** The process starts in English with the image loader, the folders and the captions ready. */
    @Test
    public void startUp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Robolectric runs in English, so the stored language is "en".
        assertEquals("en", MyApplication.SYSTEMLANGUAGE);
        assertTrue(MyApplication.imageLoader.isInited());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EvsanexDVR/Firmwareupdate").isDirectory());
        // The refresh header's caption is taken from the app's strings at start, so it equals both
        // the resource and its English words.
        assertEquals(app.getString(R.string.str_header_pulling), ClassicsHeader.REFRESH_HEADER_PULLING);
        assertEquals("Pull down to refresh", ClassicsHeader.REFRESH_HEADER_PULLING);
    }

    /**
     * Turns Wi-Fi on with the given address as the DHCP gateway, the value checkWifiState compares
     * against the recorder's.
     */
    private static void wifiAt(String gateway) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip(gateway);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Wi-Fi at the recorder's gateway is the recorder. */
    @Test
    public void wifiAtRecorderGateway() {
        // DvrWifiGateway_copy holds the recorder's gateway. Matching it sets WifiConnectToDvr and
        // copies the value into DvrWifiGateway.
        wifiAt(MyApplication.DvrWifiGateway_copy);
        assertTrue(MyApplication.checkWifiState());
        assertTrue(MyApplication.WifiConnectToDvr);
        assertEquals(MyApplication.DvrWifiGateway_copy, MyApplication.DvrWifiGateway);
    }

    /** Another working network is not the recorder, but is usable. */
    @Test
    public void wifiElsewhereWithInternet() {
        wifiAt("10.1.2.1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi, which makes WifiNetworkIsOk true even though
        // the gateway is not the recorder's.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(MyApplication.checkWifiState());
        assertTrue(MyApplication.WifiNetworkIsOk);
        assertFalse(MyApplication.WifiConnectToDvr);
    }

    /** With Wi-Fi off the recorder is looked for in the ARP table by its stored MAC. */
    @Test
    public void wifiOffLooksUpStoredMac() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // The stored MAC is looked for in the ARP table. The test expects no match, which leaves
        // WifiHotspotConnectToDvr false while DvrHotspot_Ip_Mac is still set to a non-null value.
        SharedPreUtils.saveStringData(null, "DvrWifiHotMac", "02:00:00:00:00:99");
        assertFalse(MyApplication.checkWifiState());
        assertFalse(MyApplication.WifiHotspotConnectToDvr);
        assertTrue(MyApplication.DvrHotspot_Ip_Mac != null);
    }

    /** Screens registered together are closed together. */
    @Test
    public void closeScreensTogether() {
        // Two bare activities, only created, are enough for finishActivity to finish.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        Activity b = Robolectric.buildActivity(Activity.class).create().get();
        // Each is registered under its own key, and finishActivity must finish both.
        MyApplication.addDestoryActivity(a, "a");
        MyApplication.addDestoryActivity(b, "b");
        MyApplication.finishActivity();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
    }
}
