/*
 * Offers the recorder two voice-prompt language choices, en and cn, under the Lang key, with their
 * texts taken from string resources.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * The recorder's voice-prompt language (Lang), result 11.
 */
public class TipLanguageSettingFragment extends RecorderOptionFragment {
    public TipLanguageSettingFragment() {
        super(11, R.string.label_tip_language_setting, "Lang");
    }

    @Override
    protected void addOptions() {
        option("en", getString(R.string.tip_language_setting_en));
        option("cn", getString(R.string.tip_language_setting_cn));
    }
}
