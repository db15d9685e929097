package com.evsanex.neekindvr.tw.com.a_i_t.IPCamViewer;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs the hotspot link's route commands (e.g. "ip route del dev rmnet0\n") in a root shell (su).
 * WriteCmd returns whether the command succeeded; false where no root shell can be had.
 */
public class SystemManager {
    private static final String TAG = "SystemManager";

    public static boolean WriteCmd(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd);
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "root shell unavailable, not run: " + cmd.trim());
            return false;
        }
    }
}
