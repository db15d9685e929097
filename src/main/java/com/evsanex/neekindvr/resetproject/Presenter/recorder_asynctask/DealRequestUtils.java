package com.evsanex.neekindvr.resetproject.Presenter.recorder_asynctask;

import com.evsanex.neekindvr.cameraviewer.CameraCommand;

import java.net.URL;

/** The blocking recorder request; the same as CameraCommand.sendRequest. */
public class DealRequestUtils {
    public static String sendRequest(URL url) {
        return CameraCommand.sendRequest(url);
    }
}
