/*
 * Continuous capture choices: off, or the burst values 3_1SEC and 5_1SEC shown with the 3- and
 * 5-shot labels; success returns result code 5.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Continuous capture (PhotoBurst), result 5.
 */
public class PhotoBurstFragment extends RecorderOptionFragment {
    public PhotoBurstFragment() {
        super(5, R.string.label_recorder_continuous_capture, "PhotoBurst");
    }

    @Override
    protected void addOptions() {
        option("OFF", getString(R.string.label_Off));
        option("3_1SEC", getString(R.string.label_3_Burst));
        option("5_1SEC", getString(R.string.label_5_Burst));
    }
}
