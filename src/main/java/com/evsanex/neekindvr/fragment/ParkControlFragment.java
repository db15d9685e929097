/*
 * Parking guard sensitivity on the same scale as collision sensitivity (0 Off, 1 High, 2 Middle, 3
 * Low); success returns result code 6.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Parking guard sensitivity (ParkGsensorLevel), result 6.
 */
public class ParkControlFragment extends RecorderOptionFragment {
    public ParkControlFragment() {
        super(6, R.string.label_recorder_park_control, "ParkGsensorLevel");
    }

    @Override
    protected void addOptions() {
        option("0", getString(R.string.label_Off));
        option("1", getString(R.string.label_High));
        option("2", getString(R.string.label_Middle));
        option("3", getString(R.string.label_Low));
    }
}
