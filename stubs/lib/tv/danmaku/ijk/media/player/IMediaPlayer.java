/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), which no registry serves:
 * the player handle and the prepared / completion / info listeners the app uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    long getDuration();

    void seekTo(long msec);

    void pause();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
