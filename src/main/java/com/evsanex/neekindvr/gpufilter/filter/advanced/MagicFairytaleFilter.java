/*
 * A lookup-table colour filter whose table is the image at filter/fairy_tale.png.
 */
package com.evsanex.neekindvr.gpufilter.filter.advanced;

import com.evsanex.neekindvr.gpufilter.filter.base.MagicLookupFilter;

public class MagicFairytaleFilter extends MagicLookupFilter {
  public MagicFairytaleFilter() {
    super("filter/fairy_tale.png");
  }
}
