package com.evsanex.neekindvr.cameraviewer.filebrowser;

import android.content.Context;
import android.content.Intent;

import com.evsanex.neekindvr.activity.MainActivityIJK;

/** Plays a video URL in the app's player (MainActivityIJK reads it from the "uri" extra). */
public class VideoPlayerActivity {
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MainActivityIJK.class);
        intent.putExtra("uri", url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
