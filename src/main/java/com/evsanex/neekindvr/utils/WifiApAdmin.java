package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Switches the phone's Wi-Fi hotspot. The hotspot calls are hidden platform API, so they are
 * reached by name; a platform without them leaves the hotspot as it is.
 */
public class WifiApAdmin {
    private static final String TAG = "WifiApAdmin";
    private WifiManager mWifiManager;

    public WifiApAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Turns the hotspot on with config, or off. Client Wi-Fi and the hotspot share the radio, so
     * Wi-Fi is switched off first when the hotspot goes on. Returns whether the hotspot switched.
     */
    public boolean setWifiApEnabledOfMine(WifiConfiguration config, boolean enabled) {
        if (enabled && mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
        boolean result = false;
        try {
            if (config != null) {
                Method setConfig = WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class);
                setConfig.invoke(mWifiManager, config);
            }
            Method setEnabled = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            result = (Boolean) setEnabled.invoke(mWifiManager, config, enabled);
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "no hotspot switch on this platform: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "setWifiApEnabledOfMine: " + e);
        }
        return result;
    }
}
