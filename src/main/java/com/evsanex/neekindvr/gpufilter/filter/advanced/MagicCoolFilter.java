package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Cool tone: less red, more blue.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicCoolFilter extends GPUImageColorMatrixFilter {
    public MagicCoolFilter() {
        super(1.0f, new float[]{
                0.85f, 0.00f, 0.00f, 0f,
                0.00f, 1.00f, 0.05f, 0f,
                0.00f, 0.05f, 1.15f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
