/*
 * Stand-in for the VLC player wrapper's MediaListenerEvent (org.videolan.vlc.listener), which no
 * registry serves: the player events the live preview listens for.
 */
package org.videolan.vlc.listener;

public interface MediaListenerEvent {
    /** percent of the buffer filled; isBuffering true while the stream is still filling it. */
    void eventBuffing(float percent, boolean isBuffering);

    void eventPlayInit(boolean opening);

    void eventStop(boolean isPlayError);

    void eventError(int error, boolean show);

    void eventPlay(boolean isPlaying);
}
