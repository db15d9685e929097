/*
 * Photo resolution choices that depend on the recorder type. The labels come from MyApplication,
 * and the current choice is only checked when stateNow equals one of them.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;

/**
 * Photo resolution (ImageRes, the choices of the recorder type), result 4.
 */
public class PictureResolutionFragment extends RecorderOptionFragment {
    public PictureResolutionFragment() {
        super(4, R.string.label_recorder_picture_resolution, "ImageRes");
    }

    @Override
    protected void addOptions() {
        // A DEVICE_TYPE of "X1" gets five choices, from 16MP down to 3MP; any other type gets 4MP,
        // 3MP and 2MP.
        if (MyApplication.DEVICE_TYPE.equals("X1")) {
            option("16MP", MyApplication.cameraFormat_16M);
            option("12MP", MyApplication.cameraFormat_12M);
            option("8MP", MyApplication.cameraFormat_8M);
            option("5MP", MyApplication.cameraFormat_5M);
            option("3MP", MyApplication.cameraFormat_3M);
        } else {
            option("4MP", MyApplication.cameraFormatmini_4M);
            option("3MP", MyApplication.cameraFormatmini_3M);
            option("2MP", MyApplication.cameraFormatmini_2M);
        }
    }
}
