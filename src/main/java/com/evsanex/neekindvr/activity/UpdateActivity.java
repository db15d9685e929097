package com.evsanex.neekindvr.activity;

import android.os.Bundle;

/**
 * The firmware update screen: the detail-settings host showing its firmware page.
 */
public class UpdateActivity extends RecordDetailSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "firmware_version");
        super.onCreate(savedInstanceState);
    }
}
