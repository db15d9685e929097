/*
 * Builds the VideoRes choice list from MyApplication.DEVICE_TYPE, so an X1 recorder gets five
 * resolutions and any other type gets three.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;

/**
 * Video resolution (VideoRes, the choices of the recorder type), result 0.
 */
public class VideoResolutionFragment extends RecorderOptionFragment {
    public VideoResolutionFragment() {
        super(0, R.string.label_recorder_video_resolution, "VideoRes");
    }

    @Override
    protected void addOptions() {
        // This is an exact, case-sensitive match, so any other value takes the else branch.
        if (MyApplication.DEVICE_TYPE.equals("X1")) {
            option("1080P60", MyApplication.Format_1080_60fps);
            option("1080P30", MyApplication.Format_1080_30fps);
            option("720P60", MyApplication.Format_720_60fps);
            option("720P30", MyApplication.Format_720_30fps);
            option("1440P30", MyApplication.Format_1440_30fps);
        } else {
            // On other types the keys stay 1080P30, 720P30 and 1440P30, but the second value comes
            // from the Format_..._25fps fields.
            option("1080P30", MyApplication.Format_1080_25fps);
            option("720P30", MyApplication.Format_720_25fps);
            option("1440P30", MyApplication.Format_1440_25fps);
        }
    }
}
