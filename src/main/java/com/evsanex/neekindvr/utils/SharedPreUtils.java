package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsanex.neekindvr.base.MyApplication;

/**
 * One preference file for the whole app. Callers pass whatever Context they hold (sometimes null),
 * so the application context is used when there is one.
 */
public class SharedPreUtils {
    private static final String FILE_NAME = "evsanex_dvr";
    /** Key of the recorder's firmware version as the settings page reads it. */
    public static String MACVER = "MACVER";

    private static SharedPreferences sp(Context context) {
        Context app = MyApplication.getAppContext();
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static int getIntData(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static void savebooleanData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }
}
