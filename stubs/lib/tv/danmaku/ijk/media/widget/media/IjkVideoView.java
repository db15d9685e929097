/*
 * Stand-in for ijkplayer's IjkVideoView (tv.danmaku.ijk.media.widget.media), a renderer that no
 * registry serves and that cannot run here. It takes the path or URL and decodes nothing: the
 * length comes from the file's metadata (MediaMetadataRetriever; 0 for streams or unknown files),
 * the position runs on the uptime clock while started, and prepared (after setVideoURI), info
 * (rendering start) and completion (when the position reaches the length) are reported on the
 * main looper.
 */
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    /** What onInfo reports when the first frame would be shown. */
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnInfoListener onInfo;

    private Uri uri;
    private boolean prepared;
    private long duration;
    private boolean playing;
    private long basePosition;   // position when last started, paused or sought
    private long startedAt;      // uptime when last started
    private boolean renderingReported;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        release(true);
        this.uri = uri;
        duration = readDuration(uri);
        // Prepared is posted for any URI, readable or not, whereas the real view reports a source
        // it cannot open through its error listener.
        main.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(player);
            }
        });
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    public synchronized void start() {
        if (uri == null || playing) return;
        if (basePosition >= duration) basePosition = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        // The clock runs from this call even before prepared, and a length of 0 (any stream) makes
        // completion fire at once; the real view holds a start made before preparation until
        // prepared and plays a stream without an end.
        scheduleCompletion();
        if (!renderingReported) {
            renderingReported = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfo != null) onInfo.onInfo(player, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    public synchronized void pause() {
        if (!playing) return;
        basePosition = position();
        playing = false;
        main.removeCallbacks(completion);
    }

    public synchronized void seekTo(int msec) {
        basePosition = Math.max(0, Math.min(msec, duration));
        startedAt = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return prepared ? (int) duration : -1;
    }

    public synchronized int getCurrentPosition() {
        return (int) position();
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * The argument is ignored, so release(false) resets exactly as release(true) does, unlike
     * IjkVideoView, which keeps its target state when the argument is false.
     */
    public synchronized void release(boolean clearTargetState) {
        playing = false;
        prepared = false;
        basePosition = 0;
        renderingReported = false;
        main.removeCallbacksAndMessages(null);
    }

    private long position() {
        if (!playing) return basePosition;
        return Math.min(duration, basePosition + SystemClock.uptimeMillis() - startedAt);
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        main.postDelayed(completion, Math.max(0, duration - basePosition));
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            synchronized (IjkVideoView.this) {
                basePosition = duration;
                playing = false;
            }
            if (onCompletion != null) onCompletion.onCompletion(player);
        }
    };

    private static long readDuration(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The handle getMediaPlayer gives: the same clock as the view. */
    private class Player implements IMediaPlayer {
        @Override
        public long getDuration() {
            return duration;
        }

        @Override
        public void seekTo(long msec) {
            IjkVideoView.this.seekTo((int) msec);
        }

        @Override
        public void pause() {
            IjkVideoView.this.pause();
        }
    }
}
