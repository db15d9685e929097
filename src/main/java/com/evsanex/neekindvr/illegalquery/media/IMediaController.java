/*
 * Declares the controls a video view needs from a media controller: attaching to an anchor view,
 * linking a player, enabling, and showing or hiding.
 */
package com.evsanex.neekindvr.illegalquery.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {


    void hide();


    boolean isShowing();


    void setAnchorView(View view);


    void setEnabled(boolean enabled);


    void setMediaPlayer(MediaController.MediaPlayerControl player);


    void show();


    void show(int timeout);


    void showOnce(View view);
}
