/*
 * Reports true when the given list is null or has no elements, otherwise false.
 */
package com.evsanex.neekindvr.gpufilter.utils;

import java.util.List;

public class ListUtil {

    public static boolean isEmpty(List list) {

        if (list == null || list.size() == 0)
            return true;

        return false;
    }
}
