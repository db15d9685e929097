package com.evsanex.neekindvr.resetproject.Presenter;

import com.evsanex.neekindvr.cameraviewer.CameraCommand;

/** The recorder command task; the same as CameraCommand.SendRequest. */
public class WiFiRequestUtils {
    public static class SendRequest extends CameraCommand.SendRequest {
    }
}
