package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.resetproject.Presenter.GetFirmwareHttp;

public class NetworkUtil {

    /**
     * True when the active network is connected. A null context (before a screen has set it)
     * falls back to the application.
     */
    public static boolean isNetworkAvailable(Context context) {
        Context c = context != null ? context : MyApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String long2ip(long ip) {
        return GetFirmwareHttp.long2ip(ip);
    }
}
