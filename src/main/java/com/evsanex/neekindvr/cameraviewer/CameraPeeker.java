package com.evsanex.neekindvr.cameraviewer;

/** Receives the recorder status texts that CameraSniffer reads. */
public abstract class CameraPeeker {
    public abstract void Update(String s);
}
