package com.evsanex.neekindvr.utils;

import com.google.gson.Gson;

/**
 * JSON to bean; null when the text is not the expected JSON, which callers check.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T getBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
