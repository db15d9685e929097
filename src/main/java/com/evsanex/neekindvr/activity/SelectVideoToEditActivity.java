/*
 * Lets the user pick a time range of the video at MyApplication.FilePathForVideoShare, preview it
 * with silence, its own sound or a bundled music track, and then clip it before opening
 * ReleaseVideoPostActivity. onCreate copies the bundled mp3 and png assets to the share directory
 * on a background thread and builds the music cover list. onPrepared sets the range bar from the
 * video duration, and the range callbacks keep leftValue and rightValue (seconds) up to date.
 * play() and stop() drive the video, the shared static MediaPlayer and a one-second timer
 * together, with isGo and MusicPlaying tracking their state. nextStep() stores the choices in
 * MyApplication static fields and calls ClipUtil.
 */
package com.evsanex.neekindvr.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.HorizontalScrollViewMusicAdapter;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.diydialog.HorizontalListView;
import com.evsanex.neekindvr.model.MusicCover;
import com.evsanex.neekindvr.utils.ClipUtil;
import com.evsanex.neekindvr.utils.HudHelper;
import com.evsanex.neekindvr.utils.LogUtils;
import com.evsanex.neekindvr.utils.OssServer;
import com.evsanex.neekindvr.utils.StringUtil;
import com.evsanex.neekindvr.utils.TimerUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class SelectVideoToEditActivity extends ActionBarActivity implements View.OnClickListener, IMediaPlayer.OnPreparedListener
        , IMediaPlayer.OnCompletionListener, RangeSeekBar.OnRangeChangedListener, IMediaPlayer.OnInfoListener {

    /**
     * Used both as the log tag and as the key when registering this activity with
     * MyApplication.addDestoryActivity.
     */
    private static String TAG = "SelectVideoEditActivity";

    // 最大视频剪切长度
    private static final int MaxRange = 36;
    // 最短视频剪切长度
    private static final int MinRange = 10;
    /**
     * Static reference to the current instance, assigned in onCreate.
     */
    public static ActionBarActivity actionBarActivity;
    private TextView titlebar_name;

    private FrameLayout videoShow;
    private IjkVideoView VV_VideoPlayShow;
    private TextView tvVideoAllTime;
    private RangeSeekBar seekbar2;
    View RL1440P;
    SeekBar SP1440P;

    private LinearLayout titlebar_left_icon;
    private TextView titlebar_right_tv;

    private HorizontalListView mHorizontalScrollView_music;
    private List<String> scrollViewData_music = new ArrayList<String>();
    private HorizontalScrollViewMusicAdapter scrollViewAdapter_music;
    /**
     * Prefix for the music file names; a list position n ≥ 2 becomes "evsanex_music_n.mp3".
     */
    private String musicName = "evsanex_music_";
    /**
     * Static, so it outlives a single activity instance; playMusic releases and recreates it, and
     * onDestroy releases it. Most calls on it sit in try/catch blocks that absorb the exceptions a
     * null or released player throws.
     */
    private static MediaPlayer mMediaPlayer = null;
    /**
     * True only after playMusic has started a track; play() skips restarting music while it is
     * true, and stopMediaPlayer and a list click reset it.
     */
    private boolean MusicPlaying = false;
    private boolean isFirstPlay = true;

    private ImageView IV_videoPlayButton;
    private ImageView IV_videoStopButton;
    private TextView TV_videoCurretTime;
    private TextView TV_videoTotalTime;
    /**
     * "mm:ss" text of the selectable length, set in onPrepared and shown again when playback
     * completes.
     */
    private String VideoTotalPlayTime = null;
    private String VideoCurrentPlayTime = null;
    private Uri uri;


    // 剪切使用
    private float leftValue = 0;
    /**
     * Range end in seconds as a float from the range bar; like leftValue it is multiplied by 1000
     * wherever a millisecond position is needed.
     */
    private float rightValue;
    private float Pr1440P = 0;
    /**
     * Whole seconds of the video duration, from integer division in onPrepared.
     */
    private float VideoTotalPlayTime_s = 0;

    private TimerUtils timerUtils;
    private TextView TV_LoadingVideo;
    HudHelper hud;
    Handler handler;
    Handler videohandler;
    int count = 0;

    TextView starttimeinfo;
    /**
     * True from play() until stop(); the music list handler only seeks and switches audio while it
     * is set.
     */
    boolean isGo = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.addDestoryActivity(this, TAG);
        actionBarActivity = this;
        // The literal string "null" marks that no music track is selected.
        MyApplication.MusicPlayingName_true = "null";//默认为空
        setContentView(R.layout.activity_select_video_to_edit);
        MyApplication.MusicPlayingName = null;
        MyApplication.totalTime = null;
        MyApplication.cutTime = null;
        initAudio();
        initHandle();
        initView();
        final String musicPathInSdcard = ViewerUtils.getAppDirForVideoShareMP3().getAbsolutePath() ;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty oldPath lists the root of the assets folder.
                copyFilesFromAssetsToSDcard(SelectVideoToEditActivity.this, "", musicPathInSdcard);
                starttimeinfohandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollViewAdapter_music.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();

        // Silent and music choices later set this flag to true; only the original-sound choice
        // leaves it false.
        MyApplication.VideoSilentFlag = false;      //默认有原声

        MyApplication.MusicPlayingName = "";

        initScrollViewMusic();

        // Posted so the view has its laid-out width; the height is set to width × 0.5625 (16:9),
        // e.g. width 1080 gives (int) 607.5 = 607.
        videoShow.post(new Runnable() {
            @Override
            public void run() {
                videoShow.measure(0, 0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoShow.getLayoutParams();
                layoutParams.height = (int)(videoShow.getWidth() * 0.5625);
                layoutParams.width = videoShow.getWidth();
                videoShow.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses video and music and stops the timer whenever the activity leaves the foreground.
        stop(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The static player is released here but the field keeps the released object; later calls
        // on it fall into the try/catch blocks.
        super.onDestroy();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            VV_VideoPlayShow.stopPlayback();
        } catch (Exception e) {

        }
    }

    // 声音控制
    int curVolume;
    private void initAudio() {
        //音频管理
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        curVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);  //当前音量
    }

    /**
     * Both handlers are created on the main thread, so runnables posted to them run on the UI
     * thread.
     */
    private void initHandle() {
        starttimeinfohandler = new Handler();
        videohandler = new Handler();
    }

    /**
     * The cover list order defines the item meaning: 0 is silent video, 1 is the original sound,
     * and n ≥ 2 is the track "evsanex_music_n.mp3".
     */
    private void initScrollViewMusic() {
        // Cover n is "evsanex_music_n.png" in the same directory the assets were copied to, so the
        // images appear only once the background copy has finished and the adapter is refreshed.
        final String musicPicPath = ViewerUtils.getAppDirForVideoShareMP3() + "/";
        scrollViewData_music.clear();
        scrollViewData_music.add(musicPicPath + "evsanex_music_0.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_1.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_2.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_3.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_4.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_5.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_6.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_7.png");
        scrollViewData_music.add(musicPicPath + "evsanex_music_8.png");
        final ArrayList<MusicCover> coverList = new ArrayList<MusicCover>();
        Iterator it = scrollViewData_music.iterator();
        while (it.hasNext()) {
            MusicCover musicCover = new MusicCover((String) it.next());
            coverList.add(musicCover);
        }
        mHorizontalScrollView_music = (HorizontalListView) findViewById(R.id.id_horizontalScrollView_music);
        scrollViewAdapter_music = new HorizontalScrollViewMusicAdapter(SelectVideoToEditActivity.this, coverList);
        mHorizontalScrollView_music.setAdapter(scrollViewAdapter_music);
        //点击listView对整个项目的音乐图片点击响应触发事件
        mHorizontalScrollView_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //保存目前图片被点击以及前一个图片的状态
                for (int i = 0; i < coverList.size(); i++) {
                    coverList.get(i).setPress(false);
                }
                coverList.get(position).setPress(true);
                scrollViewAdapter_music.notifyDataSetChanged();

                // play() runs before MusicPlaying is cleared, so if no music was playing it first
                // tries the previously selected track; the branches below then release it or start
                // the new one. play() has just set isGo, so the isGo branches always run from
                // here.
                play();
                MusicPlaying = false;

                if (position == 0) {
                    MyApplication.VideoSilentFlag = true;
                    MyApplication.MusicPlayingName_true = "null";
                    if (isGo) {
                        // Seek target in milliseconds, e.g. leftValue 12.4 gives 12400.
                        VV_VideoPlayShow.getMediaPlayer().seekTo(floatToInt(leftValue*1000));
                        try {
                            mMediaPlayer.release();
                        } catch (Exception e) {
                        }
                    }
                } else if (position == 1) {//原音
                    MyApplication.MusicPlayingName_true = "null";
                    MyApplication.VideoSilentFlag = false;
                    if (isGo) {
                        VV_VideoPlayShow.getMediaPlayer().seekTo(floatToInt(leftValue*1000));
                        try {
                            mMediaPlayer.release();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    //除去原音
                    MyApplication.MusicPlayingName_true = musicName + (position - 2 + 2) + ".mp3";//点击的时候自动保存已选择的音乐
                    MyApplication.VideoSilentFlag = true;
                    if (isGo) {
                        VV_VideoPlayShow.getMediaPlayer().seekTo(floatToInt(leftValue*1000));
                        playMusic(MyApplication.MusicPlayingName_true);
                    }
                }
                Log.i("music", MyApplication.MusicPlayingName_true);
            }
        });
    }

    /**
     * Releases any previous player, then prepares the new file synchronously from the share
     * directory and starts it. On IOException it returns before start(), so MusicPlaying keeps its
     * previous value; a name with no file behind it ends the same way.
     */
    private void playMusic(String musicNameHere) {
        try {
            mMediaPlayer.release();
        } catch (Exception e) {
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(ViewerUtils.getAppDirForVideoShareMP3() + File.separator + musicNameHere);
            mMediaPlayer.prepare();
            Log.e(TAG,"音乐长度:"+mMediaPlayer.getDuration());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mMediaPlayer.start();
        MusicPlaying = true;
    }

    /**
     * Seeks to a millisecond position, pauses, then fires the stop button's click, which runs
     * stop(true) through onClick.
     */
    private void playSmallVideo(int playFromPosition) {
        VV_VideoPlayShow.seekTo(playFromPosition);
        VV_VideoPlayShow.pause();
        IV_videoStopButton.performClick();//执行停止按钮点击事件
    }

    /**
     * 剪切视频
     * @param callBack
     */
    private void clipVideo(final ClipUtil.ClipUtilCallBack callBack){
        // Start and end are rounded to whole seconds, e.g. 3.4 to 12.9 becomes 3 to 13.
        double startTime = floatToInt(leftValue);
        double endTime = floatToInt(rightValue);
        // The generated output name is kept in MyApplication so later screens can find the clipped
        // file.
        MyApplication.outputVideoNameInLocal = OssServer.creatFileName("MP4");
        String filePathForVideoShare =MyApplication.FilePathForVideoShare;
        try {
            ClipUtil.mqClipVideo(this,startTime,endTime,filePathForVideoShare,MyApplication.outputVideoNameInLocal, callBack);
        } catch (Exception e) {
            // An exception thrown synchronously is reported as a failure so the caller can reset
            // its guard flag and hide the progress display.
            if (callBack!=null)
                callBack.onFauil();
        }
    }


    private OssServer mOss = null;


    /**
     * The left title icon closes the screen; the right "Next" text is routed through onClick to
     * nextStep().
     */
    private void initView() {

        videoShow = (FrameLayout) findViewById(R.id.FL_video_show);
        tvVideoAllTime = (TextView) findViewById(R.id.tv_video_all_time);
        seekbar2 = (RangeSeekBar) findViewById(R.id.seekbar2);
        RL1440P = findViewById(R.id.RL_1440P);
        SP1440P = (SeekBar) findViewById(R.id.SB1440P);
        starttimeinfo = (TextView) findViewById(R.id.TV_starttime_info);


        titlebar_left_icon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setVisibility(View.VISIBLE);
        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setText(getString(R.string.label_SelectVideoToEdit));
        titlebar_right_tv = (TextView) findViewById(R.id.titlebar_right_tv);
        titlebar_right_tv.setVisibility(View.VISIBLE);
        titlebar_right_tv.setText(getString(R.string.label_Next));
        titlebar_right_tv.setOnClickListener(this);

        VV_VideoPlayShow = (IjkVideoView) findViewById(R.id.VV_VideoPlayShow);
        initVideoPlay();
    }

    /**
     * 初始化视频播放
     */
    private void initVideoPlay() {

        IV_videoPlayButton = (ImageView) findViewById(R.id.IV_videoPlayButton);
        IV_videoPlayButton.setVisibility(View.GONE);
        IV_videoPlayButton.setOnClickListener(this);
        IV_videoStopButton = (ImageView) findViewById(R.id.IV_videoStopButton);
        IV_videoStopButton.setVisibility(View.GONE);
        IV_videoStopButton.setOnClickListener(this);
        TV_LoadingVideo = (TextView) findViewById(R.id.TV_LoadingVideo);
        TV_LoadingVideo.setVisibility(View.VISIBLE);
        TV_videoCurretTime = (TextView) findViewById(R.id.TV_videoCurrentTime);
        TV_videoTotalTime = (TextView) findViewById(R.id.TV_videoTotalTime);

        String uriStr = MyApplication.FilePathForVideoShare;
        // With a blank path it returns before the listeners are set, so onPrepared and the range
        // callbacks never run and the loading text remains.
        if (StringUtil.isBlank(uriStr)) {
            ToastUtil.showShort(this, getResources().getString(R.string.Video_Uri_empty));
            return;
        }
        uri = Uri.parse(uriStr);
        VV_VideoPlayShow.setVideoURI(uri);
        VV_VideoPlayShow.setOnPreparedListener(this);
        VV_VideoPlayShow.setOnCompletionListener(this);
        seekbar2.setOnRangeChangedListener(this);
        VV_VideoPlayShow.setOnInfoListener(this);
    }

    /**
     * Formats whole seconds as zero-padded mm:ss, e.g. 7 gives "00:07" and 75 gives minute 1,
     * second 15, "01:15"; minutes of 100 or more print all their digits.
     */
    private void updateStartInfo(int r) {
        if (r < 10) {
            starttimeinfo.setText("00:0" + r);
        } else if (r < 60) {
            starttimeinfo.setText("00:" + r);
        } else {
            int min = r / 60;
            int sec = r % 60;
            if (min < 10 && sec < 10) {
                starttimeinfo.setText("0" + min + ":0" + sec);
            } else if (min < 10 && sec >= 10) {
                starttimeinfo.setText("0" + min + ":" + sec);
            } else if (min >= 10 && sec < 10) {
                starttimeinfo.setText(min + ":0" + sec);
            } else {
                starttimeinfo.setText(min + ":" + sec);
            }
        }
    }

    Handler starttimeinfohandler;
    /**
     * float转int
     * @param f
     * @return
     */
    private int floatToInt(float f) {
        return Math.round(f);
    }


    /**
     * 音乐从asset路径下复制到sdcard下
     * @param context
     * @param oldPath       需要从哪里复制的地址
     * @param newPath       目标地址
     */
    public void copyFilesFromAssetsToSDcard(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);         // 获取文件目录
                file.mkdirs();
                for (String fileName : fileNames) {
                    // With oldPath "" the child paths start with "/", e.g. "/evsanex_music_3.mp3".
                    copyFilesFromAssetsToSDcard(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else if (oldPath.contains(".mp3") || oldPath.contains(".png")) {// 如果是文件
                // Removing every slash turns "/evsanex_music_3.mp3" back into the asset name. Only
                // top-level asset files map correctly this way.
                String mFileName = oldPath.replace("/", "");
                new File(ViewerUtils.getAppDirForVideoShareMP3().getAbsolutePath() + "/" + mFileName);
                InputStream is = context.getAssets().open(mFileName);
                try {
                    FileOutputStream fos = new FileOutputStream(new File(newPath));
                    try {
                        // Copies in 1 KB chunks until read() returns -1; the nested finally blocks
                        // close both streams even when a write fails.
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                            fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                        }
                        fos.flush();// 刷新缓冲区
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 视频和音乐开始播放
     */
    private void play() {
        isGo = true;
        // The range start is applied both before and after start(); e.g. leftValue 12.4 seeks to
        // 12400 ms each time.
        VV_VideoPlayShow.seekTo(floatToInt(leftValue*1000));
        VV_VideoPlayShow.start();
        VV_VideoPlayShow.seekTo(floatToInt(leftValue*1000));
        Log.e(TAG,"当前位置:"+VV_VideoPlayShow.getCurrentPosition());
        Log.e(TAG,"leftValue:"+leftValue);
        IV_videoPlayButton.setVisibility(View.GONE);
        IV_videoStopButton.setVisibility(View.VISIBLE);

        if(MusicPlaying) {
            Log.e(TAG,"音乐在播放");

        }else{
            try {
                playMusic(MyApplication.MusicPlayingName_true);
            } catch (Exception e) {
            }
        }
        count = 0 ;
        // First tick after 1000 ms, then every 1000 ms, until stop() calls getTimerUtils().stop()
        // on the same instance.
        getTimerUtils().start(1000, 1000, new TimerUtils.TimerCallBack() {
            @Override
            public void run() {
                final int currentPositionTime = VV_VideoPlayShow.getCurrentPosition();
                java.util.Date currentTime = new java.util.Date(currentPositionTime);
                // Formatting the position as a Date in UTC makes "mm:ss" read as elapsed time,
                // e.g. 75000 ms gives "01:15".
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                VideoCurrentPlayTime = sdf.format(currentTime);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        TV_videoCurretTime.setText(VideoCurrentPlayTime);
                        starttimeinfo.setText(VideoCurrentPlayTime);
                    }
                });
                LogUtils.d(TAG,"VideoCurrentPlayTime:"+VideoCurrentPlayTime+"        currentPositionTime:"+currentPositionTime);
                LogUtils.d(TAG,"rightValue:"+rightValue);
                // Integer seconds compared with the float end, e.g. rightValue 30.0 keeps playing
                // at 29999 ms (29) and stops at 30000 ms (30); with one-second ticks the preview
                // can run up to about a second past the end.
                if (currentPositionTime/1000 >= rightValue) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stop(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 播放和音乐停止播放
     */
    private void stop(boolean isPause) {
        isGo = false;
        stopVideoPlayer(isPause);
        stopMediaPlayer(isPause);
        getTimerUtils().stop();

        IV_videoPlayButton.setVisibility(View.VISIBLE);
        IV_videoStopButton.setVisibility(View.GONE);

        // The cast applies before the multiplication, so leftValue 12.6 seeks to 12000 ms here,
        // while play() rounds it to 13000 ms.
        VV_VideoPlayShow.seekTo((int) leftValue * 1000);
    }

    /**
     * @param isPause true
     *                activity调用的
     */
    private void stopMediaPlayer(boolean isPause) {
        MusicPlaying = false;
        if (isPause) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.pause();
                } catch (Exception e) {
                }
            }
        } else {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pauses only when a view exists and is playing; both branches behave the same.
     */
    private void stopVideoPlayer(boolean isPause) {
        if (isPause){
            if (VV_VideoPlayShow != null && VV_VideoPlayShow.isPlaying()) {
                VV_VideoPlayShow.pause();
            }
        }else {
            if (VV_VideoPlayShow != null && VV_VideoPlayShow.isPlaying()) {
                VV_VideoPlayShow.pause();
            }
        }
    }


    /**
     * Blocks repeated taps on "Next" while a clip is running; it is reset on the too-short path,
     * on success and on failure.
     */
    boolean hasNextStep = false;
    /**
     * 剪切视频并进入发布界面
     */
    private void nextStep() {
        if (!hasNextStep){
            hasNextStep = true;
            if(Math.round(rightValue - leftValue) < MinRange) {
                Log.e(TAG, "rightValue:" + rightValue + " --- leftValue:" + leftValue);
                ToastUtil.showShort(this,"视频长度至少10秒");
                hasNextStep = false;
            }else {
                getHud().hudShow(SelectVideoToEditActivity.this,getString(R.string.processing_video));
                stop(false);
                MyApplication.totalTime = (String) TV_videoTotalTime.getText();
                MyApplication.cutTime = (String) starttimeinfo.getText();
                // These are truncated, e.g. 12.9 stores 12, while clipVideo rounds the same value
                // to 13.
                MyApplication.startTime = (int)leftValue;
                MyApplication.endTime = (int)rightValue;
                clipVideo(new ClipUtil.ClipUtilCallBack() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes switch to the UI thread before touching the activity, the
                        // progress display and the guard flag.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent mIntent = new Intent(SelectVideoToEditActivity.this, ReleaseVideoPostActivity.class);
                                startActivity(mIntent);
                                getHud().hudHide();
                                hasNextStep = false;
                            }
                        });
                    }

                    @Override
                    public void onFauil() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getHud().hudUpdateAndHid(getString(R.string.processing_video_fauil),1.2);
                                hasNextStep = false;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Dispatches the "Next" text, play button and stop button clicks; the stop button pauses as
     * onPause does.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right_tv://next
                nextStep();
                break;
            case R.id.IV_videoPlayButton:
                play();
                break;
            case R.id.IV_videoStopButton:
                stop(true);
                break;
            default:
                break;
        }
    }


    /**
     * Sets the range bar to [1, seconds + 1] and selects 0 to min(seconds, MaxRange). For example
     * 95400 ms gives 95 s, range [1, 96], selection 0 to 36, labels "36s" and "00:36", and
     * rightValue 36. 20700 ms gives 20 s, selection 0 to 20, "20s" and "00:20".
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {

        seekbar2.setRange(1, VV_VideoPlayShow.getDuration() / 1000 + 1);
        if (VV_VideoPlayShow.getDuration() / 1000 > MaxRange) {
            seekbar2.setValue(0, MaxRange);
            tvVideoAllTime.setText(MaxRange+"s");
            java.util.Date currentTime = new java.util.Date(MaxRange*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            VideoTotalPlayTime = sdf.format(currentTime);
            TV_videoTotalTime.setText(VideoTotalPlayTime);
        } else {
            seekbar2.setValue(0, VV_VideoPlayShow.getDuration() / 1000);
            tvVideoAllTime.setText(VV_VideoPlayShow.getDuration() / 1000+"s");
            java.util.Date currentTime = new java.util.Date(VV_VideoPlayShow.getDuration());
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            VideoTotalPlayTime = sdf.format(currentTime);
            TV_videoTotalTime.setText(VideoTotalPlayTime);
        }

        rightValue = VV_VideoPlayShow.getDuration() / 1000;
        // The minimum-length rule is applied only to videos of at least MinRange seconds.
        if (VV_VideoPlayShow.getDuration() >= MinRange*1000)
            seekbar2.setRules(1, VV_VideoPlayShow.getDuration() / 1000 + 1, MinRange, 1);// 最短视频时间，单位为秒
        if (VV_VideoPlayShow.getDuration() > MaxRange*1000){
            rightValue = MaxRange;
        }
        TV_LoadingVideo.setVisibility(View.GONE);
        // Playback starts and is paused again 500 ms later through the lazily created handler.
        VV_VideoPlayShow.start();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VV_VideoPlayShow.pause();
            }
        },500);
        VideoTotalPlayTime_s = VV_VideoPlayShow.getDuration() / 1000;
        // By now rightValue is already min(duration seconds, MaxRange); this check gives the same
        // value again.
        if (VideoTotalPlayTime_s < MaxRange) {
            rightValue = VideoTotalPlayTime_s;
        }
        IV_videoPlayButton.setVisibility(View.VISIBLE);
        IV_videoStopButton.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        IV_videoPlayButton.setVisibility(View.VISIBLE);
        IV_videoStopButton.setVisibility(View.GONE);
        TV_videoCurretTime.setText(VideoTotalPlayTime);
        VV_VideoPlayShow.seekTo((int)leftValue * 1000);
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Returning false tells the player the info event was not handled here.
        return false;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
        if(!isFromUser){
            float floats[] = view.getCurrentRange();
            leftValue = floats[0];
            rightValue = floats[1];
            LogUtils.d(TAG,"onRangeChanged min："+leftValue+"   max:"+rightValue);
            tvVideoAllTime.setText(Math.round(rightValue - leftValue)+"s");
            updateStartInfo(floatToInt(leftValue));
            int s = (int) rightValue;
            if (s < 10) {
                TV_videoTotalTime.setText("00:0" + s);
            } else if (s < 60) {
                TV_videoTotalTime.setText("00:" + s);
            } else {
                int minText = s / 60;
                int sec = s % 60;
                if (minText < 10 && sec < 10) {
                    TV_videoTotalTime.setText("0" + minText + ":0" + sec);
                } else if (minText < 10 && sec >= 10) {
                    TV_videoTotalTime.setText("0" + minText + ":" + sec);
                } else if (minText >= 10 && sec < 10) {
                    TV_videoTotalTime.setText(minText + ":0" + sec);
                } else {
                    TV_videoTotalTime.setText(minText + ":" + sec);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        stop(false);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        float floats[] = seekbar2.getCurrentRange();
        float min = floats[0];
        float max = floats[1];

        LogUtils.d(TAG,"修正前 min："+min+"   max:"+max);
        min = floatToInt(min);
        max = floatToInt(max);

        if(max - min > MaxRange){
            if (isLeft) {
                min = floatToInt(min);
                max = min + MaxRange;
            }else {
                max = floatToInt(max);
                min = max - MaxRange;
            }
        }else if (max - min < MinRange){
            if (isLeft) {
                min = floatToInt(min);
                max = min + MinRange;
            }else {
                max = floatToInt(max);
                min = max - MinRange;
            }
        }
        LogUtils.d(TAG,"修正后 min："+min+"   max:"+max);
        // leftValue and rightValue are assigned only in onRangeChanged and onPrepared, so this
        // call is what updates them after a drag.
        seekbar2.setValue(min,max);
    }


    /**
     * Created lazily and reused, so stop() cancels the same timer that play() started.
     */
    public TimerUtils getTimerUtils() {
        if (timerUtils == null) {
            timerUtils = new TimerUtils();
        }
        return timerUtils;
    }



    /**
     * Created lazily on first use and reused for later delayed tasks.
     */
    public Handler getHandler() {
        if (handler == null){
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Created lazily and reused, so nextStep's callbacks hide the same progress display they
     * showed.
     */
    public HudHelper getHud() {
        if (hud == null){
            hud = new HudHelper();
        }
        return hud;
    }
}
