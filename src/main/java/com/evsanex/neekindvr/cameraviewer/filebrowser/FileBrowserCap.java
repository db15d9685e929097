/*
 * Adds only an alias of isCompleted(); listing and paging are those of FileBrowser.
 */
package com.evsanex.neekindvr.cameraviewer.filebrowser;

import java.net.URL;

/** The listing of the Event folder. */
public class FileBrowserCap extends FileBrowser {
    public FileBrowserCap(URL url, int timeout) {
        super(url, timeout);
    }

    public boolean isCompletedCapture() {
        return isCompleted();
    }
}
