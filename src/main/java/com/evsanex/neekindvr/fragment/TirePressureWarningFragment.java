package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;
import android.app.Activity;

/**
 * Tire-pressure warning (TirePressureWarning); its row shows no value, so it returns RESULT_OK.
 */
public class TirePressureWarningFragment extends RecorderOptionFragment {
    public TirePressureWarningFragment() {
        super(Activity.RESULT_OK, R.string.label_recorder_tire_pressure_warning, "TirePressureWarning");
    }

    @Override
    protected void addOptions() {
        option("OFF", getString(R.string.label_Off));
        option("ON", getString(R.string.label_On));
    }
}
