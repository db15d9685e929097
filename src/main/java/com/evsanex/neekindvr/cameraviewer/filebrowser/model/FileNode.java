/*
 * Holds the fields of one file entry, plus the download and selection state that other code sets
 * on it. The constructor refuses a null name or format. Equality and hash use the name alone, so
 * two entries with the same name count as one in sets and list lookups, whatever their size or
 * format.
 */
package com.evsanex.neekindvr.cameraviewer.filebrowser.model;

/**
 * One file on the recorder's card or in a local folder.
 */
public class FileNode {

    public enum Format {
        all, avi, jpeg, mov, mp4
    }

    public String mName;
    public Format mFormat;
    public long mSize;
    public String mAttr;
    public String mTime;
    public String mWidthHeight;
    public String mRecorderTime;
    public boolean mSelected;
    /** Download progress shown by downloadManager ("1" waiting, "2" downloading, "3" continue). */
    public long maxGlobal;
    public long progressGlobal;
    public String unitGlobal;
    public String downloadingFlag;

    public FileNode(String name, Format format, long size, String attr, String time,
                    String widthHeight, String recorderTime) throws FileBrowserModel.ModelException {
        // The non-null name checked here is what equals and hashCode rely on.
        if (name == null || format == null) {
            throw new FileBrowserModel.ModelException("file name and format are required");
        }
        mName = name;
        mFormat = format;
        mSize = size;
        mAttr = attr;
        mTime = time;
        mWidthHeight = widthHeight;
        mRecorderTime = recorderTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileNode && mName.equals(((FileNode) o).mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }
}
