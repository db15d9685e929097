package com.evsanex.neekindvr.gpufilter.helper;

import com.evsanex.neekindvr.gpufilter.Utilities.FilterType;

/**
 * The filter of each thumbnail position.
 */
public class AllFilter {
    public static final FilterType[] types = FilterType.values();
}
