/*
 * The stand-ins' log: one line per request, and the codes a real server would send by SMS or
 * e-mail. Kept in memory too, so that a test can read a code back.
 */
package com.evsanex.standin;

import java.util.ArrayList;
import java.util.List;

public class Log {
    public static final List<String> lines = new ArrayList<String>();

    public static synchronized void line(String text) {
        lines.add(text);
        if (Boolean.getBoolean("standin.verbose")) {
            System.out.println("[stand-in] " + text);
        }
    }

    /** The last logged line that starts with the prefix, or null. */
    public static synchronized String last(String prefix) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i);
            }
        }
        return null;
    }
}
