package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Inkwell: black and white from the luminance.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicInkwellFilter extends GPUImageColorMatrixFilter {
    public MagicInkwellFilter() {
        super(1.0f, new float[]{
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
