/*
 * Adds only an alias of isCompleted(); listing and paging are those of FileBrowser.
 */
package com.evsanex.neekindvr.cameraviewer.filebrowser;

import java.net.URL;

/** The listing of the Photo folder. */
public class FileBrowserPic extends FileBrowser {
    public FileBrowserPic(URL url, int timeout) {
        super(url, timeout);
    }

    public boolean isCompletedPicture() {
        return isCompleted();
    }
}
