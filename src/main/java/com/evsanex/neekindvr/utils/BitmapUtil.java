/*
 * Writes a bitmap to a file path as JPEG at quality 90. An IOException is only printed, so the
 * caller gets no return value or exception to show that the write failed.
 */
package com.evsanex.neekindvr.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Writes the bitmap as a JPEG to the path. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
