package com.evsanex.neekindvr.cameraviewer.filebrowser.model;

/**
 * Holds the checked exception thrown when a file entry can't be made from its listing values.
 */
public class FileBrowserModel {

    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }
}
