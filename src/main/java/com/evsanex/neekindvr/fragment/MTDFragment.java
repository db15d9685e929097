/*
 * Motion detection choices, sent as OFF, LOW, MIDDLE or HIGH, each shown with its translated
 * label; success returns result code 9.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Motion detection (MTD), result 9.
 */
public class MTDFragment extends RecorderOptionFragment {
    public MTDFragment() {
        super(9, R.string.label_recorder_mtd, "MTD");
    }

    @Override
    protected void addOptions() {
        option("OFF", getString(R.string.label_Off));
        option("LOW", getString(R.string.label_Low));
        option("MIDDLE", getString(R.string.label_Middle));
        option("HIGH", getString(R.string.label_High));
    }
}
