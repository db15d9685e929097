/*
 * Converts pixels to dp by dividing by the screen density and rounding to nearest. For example, 25
 * px at density 2.0 gives 12.5 + 0.5, which is 13.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;

/**
 * Converts between pixels and density-independent pixels.
 */
public class DisplayUtil {

    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
