/*
 * Holds app-wide values in public static fields for any class to read and write, mostly strings
 * with empty or placeholder defaults plus one Activity reference; it has no methods.
 */
package com.evsanex.neekindvr.base;

import android.app.Activity;

public final class InformationConfig {

    public static String REPLY = "";



    public static String latestCode;

    public static String apkUrl;


    public static String pushID="0";

    public static String SSID = "";

    public static String SP_USER ="USER";
    public static String Data ="Data";
    public static String token ="";


    public static Activity activityFragment=null;
    public static String picCachePath = "";

    public static String versionCode;
}
