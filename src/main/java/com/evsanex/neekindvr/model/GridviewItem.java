/*
 * Pairs a FileNode with a date string and a header id, and orders items by the time text of their
 * FileNode. Sorting requires each item to hold a FileNode whose mTime is non-null.
 */
package com.evsanex.neekindvr.model;

import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;

public class GridviewItem implements Comparable {
    private FileNode mFileNode;
    private String mDate;
    /**
     * The constructor does not set this, so it stays 0 until setHeaderId is called.
     */
    private int headerId;

    public GridviewItem(FileNode fileNode, String Date) {
        this.mFileNode = fileNode;
        this.mDate = Date;
    }

    public FileNode getmFileNode() {
        return mFileNode;
    }

    public void setmFileNode(FileNode mFileNode) {
        this.mFileNode = mFileNode;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    @Override
    public String toString() {
        return "GridviewItem{" +
                "mFileNode='" + mFileNode + '\'' +
                ", mDate=" + mDate + '\'' +
                ", headerId=" + headerId +
                '}';
    }

    /**
     * Casts the argument to GridviewItem, then strips '-', ':' and spaces from both times and
     * parses the digits: '10:30' gives 1030 and '09:15' gives 915. This item minus the other is
     * 115, positive, so this item sorts later in ascending order. Other characters make
     * parseDouble throw NumberFormatException.
     */
    @Override
    public int compareTo(Object another) {
        GridviewItem obj_1 = (GridviewItem) another;
        Double doubleTimeHere1 = 0D;
        Double doubleTimeHere2 = 0D;

        doubleTimeHere1 = Double.parseDouble(obj_1.mFileNode.mTime.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", ""));
        doubleTimeHere2 = Double.parseDouble(mFileNode.mTime.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", ""));
        return (int) (doubleTimeHere2 - doubleTimeHere1);
    }

}
