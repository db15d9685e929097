package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Warm tone: more red, less blue.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicWarmFilter extends GPUImageColorMatrixFilter {
    public MagicWarmFilter() {
        super(1.0f, new float[]{
                1.10f, 0.05f, 0.00f, 0f,
                0.00f, 1.02f, 0.00f, 0f,
                0.00f, 0.00f, 0.85f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
