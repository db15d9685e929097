/*
 * Holds DownloadthumbnailTask, which fetches a recorder photo's thumbnail bitmap over HTTP in the
 * background. Each task registers itself in PictureFragment.thumbnailTaskList when it starts, and
 * removes itself when it finishes or is cancelled.
 */
package com.evsanex.neekindvr.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.fragment.PictureFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The recorder photo list's thumbnail loader. */
public class PictureListAdapter {

    /** Fetches /thumb/<dir>/<file> of a recorder photo. */
    public static class DownloadthumbnailTask extends AsyncTask<FileNode, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            PictureFragment.thumbnailTaskList.add(this);
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
            String name = params[0].mName;
            HttpURLConnection conn = null;
            try {
                // Only the first "/SD/" is replaced: "/SD/Photo/a.jpg" becomes
                // "/thumb/Photo/a.jpg". A name without "/SD/" is requested unchanged.
                URL url = new URL("http://" + MyApplication.DvrWifiGateway + name.replaceFirst("/SD/", "/thumb/"));
                conn = (HttpURLConnection) url.openConnection();
                // The connection waits at most 3 s to connect and 10 s for each read, so an
                // unreachable recorder fails quickly.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();
                return b;
            } catch (Exception e) {
                return null;
            } finally {
                // The connection is released on the success path and the failure path alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Removal happens both here and in onCancelled, so thumbnailTaskList holds only tasks
            // that are still running.
            PictureFragment.thumbnailTaskList.remove(this);
        }

        @Override
        protected void onCancelled() {
            PictureFragment.thumbnailTaskList.remove(this);
        }
    }
}
