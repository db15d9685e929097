/*
 * Collision sensitivity choices: 0 is labelled Off, then 1 High, 2 Middle and 3 Low, so a larger
 * nonzero level is a lower sensitivity.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Collision sensitivity (GsensorLockLevel), result 2.
 */
public class GsensorLockLevelFragment extends RecorderOptionFragment {
    public GsensorLockLevelFragment() {
        super(2, R.string.label_recorder_collosion_sensitivity, "GsensorLockLevel");
    }

    @Override
    protected void addOptions() {
        option("0", getString(R.string.label_Off));
        option("1", getString(R.string.label_High));
        option("2", getString(R.string.label_Middle));
        option("3", getString(R.string.label_Low));
    }
}
