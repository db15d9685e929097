/*
 * Maps a filter-type enum value to a newly built GPUImage filter and installs it on a
 * GPUImageView. The two applyEffect overloads share one mapping, one for FilterType and one for
 * FilterTypeSmall, and both route through addEffect, which calls setFilter on the view. A null
 * type installs the plain GPUImageFilter. A constant with no case installs nothing, so the view
 * keeps the filter it already had. Each call constructs a new filter object.
 */
package com.evsanex.neekindvr.gpufilter.edit;

import com.evsanex.neekindvr.gpufilter.Utilities.FilterType;
import com.evsanex.neekindvr.gpufilter.Utilities.FilterTypeSmall;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicA1900Filter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicCoolFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicEarlyBirdFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicInkwellFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicKevinFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicToasterFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicWaldenFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicWarmFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditFilter {

    /**
     * Filter choice for the FilterType enum. Each matched case builds a new filter instance rather
     * than reusing one.
     */
    public static void applyEffect(GPUImageView gpuImage, FilterType type) {
        // Null is treated as "no effect" and gets the base GPUImageFilter instead of leaving the
        // old filter in place.
        if (type == null) {
            addEffect(gpuImage, new GPUImageFilter());
        } else {
            switch (type) {
                case WARM:
                    addEffect(gpuImage, new MagicWarmFilter());
                    break;
                case COOL:
                    addEffect(gpuImage, new MagicCoolFilter());
                    break;

                case SKETCH:
                    addEffect(gpuImage, new GPUImageSketchFilter());
                    break;

                case EARLYBIRD:
                    addEffect(gpuImage, new MagicEarlyBirdFilter());
                    break;
                case INKWELL:
                    addEffect(gpuImage, new MagicInkwellFilter());
                    break;
                case KEVIN:
                    addEffect(gpuImage, new MagicKevinFilter());
                    break;
                case TOASTER2:
                    addEffect(gpuImage, new MagicToasterFilter());
                    break;
                case WALDEN:
                    addEffect(gpuImage, new MagicWaldenFilter());
                    break;
                case A1900:
                    addEffect(gpuImage, new MagicA1900Filter());
                    break;
                // Unlisted constants fall through without calling addEffect, so the view's current
                // filter stays active.
                default:
                    break;
            }
        }
    }

    /**
     * Same mapping as the FilterType overload, applied to FilterTypeSmall. AddFilterFragment calls
     * this for every FilterTypeSmall constant in order. A constant with no case here therefore
     * yields a thumbnail rendered with the previous constant's filter.
     */
    public static void applyEffect(GPUImageView gpuImage, FilterTypeSmall type) {
        if (type == null) {
            addEffect(gpuImage, new GPUImageFilter());
        } else {
            switch (type) {
                case WARM:
                    addEffect(gpuImage, new MagicWarmFilter());
                    break;
                case COOL:
                    addEffect(gpuImage, new MagicCoolFilter());
                    break;

                case SKETCH:
                    addEffect(gpuImage, new GPUImageSketchFilter());
                    break;

                case EARLYBIRD:
                    addEffect(gpuImage, new MagicEarlyBirdFilter());
                    break;
                case INKWELL:
                    addEffect(gpuImage, new MagicInkwellFilter());
                    break;
                case KEVIN:
                    addEffect(gpuImage, new MagicKevinFilter());
                    break;
                case TOASTER2:
                    addEffect(gpuImage, new MagicToasterFilter());
                    break;
                case WALDEN:
                    addEffect(gpuImage, new MagicWaldenFilter());
                    break;
                case A1900:
                    addEffect(gpuImage, new MagicA1900Filter());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 添加滤镜到GPUImageView
     *
     * @param gpuImage
     * @param filter
     */
    public static void addEffect(GPUImageView gpuImage, GPUImageFilter filter) {
        // Both applyEffect overloads reach the view only through this call.
        gpuImage.setFilter(filter);
    }

}
