/*
 * Stand-in for Banner 1.4's OnBannerListener (com.youth.banner.listener), which no registry
 * serves: a click on the image at a position of the image list.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
