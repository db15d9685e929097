/*
 * Stand-in for the VLC player view (com.vlcplayer.VlcVideoView), a renderer that no registry
 * serves and that cannot run here. It takes the stream URL and decodes nothing; it reports the
 * events the live preview listens for on the main looper: startPlay gives eventPlayInit and, for
 * an rtsp/http/file URL, a full buffer (eventBuffing(100, false)), else eventError; onStop gives
 * eventStop while a stream is open.
 */
package com.vlcplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.videolan.vlc.listener.MediaListenerEvent;

public class VlcVideoView extends FrameLayout {
    private static final int ERROR_UNSUPPORTED = -1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaListenerEvent listener;
    private String url;

    public VlcVideoView(Context context) {
        super(context);
    }

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaListenerEvent(MediaListenerEvent listener) {
        this.listener = listener;
    }

    /** Nothing is decoded, so the live and X1 switches change nothing. */
    public void setLive(boolean live) {
    }

    public void setTypeX1(boolean typeX1) {
    }

    public void startPlay(final String url) {
        main.removeCallbacksAndMessages(null);
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        final boolean playable = "rtsp".equals(scheme) || "http".equals(scheme) || "file".equals(scheme);
        this.url = playable ? url : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.eventPlayInit(true);
                if (playable) {
                    listener.eventBuffing(100f, false);
                } else {
                    listener.eventError(ERROR_UNSUPPORTED, true);
                }
            }
        });
    }

    public void onStop() {
        main.removeCallbacksAndMessages(null);
        if (url == null) return;
        url = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.eventStop(false);
            }
        });
    }

    public void onDestory() {
        main.removeCallbacksAndMessages(null);
        url = null;
        listener = null;
    }
}
