package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins a WPA2 network by name and password.
 */
public class WIFIutils {
    private final WifiManager wifiManager;

    public WIFIutils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Switches Wi-Fi on, replaces any saved network of that name with one holding this password and
     * connects to it. Returns whether the system accepted the network.
     */
    public boolean connectWifiTest(String ssid, String password) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        String quoted = "\"" + ssid + "\"";
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration config : saved) {
                if (quoted.equals(config.SSID)) {
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted;
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        int networkId = wifiManager.addNetwork(config);
        if (networkId < 0) {
            return false;
        }
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        return enabled && wifiManager.reconnect();
    }
}
