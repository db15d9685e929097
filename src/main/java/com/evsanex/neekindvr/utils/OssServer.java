package com.evsanex.neekindvr.utils;

import com.evsanex.neekindvr.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files a user shares: "<uid>_<yyyyMMddHHmmss><millis 3 digits>.<ext>", with uid "null"
 * before sign-in. The upload drops the last 7 characters (milliseconds and ".MP4") to name its
 * outputs, and puts the uid in place of a "null" first part.
 */
public class OssServer {

    public static String creatFileName(String ext) {
        String uid = "null";
        if (MyApplication.getAppContext() != null) {
            uid = SharedPreUtils.getStringData(MyApplication.getAppContext(), "uid", "null");
        }
        if (StringUtil.isBlank(uid)) {
            uid = "null";
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return uid + "_" + time + "." + ext;
    }
}
