/*
 * Static helpers for formatting an int IPv4 address, building timestamp file names, returning
 * folders under external storage, recursively deleting files and registering an image in the
 * MediaStore. The folder getters share one pattern: build a File under
 * Environment.getExternalStorageDirectory(), call mkdirs when it does not exist, and return it
 * whether or not creation worked. Several getters return the same EvsanexDVR root, because a
 * trailing slash does not change the File path. No method here reads the stream path constants or
 * the sAppName and sAppDir fields.
 */
package com.evsanex.neekindvr.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewerUtils {
    public static String sAppName = "";
    public static String sAppDir = "";
    /**
     * These are path suffixes rather than full URLs; each begins with a slash and carries no host
     * or port.
     */
    public static final String DEFAULT_RTSP_H264_AAC_URL = "/liveRTSP/av2";
    public static final String DEFAULT_RTSP_H264_AAC_URL_4 = "/liveRTSP/av4";
    public static final String DEFAULT_RTSP_H264_URL = "/liveRTSP/v1";
    public static final String DEFAULT_RTSP_MJPEG_AAC_URL = "/liveRTSP/av1";
    public static final String DEFAULT_MJPEG_PUSH_URL = "/cgi-bin/liveMJPEG";
    public static final String DEFAULT_MJPEG_PULL_URL = "/cgi-bin/staticMJPEG";

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + (i >>> 8 & 0xFF);
    }

    public static String getSnapshotFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale, so names sort
        // chronologically as plain strings. Two calls within the same second give the same name.
        final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.US);
        final String currentDateandTime = sdf.format(new Date());
        return currentDateandTime + ".jpg";
    }

    public static String getMJpegFileName() {
        final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.US);
        // Same stamp as getSnapshotFileName but without an extension, leaving the caller to append
        // one.
        final String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    public static File getAppDirDVR() {
        // The leading slash in the child name is joined under the storage root rather than treated
        // as an absolute path.
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAppDir() {
        // Resolves to the same folder as getAppDirDVR, getAppDirSOS and getAppDirShort.
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAppDirSOS() {
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAppDirPIC(){
        // mkdirs also creates EvsanexDVR if it is missing. The File is returned whether or not
        // creation succeeded.
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/PICTURE");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAppDirShort() {
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAppDirVID() {
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/VIDEO");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAppDirOther() {
        final File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/Other");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * ImageLoad缓存图片目录
     */
    public static File getAppImageloadDirCache(){
        final File appDir = new File(Environment.getExternalStorageDirectory(),"/EvsanexDVR/Cache");
        if (!appDir.exists()){
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * 缩略图临时目录
     */
    public static File getAppDirThumbTemp() {
        File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/thumbTemp");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * 上传列表目录
     */
    public static File getAppDirUpload() {
        File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/upload");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * 封面目录
     */
    public static File getAppDirCover() {
        File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/cover");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }
    public static File getAppDirDiscoverPIC() {
        File appDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/EvsanexDvrPostPic");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * 获取小文件传输文件目录
     */
    public static File getAppDirFileMsg() {
        // Passing the root as a String from getPath() gives the same location as passing the File
        // itself.
        File appDir = new File(Environment.getExternalStorageDirectory().getPath(), "/EvsanexDVR/FileMsg/");

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }
    /**
     * 视频分享的文件夹
     */
    public static File getAppDirVideoShare() {
        File appDir = new File(Environment.getExternalStorageDirectory().getPath(), "/EvsanexDVR/VideoShare/");

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }
    /**
     * 获取Oss上传断点续传记录目录
     */
    public static File getAppDirOssUploadBreakpointRecord() {
        File appDir = new File(Environment.getExternalStorageDirectory().getPath(), "/EvsanexDVR/oss_record/");

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }
    /**
     * 获取视频分享截图目录
     */
    public static File getAppDirForVideoShareFrame() {
        File appDir = new File(Environment.getExternalStorageDirectory().getPath(), "/EvsanexDVR/VideoShareFrame/");

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }
    /**
     * 获取MP3在SD卡中的存储目录
     */
    public static File getAppDirForVideoShareMP3() {
        // Unlike the other getters, this folder sits under a NeekinDVR root rather than
        // EvsanexDVR, so deleting the EvsanexDVR folder with delDirFile does not reach it.
        File appDir = new File(Environment.getExternalStorageDirectory().getPath(), "/NeekinDVR/MP3");

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

     /*
         * 删除指定文件，或文件夹及其下所有文件
         *
         * @param file
         *            要删除的文件或文件夹
         */

    public static void delDirFile(File file) {
        // A path that does not exist is neither a file nor a directory and is left untouched.
        // Delete results are ignored, so a child that cannot be removed silently leaves its parent
        // in place.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read; the directory delete is
            // still attempted and succeeds only if the directory is in fact empty.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < childFiles.length; i++) {
                    delDirFile(childFiles[i]);
                }
                // Children are removed first because File.delete removes only empty directories.
                file.delete();
            }
        }
    }
    /**
     * Looks up an existing MediaStore image row by both title and display name. On a match it
     * returns that row's content Uri; otherwise it inserts a JPEG row pointing at
     * directory/filename. The file itself is neither read nor checked.
     */
    public static Uri addImageAsApplication(ContentResolver cr, String title, long dateTaken, String directory, String filename) {
        String filePath = directory + File.separator + filename;

        String[] imageProjection = new String[] {
                "DISTINCT _id",
                "_data",
                "_display_name"
        };
        String imageSelection = new String("title=? AND _display_name=?");
        String[] imageSelectionArgs = new String[] {title, filename};
        Cursor imagesCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, imageSelection, imageSelectionArgs, null);
        Uri imageUri = null;
        if (imagesCursor != null && imagesCursor.getCount() != 0) {
            int columnIndex = imagesCursor.getColumnIndex("_id");
            // If no column is found under the name "_id", imageUri stays null and no row is
            // inserted.
            if (columnIndex != -1) {
                imagesCursor.moveToFirst();
                Long imageId = imagesCursor.getLong(columnIndex);
                // Only the first matching row is used; an _id of 42 gives EXTERNAL_CONTENT_URI
                // followed by "/42".
                imageUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + imageId);
            }
        } else {
            // 7 is only an initial capacity; five values are stored. A null result from insert is
            // passed straight back to the caller.
            ContentValues content = new ContentValues(7);
            content.put("title", title);
            content.put("_display_name", filename);
            content.put("datetaken", dateTaken);
            content.put("mime_type", "image/jpeg");
            content.put("_data", filePath);
            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
        }
        // The cursor is closed on both branches, after the id has been read.
        if (imagesCursor != null) {
            imagesCursor.close();
        }

        return imageUri;
    }
}
