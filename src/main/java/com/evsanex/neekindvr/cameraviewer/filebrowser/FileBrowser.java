/*
 * Fetches one page of at most PAGE entries of a recorder directory per call and parses the reply
 * lines into FileNode objects. They are kept in one list that each call clears and refills, so a
 * caller must use or copy getFileList() before asking for the next page. The returned offset is
 * fed back as from, and isCompleted() tells when to stop.
 */
package com.evsanex.neekindvr.cameraviewer.filebrowser;

import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileBrowserModel;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the recorder's file listing one page at a time.
 * Request: <cgi>?action=dir&property=<dir>&format=<format>&count=<n>&from=<offset>.
 * Reply, one item a line: "total=<files in dir>", then
 * "file=<name>|<format>|<size>|<attr>|<yyyy-MM-dd HH:mm:ss>|<WxH>|<seconds>" for each file of the page.
 */
public class FileBrowser {

    public static final int PAGE = 16;

    private final URL mUrl;
    private final int mTimeout;
    private final List<FileNode> mFileList = new ArrayList<FileNode>();
    private boolean mCompleted = false;

    public FileBrowser(URL url, int timeout) {
        mUrl = url;
        mTimeout = timeout;
    }

    /** Reads the page that starts at from; returns the offset of the next page. */
    public int retrieveFileList(String directory, FileNode.Format format, int from) {
        mFileList.clear();
        String reply = null;
        try {
            URL url = new URL(mUrl.toString() + "?action=dir&property=" + directory + "&format="
                    + format.name() + "&count=" + PAGE + "&from=" + from);
            reply = CameraCommand.sendRequest(url, mTimeout);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // No reply (failed request or bad URL) ends paging and returns from unchanged.
        if (reply == null) {
            mCompleted = true;
            return from;
        }
        int total = 0;
        for (String line : reply.split("\n")) {
            line = line.trim();
            if (line.startsWith("total=")) {
                total = Integer.parseInt(line.substring(6));
            } else if (line.startsWith("file=")) {
                FileNode node = parse(line.substring(5));
                if (node != null) {
                    mFileList.add(node);
                }
            }
        }
        // next counts only entries that parsed. Example: total=20, from=16 and 4 good file lines
        // give 20, which reaches total, so the listing is complete. A reply without a total line
        // leaves total at 0 and completes after any page.
        int next = from + mFileList.size();
        mCompleted = mFileList.isEmpty() || next >= total;
        return next;
    }

    private static FileNode parse(String item) {
        // The -1 limit keeps trailing empty fields, so a blank last field still makes seven.
        String[] f = item.split("\\|", -1);
        if (f.length < 7) {
            return null;
        }
        try {
            return new FileNode(f[0], FileNode.Format.valueOf(f[1]), Long.parseLong(f[2]), f[3], f[4], f[5], f[6]);
        } catch (FileBrowserModel.ModelException | IllegalArgumentException e) {
            return null;
        }
    }

    public List<FileNode> getFileList() {
        return mFileList;
    }

    public boolean isCompleted() {
        return mCompleted;
    }
}
