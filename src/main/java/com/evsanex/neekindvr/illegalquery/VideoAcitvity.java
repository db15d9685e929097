/*
 * Hosts a video list with a player and switches between portrait with a title bar and landscape
 * full screen. The screen stays on while it is shown. Back in landscape returns to portrait rather
 * than leaving the screen. A change in orientation shows or hides the title bar and the system
 * bars. Playback is paused in onStop through the list's current play view.
 */
package com.evsanex.neekindvr.illegalquery;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.illegalquery.media.other.VideoListLayout;
import com.evsanex.neekindvr.illegalquery.media.other.VideoPlayView;

public class VideoAcitvity extends BaseActivity {

    private LinearLayout titlebarLeftIcon;
    private RelativeLayout activityActionbar;
    private VideoListLayout videoListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_acitvity);
        // Keeps the display on for as long as this window is visible, so playback is not cut off
        // by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a back key released in landscape is consumed, by asking for portrait. Every other
        // key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        //切换成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            return super.onKeyUp(keyCode, event);
        }
        // Returning true marks the back key as handled, so the activity is not finished.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A portrait change shows the system bars and the title bar; a landscape change hides
        // both. Null checks allow for a call before initView has run.
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            //显示底部虚拟按键
            notHideBottomUIMenu();
            //titleBar显示
            if(activityActionbar !=null){
                activityActionbar.setVisibility(View.VISIBLE);
            }
        }
        if (newConfig.orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            //隐藏底部虚拟按键
            hideBottomUIMenu();
            //titleBar隐藏
            if(activityActionbar !=null){
                activityActionbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks flags by API level. On 12 to 18 it hides navigation and goes full screen. From 19 it
     * also adds sticky immersive mode, so a swipe shows the bars only for a moment. At 11 or lower
     * nothing changes.
     */
    private void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * On 12 to 18, View.VISIBLE (0) clears every system UI flag. From 19 on, only
     * SYSTEM_UI_FLAG_IMMERSIVE is set, which drops the hide-navigation and fullscreen flags, so
     * the bars show again.
     */
    private void notHideBottomUIMenu() {
        //显示虚拟按键
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initView() {
        titlebarLeftIcon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAcitvity.this.finish();
            }
        });
        activityActionbar = (RelativeLayout) findViewById(R.id.activity_actionbar);
        videoListLayout = (VideoListLayout) findViewById(R.id.videoListLayout);
    }

    /**
     * Empty override of the BaseActivity hook; this class switches views through
     * onConfigurationChanged instead.
     */
    @Override
    public void fullScreen() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list may hold no play view, for example before any video is opened, hence the null
        // check before pausing.
        VideoPlayView videoPlayView = videoListLayout.getVideoPlayView();
        if(videoPlayView !=null){
            videoPlayView.getMediaController().pause();
        }
    }
}
