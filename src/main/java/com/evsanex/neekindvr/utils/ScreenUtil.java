/*
 * Reads screen metrics from the resources. Sizes are in pixels, and dp values are rounded to the
 * nearest pixel.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;

public class ScreenUtil {

    /** Height of the status bar in pixels. */
    public static int getStateHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension by name. Returns 0 when that
        // resource is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
