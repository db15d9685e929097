package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class JPushUtil {

    /** The app's version name, or "" when it can't be read. */
    public static String GetVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
