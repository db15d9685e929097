/*
 * Power-off delay choices: off, or 5, 10, 15, 30 or 60 seconds, sent as OFF or values such as
 * 10SEC; success returns result code 8.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Power-off delay (PowerOffDelay), result 8.
 */
public class PowerOffDelayFragment extends RecorderOptionFragment {
    public PowerOffDelayFragment() {
        super(8, R.string.label_recorder_poweroff, "PowerOffDelay");
    }

    @Override
    protected void addOptions() {
        option("OFF", getString(R.string.label_Off));
        option("5SEC", getString(R.string.label_5SEC));
        option("10SEC", getString(R.string.label_10SEC));
        option("15SEC", getString(R.string.label_15SEC));
        option("30SEC", getString(R.string.label_30SEC));
        option("60SEC", getString(R.string.label_60SEC));
    }
}
