package com.evsanex.neekindvr.gpufilter.Utilities;

/**
 * The thumbnail filters, in the same order as FilterType; NONE (first) keeps the plain image.
 */
public enum FilterTypeSmall {
    NONE, SKETCH, WARM, COOL, EARLYBIRD, WALDEN, INKWELL, KEVIN, A1900, TOASTER2
}
