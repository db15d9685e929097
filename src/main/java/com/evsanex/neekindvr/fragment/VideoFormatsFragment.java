package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;

/**
 * Video format (TVSystem, shown as the recorder names it), result 1.
 */
public class VideoFormatsFragment extends RecorderOptionFragment {
    public VideoFormatsFragment() {
        super(1, R.string.label_recorder_video_formats, "TVSystem");
    }

    @Override
    protected void addOptions() {
        option("NTSC", "NTSC");
        option("PAL", "PAL");
    }
}
