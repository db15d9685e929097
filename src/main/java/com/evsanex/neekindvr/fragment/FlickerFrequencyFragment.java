package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Light flicker frequency (Flicker, shown as the recorder names it), result 7.
 */
public class FlickerFrequencyFragment extends RecorderOptionFragment {
    public FlickerFrequencyFragment() {
        super(7, R.string.label_recorder_flicker_frequency, "Flicker");
    }

    @Override
    protected void addOptions() {
        option("50Hz", "50Hz");
        option("60Hz", "60Hz");
    }
}
