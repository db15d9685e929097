/*
 * Wraps an IjkVideoView on a black background, with an inner MediaController bar laid over its
 * bottom edge. start stores the URL, sets it on the video view and asks the controller to start.
 * The controller then sets its playing flag and relabels its single button. release stops playback
 * and clears that flag. The button toggles start or pause by the controller's own flag and does
 * not ask the video view for its state.
 */
package com.evsanex.neekindvr.illegalquery.media.other;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.illegalquery.media.IjkVideoView;

/**
 * 列表内的播放器：视频控件加一条播放/暂停控制栏
 */
public class VideoPlayView extends FrameLayout {

    private IjkVideoView mVideoView;
    private MediaController mMediaController;
    private String mUrl;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mVideoView = new IjkVideoView(context);
        // The video is added before the controller, so the controller, added second, draws on top
        // of it.
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mMediaController = new MediaController(context);
        addView(mMediaController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** 播放 url */
    public void start(String url) {
        mUrl = url;
        mVideoView.setVideoURI(Uri.parse(url));
        mMediaController.start();
    }

    public String getUrl() {
        return mUrl;
    }

    /** 停止播放，离开列表行时调用 */
    public void release() {
        mVideoView.stopPlayback();
        mMediaController.playing = false;
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    /** 控制栏：一个播放/暂停按钮 */
    public class MediaController extends LinearLayout {
        private TextView mPlayPause;
        /**
         * Set by start and pause and reset by the outer release; the class uses the outer
         * mVideoView, so it is an inner class rather than static.
         */
        private boolean playing;

        MediaController(Context context) {
            super(context);
            // Translucent black: alpha 0x99 over black.
            setBackgroundColor(0x99000000);
            mPlayPause = new TextView(context);
            mPlayPause.setId(R.id.video_play_pause);
            mPlayPause.setTextColor(Color.WHITE);
            mPlayPause.setPadding(24, 12, 24, 12);
            addView(mPlayPause);
            mPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playing) {
                        pause();
                    } else {
                        start();
                    }
                }
            });
            // Sets the first label to play, because playing starts false.
            showState();
        }

        public void start() {
            mVideoView.start();
            playing = true;
            showState();
        }

        public void pause() {
            mVideoView.pause();
            playing = false;
            showState();
        }

        public boolean isPlaying() {
            return playing;
        }

        private void showState() {
            // The label names the action a tap would take: pause while playing, play otherwise.
            mPlayPause.setText(playing ? R.string.label_video_pause : R.string.label_video_play);
        }
    }
}
