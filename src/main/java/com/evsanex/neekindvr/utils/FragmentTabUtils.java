package com.evsanex.neekindvr.utils;

/**
 * Type of MainActivity's unused tab helper field; MainActivity switches its tabs itself.
 */
public class FragmentTabUtils {
}
