/*
 * Plays the video named by the "uri" intent extra full-screen in an IjkVideoView with a custom
 * control bar. onCreate hides the system bars and looks up the views, then initData sets the
 * source and wires every listener. When the player is prepared, a 500 ms loop on the shared
 * handler copies the position into the seek bar and the time label. The seek bar and the play and
 * pause icons drive the player. Any touch shows the control layout and restarts a two-second timer
 * whose task hides it again. Stopping the screen pauses playback, and destroying it releases the
 * player and cancels both handler tasks.
 */
package com.evsanex.neekindvr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * desc : IJKVideoView 播放器
 */
public class MainActivityIJK extends BaseActivity {
    /**
     * Holds the URI parsed from the latest intent extra; being static, it is one value shared by
     * every instance of this screen.
     */
    public static Uri uri;
    private IjkVideoView mVideoView;
    // 视频进度条
    private SeekBar sb_video;
    // 控制器当前播放时间与播放时长
    private TextView tv_cur_time;
    private TextView tv_dur_time;
    // 开始播放与暂停播放
    private ImageView ib_play;
    private ImageView ib_stop;
    private ImageView ib_back;
    // 控制的布局
    private RelativeLayout rl_control;
    private String path;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivityIJK", "onCreate");
        // The handler is created on the main thread, so the progress loop and the hide task it
        // runs may update views directly.
        handler = new Handler();
        // On API 12 to 18 only the navigation bar is hidden. From API 19 the status bar is hidden
        // too, and the sticky immersive flag lets the bars reappear briefly on a swipe and then
        // hide again on their own.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            //隐藏底部->~
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        //隐藏头->
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_ijk);
        // initView must run before initData, because initData attaches listeners to the views that
        // initView looks up.
        initView();
        initData();
        // Hides the controls two seconds after launch if no touch arrives; dispatchTouchEvent
        // restarts this same timer.
        handler.postDelayed(touchRunnable, 2000);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //屏幕宽度（像素）
        int width = dm.widthPixels;
        //屏幕高度（像素）
        int height = dm.heightPixels;
        Log.i(TAG, "onCreate: ===========IjkVideoView ==" + width + "   " + height);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("MainActivityIJK", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        //执行停止点击事件
        ib_stop.performClick();
        Log.i("MainActivityIJK", "onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MainActivityIJK", "onResume");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("MainActivityIJK", "onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both callbacks keeps the 500 ms loop and the hide task from running again once
        // the screen is gone.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        handler.removeCallbacks(mRunnable);
        handler.removeCallbacks(touchRunnable);
        Log.i("MainActivityIJK", "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; onStop then pauses playback and onDestroy releases the
        // player.
        finish();
    }

    //更新进度条的任务
    Runnable mRunnable = new Runnable() {

        @Override

        public void run() {

            // The position is in milliseconds. Treated as an offset from the epoch and formatted
            // as mm:ss in UTC, it reads as elapsed time, e.g. 75000 ms gives "01:15". The seek bar
            // takes the same milliseconds because onPrepared sets its maximum to the duration.
            int currentPositiontime = mVideoView.getCurrentPosition();
            Date currentTime = new Date(currentPositiontime);
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            tv_cur_time.setText(sdf.format(currentTime));
            sb_video.setProgress(currentPositiontime);

            //递归延迟500毫秒，就是继续执行
            handler.postDelayed(this, 500);

        }
    };
    //控制器的任务，用于隐藏
    Runnable touchRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the whole control layout; the next touch shows it again.
            rl_control.setVisibility(View.GONE);
        }
    };

    /**
     * 初始化视图
     */
    private void initView() {
        sb_video = (SeekBar) findViewById(R.id.SB_videoSeekBar);
        mVideoView = (IjkVideoView) findViewById(R.id.buffer);
        tv_cur_time = (TextView) findViewById(R.id.TV_videoCurrentTime);
        tv_dur_time = (TextView) findViewById(R.id.TV_videoTotalTime);
        rl_control = (RelativeLayout) findViewById(R.id.rl_control);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ib_play = (ImageView) findViewById(R.id.IV_videoPlayButton);
        ib_stop = (ImageView) findViewById(R.id.IV_videoStopButton);
    }


    private void initData() {
        //接收path
        path = getIntent().getStringExtra("uri");
        // A missing "uri" extra skips all player and button setup; the dialog's only button closes
        // the screen.
        if (path == null) {
            Log.i("mylog", "null");
            new AlertDialog.Builder(this).setTitle("注意")
                    .setMessage("此视频无法播放")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            uri = Uri.parse(path);
            mVideoView.setVideoURI(uri);

            //视频播放完成
            mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Fills the seek bar and shows the total time as the current time. It then
                    // rewinds to the start and pauses, so the play icon replays from zero, and it
                    // leaves the controls showing.
                    sb_video.setProgress((int) mp.getDuration());
                    int dur_positiontime = (int) mVideoView.getDuration();
                    Date durTime = new Date(dur_positiontime);
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
                    tv_cur_time.setText(sdf.format(durTime));
                    mVideoView.seekTo(0);
                    mVideoView.pause();
                    ib_stop.setVisibility(View.GONE);
                    ib_play.setVisibility(View.VISIBLE);
                    rl_control.setVisibility(View.VISIBLE);
                }
            });
            mVideoView.requestFocus();
            //准备完成
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                // Starts the progress loop, which reposts itself every 500 ms until onDestroy
                // removes it. The seek bar maximum becomes the duration in ms, e.g. 120000 for a
                // two-minute clip, which matches the positions the loop writes. Pausing at once
                // holds the video until the play icon is pressed.
                public void onPrepared(IMediaPlayer mp) {
                    // 获取当前播放进度并显示到TextView中
                    handler.post(mRunnable);
                    // 获取视频长度
                    Date currentTime = new Date(mp.getDuration());
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    tv_dur_time.setText(sdf.format(currentTime));
                    sb_video.setMax((int) mp.getDuration());
                    sb_video.setProgress(0);
                    mp.pause();
                    ib_play.setVisibility(View.VISIBLE);
                    ib_stop.setVisibility(View.GONE);
                }
            });

            //进度条
            sb_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // 进度条改变
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback is held while the thumb is dragged; onStopTrackingTouch seeks and
                    // then resumes.
                    mVideoView.pause();
                }

                //停止拖动进度
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 获取当前SeekBar滑块的位置所占进度的比例
                    double pos = ((double) sb_video.getProgress() / (double) mVideoView.getDuration());

                    //用当前比例和视频总时长得到跳转位置
                    int setPos = (int) (mVideoView.getDuration() * pos);

                    //跳转到某个进度
                    mVideoView.seekTo(setPos);
                    // The seek target works out to the dragged progress: progress 30000 over
                    // duration 120000 gives 0.25, and 0.25 times 120000 is 30000 ms. Playback
                    // resumes whether or not it was playing before the drag.
                    mVideoView.start();
                }
            });

            // 退出
            ib_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });
            //播放按钮
            ib_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each handler in this screen shows one of the play and pause icons and hides
                    // the other; this one shows pause while the video runs.
                    ib_play.setVisibility(View.GONE);
                    ib_stop.setVisibility(View.VISIBLE);
                    mVideoView.start();
                }
            });
            //暂停按钮
            ib_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ib_play.setVisibility(View.VISIBLE);
                    ib_stop.setVisibility(View.GONE);
                    mVideoView.pause();
                }
            });

        }
    }

    //拦截touch事件，让控制器显示出来
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before any view gets it. It shows the controls and restarts the
        // two-second hide timer, so they stay visible while the user keeps touching. Returning the
        // superclass result keeps normal touch handling.
        rl_control.setVisibility(View.VISIBLE);
        handler.removeCallbacks(touchRunnable);
        handler.postDelayed(touchRunnable, 2000);
        return super.dispatchTouchEvent(ev);
    }
}
