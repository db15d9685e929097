/*
 * Stand-in for Banner 1.4's ImageLoader (com.youth.banner.loader), which no registry serves: the
 * app's loader puts one image of the list into an ImageView the banner gives it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
