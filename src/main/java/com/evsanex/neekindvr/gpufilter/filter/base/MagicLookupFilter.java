/*
 * Loads the lookup-table PNG from the app's assets while the filter is constructed and hands it to
 * GPUImageLookupFilter through setBitmap. If the asset can't be opened, the error is only printed
 * and the filter is still built without a table.
 */
package com.evsanex.neekindvr.gpufilter.filter.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evsanex.neekindvr.base.MyApplication;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Colour look-up-table filter: the table is a PNG under src/main/assets (for example
 * "filter/fairy_tale.png"), read through the application context.
 */
public class MagicLookupFilter extends GPUImageLookupFilter {
    protected final String mTable;

    public MagicLookupFilter(String assetPath) {
        mTable = assetPath;
        InputStream in = null;
        try {
            in = MyApplication.getAppContext().getAssets().open(assetPath);
            Bitmap table = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data that is not an image, and setBitmap is then
            // skipped.
            if (table != null) {
                setBitmap(table);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // in stays null when open threw, so only a stream that was opened gets closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
