package com.evsanex.neekindvr.Videothumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * A frame of a video (a local path or an http URL) as a thumbnail; kind as
 * MediaStore.Video.Thumbnails (MICRO_KIND 96x96, otherwise the frame scaled to 512 wide at most).
 */
public class videoThumbnail {
    public static Bitmap createVideoThumbnail(String path, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            frame = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return null;
        }
        if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            return ThumbnailUtils.extractThumbnail(frame, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        int w = frame.getWidth();
        if (w > 512) {
            return Bitmap.createScaledBitmap(frame, 512, frame.getHeight() * 512 / w, true);
        }
        return frame;
    }
}
