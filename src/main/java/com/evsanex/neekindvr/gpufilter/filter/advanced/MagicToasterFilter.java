package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Toaster: strong orange and red, darker blue.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicToasterFilter extends GPUImageColorMatrixFilter {
    public MagicToasterFilter() {
        super(1.0f, new float[]{
                1.20f, 0.10f, 0.00f, 0f,
                0.05f, 0.95f, 0.00f, 0f,
                0.00f, 0.00f, 0.70f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
