package com.evsanex.neekindvr.gpufilter.filter.advanced;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * A1900: old-photo sepia.
 * Each row of four gives the weights of red, green, blue and alpha for one output channel.
 */
public class MagicA1900Filter extends GPUImageColorMatrixFilter {
    public MagicA1900Filter() {
        super(1.0f, new float[]{
                0.393f, 0.769f, 0.189f, 0f,
                0.349f, 0.686f, 0.168f, 0f,
                0.272f, 0.534f, 0.131f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
