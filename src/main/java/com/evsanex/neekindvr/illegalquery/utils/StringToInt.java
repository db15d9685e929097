/*
 * Only the first character counts, and it is upper-cased before the range check.
 */
package com.evsanex.neekindvr.illegalquery.utils;

/**
 * 字母转吸顶标题 id：A..Z 为 1..26，其他为 0
 */
public class StringToInt {

    public static int getHeaderId(String letter) {
        if (letter == null || letter.length() == 0) {
            return 0;
        }
        char c = Character.toUpperCase(letter.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            // For example, "bmw" gives 'B' - 'A' + 1 = 2.
            return c - 'A' + 1;
        }
        return 0;
    }
}
