package com.evsanex.neekindvr.utils;

import android.content.Context;

import com.evsanex.neekindvr.base.MyApplication;

/**
 * The language tag the server expects: "cn" for the Chinese UI, else "en".
 */
public class CheckLanguage {

    public static String askLanguageCheck(Context context) {
        return "zh".equals(MyApplication.SYSTEMLANGUAGE) ? "cn" : "en";
    }
}
