package com.evsanex.neekindvr.gpufilter.Utilities;

/**
 * The full-size filters in the order of the thumbnail strip; NONE is the original photo.
 */
public enum FilterType {
    NONE, SKETCH, WARM, COOL, EARLYBIRD, WALDEN, INKWELL, KEVIN, A1900, TOASTER2
}
