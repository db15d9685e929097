package com.evsanex.neekindvr.cameraviewer.filebrowser;

import android.content.Context;
import android.content.Intent;

import com.evsanex.neekindvr.activity.MainActivityIJK;

/**
 * Plays a video file or stream: the app's player is MainActivityIJK, which reads the "uri" extra.
 */
public class VideoPlayerActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MainActivityIJK.class);
        intent.putExtra("uri", url);
        context.startActivity(intent);
    }
}
