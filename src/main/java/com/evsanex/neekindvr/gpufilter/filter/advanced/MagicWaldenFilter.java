package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Walden: brighter, with a yellow cast.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicWaldenFilter extends GPUImageColorMatrixFilter {
    public MagicWaldenFilter() {
        super(1.0f, new float[]{
                1.05f, 0.10f, 0.00f, 0f,
                0.05f, 1.05f, 0.00f, 0f,
                0.00f, 0.10f, 0.80f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
