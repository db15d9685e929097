/*
 * Helpers for a thumbnail cache. It gives the cache directory path, a hash for naming entries, and
 * a lookup that returns null on a miss. It also encodes a bitmap to JPEG bytes and writes those
 * bytes to a path. A cache path is formed as getCacheImgPath() followed by a file name.
 */
package com.evsanex.neekindvr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of thumbnails, one file per md5 of the file name under EvsanexDVR/Cache/thumb/.
 */
public class ImageUtil {

    public static String getCacheImgPath() {
        File dir = new File(ViewerUtils.getAppDirDVR(), "Cache/thumb");
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If the directory cannot be made, the later
            // saveImage throws.
            dir.mkdirs();
        }
        // The trailing separator lets a caller append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static String md5(String text) {
        return MD5Util.MD5(text);
    }

    /** The cached picture, or null when there is none. */
    public static Bitmap getImageFromLocal(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90, the same setting BitmapUtil uses.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void saveImage(String path, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        // The finally block closes the stream even when write throws. The IOException still
        // reaches the caller.
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
