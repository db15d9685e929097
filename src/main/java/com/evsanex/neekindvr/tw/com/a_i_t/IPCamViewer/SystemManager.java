package com.evsanex.neekindvr.tw.com.a_i_t.IPCamViewer;

import android.util.Log;

/**
 * Route commands for the hotspot link (e.g. "ip route del dev rmnet0\n"). They need a root shell,
 * which this app is not given; each command is written to the log and reported as not run.
 */
public class SystemManager {
    private static final String TAG = "SystemManager";

    public static boolean WriteCmd(String cmd) {
        Log.i(TAG, "root shell unavailable, not run: " + cmd.trim());
        return false;
    }
}
