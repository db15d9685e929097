package com.evsanex.neekindvr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** time is the server's dateline, in seconds since 1970. */
    public static String getDateToString(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
    }
}
