package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Early bird: faded warm morning light.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicEarlyBirdFilter extends GPUImageColorMatrixFilter {
    public MagicEarlyBirdFilter() {
        super(1.0f, new float[]{
                0.90f, 0.20f, 0.05f, 0f,
                0.10f, 0.80f, 0.10f, 0f,
                0.10f, 0.15f, 0.60f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
