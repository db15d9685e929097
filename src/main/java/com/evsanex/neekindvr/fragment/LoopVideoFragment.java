/*
 * Loop recording length choices, sent as OFF, 1MIN, 3MIN or 5MIN; an accepted choice returns
 * result code 3 with the chosen label.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Loop recording length (VideoClipTime), result 3.
 */
public class LoopVideoFragment extends RecorderOptionFragment {
    public LoopVideoFragment() {
        super(3, R.string.label_recorder_loop_video, "VideoClipTime");
    }

    @Override
    protected void addOptions() {
        option("OFF", getString(R.string.label_Off));
        option("1MIN", getString(R.string.label_1Min));
        option("3MIN", getString(R.string.label_3Min));
        option("5MIN", getString(R.string.label_5Min));
    }
}
