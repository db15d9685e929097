package com.evsanex.neekindvr.cameraviewer.filebrowser;

import android.os.AsyncTask;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;

/**
 * The views of one file cell and the file it shows; kept as the cell's tag.
 */
public class ViewTag {
    public ImageView mThumbnail;
    public TextView mFilename;
    public FileNode mFileNode;
    public CheckedTextView mCheckBox;
    public ImageView mMark;
    /** The thumbnail download running for this cell, if any. */
    public AsyncTask<?, ?, ?> mThumbnailTask;

    public ViewTag(ImageView thumbnail, TextView filename, FileNode fileNode, CheckedTextView checkBox, ImageView mark) {
        mThumbnail = thumbnail;
        mFilename = filename;
        mFileNode = fileNode;
        mCheckBox = checkBox;
        mMark = mark;
    }
}
