package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App facts shown and sent by the about page.
 */
public class JPushUtil {

    /** The app's version name, or "" when it cannot be read. */
    public static String GetVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
