/*
 * Scans the text once, turning each complete backslash-u escape into its char and copying
 * everything else unchanged.
 */
package com.evsanex.neekindvr.illegalquery.utils;

/**
 * 把服务器返回的 Unicode 转义文本（反斜杠 u 加四位十六进制）还原成汉字，其余字符原样保留
 */
public class UnicodeUntil {

    public static String decode(String unicode) {
        if (unicode == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < unicode.length()) {
            char c = unicode.charAt(i);
            if (c == '\\' && i + 5 < unicode.length() && (unicode.charAt(i + 1) == 'u' || unicode.charAt(i + 1) == 'U')
                    && isHex(unicode.substring(i + 2, i + 6))) {
                sb.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Character.digit with radix 16 accepts both letter cases.
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
