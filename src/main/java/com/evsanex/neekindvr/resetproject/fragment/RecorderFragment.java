/*
 * Shows a live RTSP preview from a camera reached over Wi-Fi and sends it record, photo and mode
 * commands through HTTP URLs built by CameraCommand. The Wi-Fi broadcast receiver and onStart post
 * openWifiRun. Once per connection, openWifiRun calls DevType, and DevType's success starts
 * playback, reads the menu settings and launches the one-second ViewThread and, for X1, the
 * half-second TimeThread, whose handler messages refresh labels on the UI thread. A button press
 * stores its view id in the static commandOrderGlobal and sends a request. A polling thread then
 * waits for a feedback value in shared preferences before setViewAfterCommandFeedback updates the
 * views and clears that id. Camera state lives in static strings such as mUIMode and
 * mRecordStatus, parsed from the camera's key=value replies and shared by every handler, task and
 * thread here.
 */
package com.evsanex.neekindvr.resetproject.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.RecorderSettingActivity;
import com.evsanex.neekindvr.activity.SdCardActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.CameraSniffer;
import com.evsanex.neekindvr.http.WiFiRequestURL;
import com.evsanex.neekindvr.resetproject.Presenter.recorder_asynctask.RecorderAsyncTskUtils;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.vlcplayer.VlcVideoView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.videolan.vlc.listener.MediaListenerEvent;

/**
 * Most state is static, so it outlives a single view and is shared with any other instance of this
 * fragment. mSurface is reached from the static onWindowFocusChanged, which checks it for null and
 * so does nothing until initView has stored the player.
 */
public class RecorderFragment extends BaseFragment implements View.OnClickListener {
    private String TAG_TAG = "xxxxxf";
    private String TAG = "xxxxxf";
    private View view;
    private ImageView image_video;
    private RelativeLayout relative_photo;
    private RelativeLayout relative_video;
    private ConstraintLayout clVerticalBottom;
    private LinearLayout linear_type;
    private ImageView FL_btn_start;
    private Context mContext;
    private TextView tv_title, tv_mode;
    private LinearLayout title_incloud;
    private ImageView titlebar_left_ImageIcon, image_set;
    private ImageView image_menu;
    private ConstraintLayout LL_center_control;
    private ConstraintLayout cl_Image_Menu;
    private ConstraintLayout cl_Image_video;
    private TextView no_wifi_title;
    /**
     * True while the camera is reported as recording; mTimeHandler blinks IV_recorderIndicate only
     * while it is set.
     */
    private boolean RecorderIndicateFlag = false;
    private boolean mRecordthread = false;
    private RelativeLayout procressbar_container;
    private ConstraintLayout mSurfaceFrame;
    private TextView TV_AirLevel_state;

    /**
     * Camera clock read by GetTimeStamp; mTimeHandler adds the uptime elapsed since
     * mCameraUptimeMills to show a running camera time.
     */
    private static Date mCameraTime;
    /**
     * Uptime at the moment GetTimeStamp stored mCameraTime, the base for the elapsed-time
     * calculation.
     */
    private static long mCameraUptimeMills;
    private TimeThread timestampthread;
    private ViewThread viewThread;
    /**
     * Loop flag for TimeThread; clearing it ends the loop after the current sleep.
     */
    private boolean timeThead;
    /**
     * Loop flag for ViewThread, also read by openWifiRun to tell whether the timer threads were
     * started.
     */
    public static boolean videoThead;
    /**
     * Set by a photo click and cleared again in setViewAfterCommandFeedback.
     */
    private static boolean takePhotoFlag = false;
    /**
     * Built once when the class loads, so a later change of MyApplication.DvrWifiGateway does not
     * change this address.
     */
    private static String mMediaUrl = "rtsp://" + MyApplication.DvrWifiGateway + "/liveRTSP/av4";
    /**
     * Set by playRunable when it starts the player and cleared by playLiveStream, so the next
     * playRunable run starts it again.
     */
    private boolean mPlaying;
    private static VlcVideoView mSurface;

    /**
     * Cleared when the settings screen opens and set again in onStart; while false the receiver
     * ignores connect events.
     */
    private static boolean ToSetting = true;
    private static boolean TimeThreadStartedFlag = false;
    private static boolean image_photo_click = false;
    private static boolean image_video_click = false;
    private static boolean image_menu_click = false;
    /**
     * Last value read by the feedback polling thread; "1" means the camera confirmed the command.
     */
    private static String CommandGetFeedback = "";
    /**
     * View id of the command awaiting camera feedback, or 0 when none; while non-zero, onClick
     * runs no new command.
     */
    private static int commandOrderGlobal = 0;
    private static CameraSniffer RecorderSniffer = null;
    /**
     * Tick counter for checkAirLevelRun that decides when a dead sniffer thread may be replaced.
     */
    private static int TenSecCount = 0;

    /**
     * Second string at which the indicator last toggled; paired with recorderIndicateFlag_copy,
     * the phase of that blink, so it toggles once per displayed second and not on every
     * half-second tick.
     */
    private static String currentTimeStrNowIndicate = "";
    private static String currentTimeStrNowIndicateCopy = "";
    private static boolean recorderIndicateFlag_copy = true;
    /**
     * Counts recorderViewHandler ticks so settings or status polls run only on every 51st tick.
     */
    private static int checkModulCount = 0;
    /**
     * Set once the full-screen button has been pressed; GetMenuSettingsValues uses it to choose
     * the indicator's visibility.
     */
    public static boolean fullScreenBtnFlag = false;
    /**
     * Parsed from camera replies and compared against "Recording" and "Standby";
     * setViewAfterCommandFeedback also flips it locally until the next status read.
     */
    public static String mRecordStatus = "";
    /**
     * Mirrors UIMode from the menu reply and is checked by IsCameraInPreviewMode before playback
     * starts.
     */
    public static String mSensorMode = "";
    /**
     * Compared against "VIDEO" and "CAMERA" to pick which command each button sends and which
     * resolution label is shown.
     */
    public static String mUIMode = "";
    private ConstraintLayout RL_recorder_VideoFullScreenTopSide;
    private ImageView IV_recorder_videoFullScreenBack;
    private ImageView IV_recorder_videoFullscreenRightBtn;
    private TextView IV_checkingWifi;
    private ImageView IV_fullScreenBtn;
    private ConstraintLayout clRecorderTime;
    private TextView recorder_time;
    private ImageView IV_recorderIndicate;
    private static String currentTimeStrNow = "";
    boolean ischangeBanner = false;
    /**
     * True until openWifiRun hands the current connection to DevType; set back on each disconnect,
     * stop or other network, which also halts the DevType retry loop.
     */
    boolean isFristConnect = true;
    private TextView tvBanner;
    private String mTime;
    /**
     * Counts consecutive zero-progress buffering events before the stream is restarted.
     */
    private int reSetVdeio = 0;
    /**
     * DevType retry count, reset on success or when buffering passes 99.
     */
    private int reSendCount = 0;
    private View connLayout;
    private View disconnLayout;
    /**
     * Static so DisMissDialog can close the dialog that ShowSelectTimeDialog created.
     */
    public static Dialog failedDialog;

    //所有的广播接收器都在这边了
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Handles Wi-Fi network and radio changes registered in onCreateView. A connection counts
        // as the camera's when the DHCP server address, put in dotted form by long2ip, contains
        // MyApplication.DvrWifiGateway_copy; openWifiRun is then posted to start the device
        // handshake. Any other network, a disconnect or Wi-Fi turned off stops the player, marks
        // the next connection as first and refreshes the connected or disconnected layout.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    //当连接成功
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        Log.d(TAG, "连接到WIFI " + wifiInfo.getSSID());

                        DhcpInfo di = wifiManager.getDhcpInfo();
                        String ipAddress = null;
                        if (info != null) {
                            ipAddress = long2ip(di.serverAddress);
                        }
                        if (ipAddress != null && ToSetting) {
                            // indexOf is a substring test, so the server address need only contain
                            // the gateway value, not equal it.
                            if (ipAddress.indexOf(MyApplication.DvrWifiGateway_copy) >= 0) { //连接成功
                                //wifi成功马上开启播放
                                Log.i(TAG, "onReceive: 播放了   ");
                                // Posting runs openWifiRun after this broadcast callback returns
                                // instead of inside it.
                                openWifiHandler.post(openWifiRun);
                            } else {
                                Log.d(TAG, "连接了其他   WIFI");
                                isFristConnect = true;
                                mSurface.onStop();
                                checkDvrConnectState();
                            }
                        }

                    } else { //连接断开
                        isFristConnect = true;
                        mSurface.onStop();
                        checkDvrConnectState();
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: //wifi关闭
                    // A missing extra defaults to disabled, so an intent without it is treated as
                    // Wi-Fi switched off.
                    int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    if (wifistate == WifiManager.WIFI_STATE_DISABLED) { //wifi关闭
                        Log.d(TAG, "WIFI关闭");
                        isFristConnect = true;
                        mSurface.onStop();
                        checkDvrConnectState();
                    }
                    break;
            }
        }
    };
    private Handler topHandler = new Handler();
    /**
     * Hides both full-screen overlay buttons; closeVideoFullScreenTopSide schedules this 5000 ms
     * after it shows them.
     */
    private Runnable topRunnable = () -> {
        Log.i(TAG, "run: " + (IV_recorder_videoFullScreenBack.getVisibility() == View.GONE));
        IV_recorder_videoFullScreenBack.setVisibility(View.GONE);
        IV_recorder_videoFullscreenRightBtn.setVisibility(View.GONE);
    };
    private TextView curdate;
    private Banner banner;
    /**
     * Main-thread handler used for the banner setup and the 500 ms DevType retries.
     */
    private Handler mHandler = new Handler();

    /**
     * Takes the lowest byte as the first octet and the highest as the last. For example,
     * 0x0101A8C0 gives C0 = 192, A8 = 168, 01 = 1, 01 = 1, so the result is 192.168.1.1.
     */
    private static String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }

    /**
     * Called from outside with the host window's focus. Losing focus stops the player. Regaining
     * it restarts the stream only when the current DHCP server address equals the camera gateway
     * exactly, a stricter test than the receiver's substring match.
     */
    public static void onWindowFocusChanged(boolean hasFocus) {

        Log.i("VlcVideoView", "onWindowFocusChanged: " + hasFocus);
        if (mSurface != null && mMediaUrl != null) {
            if (!hasFocus) {
                mSurface.onStop();
            } else {
                WifiManager wifiMgr = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo di = wifiMgr.getDhcpInfo();
                String ipAddress = long2ip(di.serverAddress);
                if (ipAddress.equals(MyApplication.DvrWifiGateway_copy)) {
                    //warning 这里要加入对wifi状态的判断，没连接wifi的话，播放时应该显示没连接的UI
                    mSurface.startPlay(mMediaUrl);
                }
            }
        }

    }

    /**
     * Order matters here. GetActivityInMain sets mContext and the global activity before initView
     * reads them, and initView finds the views that initdisconnected and the receiver then use.
     * The receiver registered here is unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recorder, container, false);
        GetActivityInMain();
        initView();
        initdisconnected();
        startCameraSniffer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    /**
     * Replaces the static sniffer with a new thread after calling the static
     * CameraSniffer.startCameraSniffer. A Thread can be started only once, so onStart and
     * checkAirLevelRun come here to build a fresh one rather than restarting an ended thread.
     */
    private void startCameraSniffer() {
        RecorderSniffer = null;
        RecorderSniffer = new CameraSniffer();
        CameraSniffer.startCameraSniffer();
        RecorderSniffer.start();
    }

    /**
     * Toggles the landscape overlay buttons. When they are hidden, it shows them and schedules
     * topRunnable to hide them 5000 ms later. When they are shown, it only cancels a pending hide,
     * so they then stay visible.
     */
    private void closeVideoFullScreenTopSide() {
        Log.i(TAG, "closeVideoFullScreenTopSide: " + (IV_recorder_videoFullScreenBack.getVisibility() == View.GONE));
        if (IV_recorder_videoFullScreenBack.getVisibility() == View.GONE) {
            topHandler.removeCallbacks(topRunnable);
            IV_recorder_videoFullScreenBack.setVisibility(View.VISIBLE);
            IV_recorder_videoFullscreenRightBtn.setVisibility(View.VISIBLE);
            topHandler.postDelayed(topRunnable, 5000);
        } else {
            topHandler.removeCallbacks(topRunnable);
        }
    }

    /**
     * Spacer at the top whose height is set to the status bar height; it is hidden in landscape.
     */
    View viewTop;

    @Override
    public void initView() {
        // ScreenUtil.getStateHeight reads mContext, so GetActivityInMain must have run first.
        viewTop = view.findViewById(R.id.recorder_top_view);
        RelativeLayout.LayoutParams topView = (RelativeLayout.LayoutParams) viewTop.getLayoutParams();
        topView.height = ScreenUtil.getStateHeight(mContext);
        viewTop.setLayoutParams(topView);
        disconnLayout = view.findViewById(R.id.disconn_layout);
        connLayout = view.findViewById(R.id.conn_layout);
        // Called before most views are looked up; it touches only disconnLayout and connLayout,
        // which are found just above.
        checkDvrConnectState();

        no_wifi_title = (TextView) view.findViewById(R.id.titlebar_name_for_wifi);
        no_wifi_title.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder));
        banner = (Banner) view.findViewById(R.id.banner);
        IV_checkingWifi = (TextView) view.findViewById(R.id.IV_checkingWifi);
        tvBanner = (TextView) view.findViewById(R.id.banner_text);
        IV_checkingWifi.setOnClickListener(this);

        titlebar_left_ImageIcon = (ImageView) view.findViewById(R.id.titlebar_left_ImageIcon);
        titlebar_left_ImageIcon.setVisibility(View.GONE);
        image_set = (ImageView) view.findViewById(R.id.titlebar_right_set);
        image_set.setVisibility(View.VISIBLE);
        image_set.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder));
        title_incloud = (LinearLayout) view.findViewById(R.id.recorder_title);
        curdate = view.findViewById(R.id.TimeStampLabelRecorder);
        clRecorderTime = (ConstraintLayout) view.findViewById(R.id.cl_recorder_time); //录像时
        IV_recorderIndicate = (ImageView) view.findViewById(R.id.IV_recorderIndicate); //录像时
        recorder_time = (TextView) view.findViewById(R.id.recorder_time); //录像时
        TV_AirLevel_state = view.findViewById(R.id.TV_AirLevel_state);
        mSurface = (VlcVideoView) view.findViewById(R.id.recorder_player_surface);
        mSurfaceFrame = (ConstraintLayout) view.findViewById(R.id.recorder_surface_frame);
        mSurfaceFrame.setOnClickListener(this);
        IV_recorder_videoFullscreenRightBtn = (ImageView) view.findViewById(R.id.IV_recorder_videoFullscreenRightBtn);
        IV_recorder_videoFullScreenBack = (ImageView) view.findViewById(R.id.IV_recorder_videoFullScreenBack);
        RL_recorder_VideoFullScreenTopSide = (ConstraintLayout) view.findViewById(R.id.RL_recorder_VideoFullScreenTopSide);
        procressbar_container = (RelativeLayout) view.findViewById(R.id.procressbar_container);
        // The back button in landscape only requests portrait; onConfigurationChanged then
        // restores the portrait layout.
        IV_recorder_videoFullScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.recorderActivityGlobal.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        IV_recorder_videoFullscreenRightBtn.setOnClickListener(this);

        IV_fullScreenBtn = (ImageView) view.findViewById(R.id.IV_fullScreenBtn); //全屏按钮
        tv_mode = (TextView) view.findViewById(R.id.recorder_mode);
        relative_photo = (RelativeLayout) view.findViewById(R.id.recorder_type_photo);
        relative_video = (RelativeLayout) view.findViewById(R.id.recorder_type_video);
        clVerticalBottom = (ConstraintLayout) view.findViewById(R.id.cl_vertical_bottom);
        linear_type = (LinearLayout) view.findViewById(R.id.recorder_type_linear);
        IV_fullScreenBtn.setOnClickListener(this);
        relative_video.setOnClickListener(this);
        relative_photo.setOnClickListener(this);
        LL_center_control = (ConstraintLayout) view.findViewById(R.id.LL_center_control);

        cl_Image_Menu = (ConstraintLayout) view.findViewById(R.id.cl_recorder_btn_menu);
        image_menu = (ImageView) view.findViewById(R.id.recorder_btn_menu);

        FL_btn_start = (ImageView) view.findViewById(R.id.recorder_btn_start);

        cl_Image_video = (ConstraintLayout) view.findViewById(R.id.cl_recorder_btn_video);
        image_video = (ImageView) view.findViewById(R.id.recorder_btn_video);

        cl_Image_Menu.setOnClickListener(this);
        FL_btn_start.setOnClickListener(this);
        cl_Image_video.setOnClickListener(this);
        // Resets the command lock so a new view does not inherit a pending command id from an
        // earlier instance.
        commandOrderGlobal = 0;

        // eventStop, eventError and eventPlay post PROCRESSBAR_SHOW through handler, so the
        // progress overlay stays up until buffering reports a non-buffering event.
        mSurface.setMediaListenerEvent(new MediaListenerEvent() {
            @Override
            public void eventBuffing(float v, boolean b) {
                Log.i(TAG, "eventBuffing: " + v + "   " + b);
                // b true with v equal to 0 counts as a stalled buffer. The 41st consecutive stall
                // shows the overlay, hides the X1 labels and asks playLiveStream to restart after
                // 1 s, and then the count starts again from 0.
                if (b) {
                    if (v == 0) {
                        reSetVdeio++;
                        if (reSetVdeio > 40) {
                            handler.sendEmptyMessage(PROCRESSBAR_SHOW);
                            if (MyApplication.DEVICE_TYPE.equals("X1")) {
                                clRecorderTime.setVisibility(View.GONE);
                                TV_AirLevel_state.setVisibility(View.GONE);
                            }
                            Log.i(TAG, "eventBuffing: 缓冲失败，重新播放 ");
                            playLiveStream();
                            reSetVdeio = 0;
                        }
                    }
                } else {
                    // Any event with b false ends the stall count and hides the overlay; a value
                    // above 99 also clears the DevType retry counter.
                    reSetVdeio = 0;
                    handler.sendEmptyMessage(PROCRESSBAR_HIDE);
                    if (MyApplication.DEVICE_TYPE.equals("X1")) {
                        clRecorderTime.setVisibility(View.VISIBLE);
                        TV_AirLevel_state.setVisibility(View.VISIBLE);
                    }
                    if (v > 99) {
                        reSendCount = 0;
                    }
                }
            }

            @Override
            public void eventPlayInit(boolean b) {
                Log.i(TAG, "eventPlayInit: " + b);
            }

            @Override
            public void eventStop(boolean b) {
                Log.i(TAG, "eventStop: " + b);
                handler.sendEmptyMessage(PROCRESSBAR_SHOW);
            }

            @Override
            public void eventError(int i, boolean b) {
                Log.i(TAG, "eventError: " + i + "   " + b);
                handler.sendEmptyMessage(PROCRESSBAR_SHOW);
            }

            @Override
            public void eventPlay(boolean b) {
                Log.i(TAG, "eventPlay: " + b);
                handler.sendEmptyMessage(PROCRESSBAR_SHOW);
            }
        });
    }

    /**
     * Sets the layout for the current orientation, then loads the banner images and captions shown
     * while no camera is connected. Each image in R.array.recorder_img is paired by index with a
     * caption in R.array.recorder_img_text, so the caption array must be at least as long as the
     * image array. Banner setup is posted to mHandler, so it runs after onCreateView has returned.
     */
    private void initdisconnected() {
        SwitchVOrL();

        List<Integer> imgs = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        TypedArray ItemImg = getResources().obtainTypedArray(R.array.recorder_img);
        TypedArray ItemText = getResources().obtainTypedArray(R.array.recorder_img_text);
        // id模式需要拿到图片资源的id
        for (int i = 0; i < ItemImg.length(); i++) {
            // getResourceId falls back to 1 when an entry is not a resource reference.
            imgs.add(ItemImg.getResourceId(i, 1));
            strings.add(ItemText.getString(i));
        }
        // TypedArray instances must be recycled once read; the ids and strings were already copied
        // into the lists.
        ItemText.recycle();
        ItemImg.recycle();

        List<String> aa = new ArrayList<>();
        aa.add("hhah");
        aa.add("gagag");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tvBanner.setText(strings.get(0));
                banner.setImages(imgs).setImageLoader(new GlideImageLoader()).start();
                banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        Log.v(TAG_TAG, "onPageSelected" + position);

                        // Maps banner page positions to a caption: 0 becomes 2 and anything above
                        // 2 becomes 1, then index - 1 picks the string. So 0 gives strings[1], 1
                        // gives strings[0], 2 gives strings[1] and 3 gives strings[0], and only
                        // the first two captions ever appear.
                        if (position == 0)
                            position = 2;
                        int index = (position > 2) ? 1 : position;

                        tvBanner.setText(strings.get(index - 1));

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                        Log.v(TAG_TAG, "onPageScrollStateChanged" + state);

                    }
                });
            }
        });
    }

    /**
     * commandOrderGlobal acts as a single-command lock. A click while it is 0 stores the clicked
     * id and runs one case. A click while it is set only schedules commandOrderRun, which clears
     * the lock after 3 s, and a non-null commandOrderHandler keeps that timer from being scheduled
     * twice.
     */
    @Override
    public void onClick(View v) {
        URL commandUrl = null;
        Log.i(TAG, "onClick: " + commandOrderGlobal);
        if (commandOrderGlobal == 0) {
            commandOrderGlobal = v.getId();
            switch (v.getId()) {
                case R.id.recorder_btn_start: //开始/暂停
                    Log.e(TAG, "onClick: 开始/暂停  alex ");
                    // The action depends on the mode last read from the camera. VIDEO sends
                    // commandSetVideoUrl with 1 when Recording and 0 when Standby, CAMERA sends 2,
                    // and any other mode releases the lock at once.
                    if (mUIMode.equals("VIDEO")) {
                        /**
                         * 判断是否录像
                         */
                        if (MyApplication.DEVICE_TYPE.equals("X1")) {
                            IV_recorderIndicate.setVisibility(View.VISIBLE);
                        }
                        if (mRecordStatus.equals("Recording")) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_closing));
                            commandUrl = CameraCommand.commandSetVideoUrl(1, null);
                            Log.i(TAG, "onClick: ggg 停止录像url " + commandUrl);
                            if (commandUrl != null)
                                new CameraSettingsSendRequest().execute(commandUrl);
                            WaitForSetCommandFeedback();
                        } else if (mRecordStatus.equals("Standby")) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_opening));
                            commandUrl = CameraCommand.commandSetVideoUrl(0, null);
                            Log.i(TAG, "onClick: ggg 录像url " + commandUrl);
                            if (commandUrl != null)
                                new CameraSettingsSendRequest().execute(commandUrl);
                            WaitForSetCommandFeedback();
                        }
                    } else if (mUIMode.equals("CAMERA")) {
                        /**
                         * 执行拍照
                         * */
                        takePhotoFlag = true;
                        // The photo icons change right away; hiddenVideoTime restores them once
                        // the camera state has been read back.
                        FL_btn_start.setImageResource(R.mipmap.jiluyi_but_paizhao_bukedian);
                        IV_recorder_videoFullscreenRightBtn.setImageResource(R.mipmap.jiluyi_but_paizhao_bukedian);
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_picture));
                        commandUrl = CameraCommand.commandSetVideoUrl(2, null);
                        if (commandUrl != null)
                            new CameraSettingsSendRequest().execute(commandUrl);
                        WaitForSetCommandFeedback();
                    } else {
                        /**
                         * nothing do
                         * */
                        commandOrderGlobal = 0;
                    }
                    break;
                // Blocked while recording. Otherwise the SD card screen opens with request code
                // 88, and the lock is released below because commandUrl stays null.
                case R.id.cl_recorder_btn_menu: //图像分辨率菜单弹出
                    Log.e(TAG, "onClick:  弹出分辨率设置菜单 ");
                    if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_PlsStop));
                    } else {
                        startActivityForResult(new Intent(getActivity(), SdCardActivity.class), 88);
                    }
                    break;
                case R.id.cl_recorder_btn_video: //视频、图像模式切换
                    // Sends the opposite UIMode to the camera. If mUIMode is neither value, no
                    // request is sent and the lock is released below.
                    if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_PlsStop));
                    } else {
                        if (mUIMode.equals("VIDEO")) {
                            commandUrl = CameraCommand.commandSetVideoImageUrl("UIMode", "CAMERA");
                        } else if (mUIMode.equals("CAMERA")) {
                            commandUrl = CameraCommand.commandSetVideoImageUrl("UIMode", "VIDEO");
                        }
                        if (commandUrl != null)
                            new CameraSettingsSendRequest().execute(commandUrl);
                        WaitForSetCommandFeedback();
                    }
                    break;
                case R.id.IV_fullScreenBtn:
                    // Switches to landscape without a camera command, so this case releases the
                    // lock itself. CameraVideoRecord(false) re-reads the record status once, and
                    // closeVideoFullScreenTopSide starts the 5 s auto-hide of the overlay buttons.
                    MyApplication.recorderActivityGlobal.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    commandOrderGlobal = 0;
                    fullScreenBtnFlag = true;
                    hiddenVideoTime();
                    CameraVideoRecord(false);
                    closeVideoFullScreenTopSide();
                    break;
                case R.id.recorder_type_photo: //拍照
                    commandUrl = CameraCommand.commandSetVideoImageUrl("UIMode", "CAMERA");
                    if (commandUrl != null) {
                        new CameraSettingsSendRequest().execute(commandUrl);
                    }
                    WaitForSetCommandFeedback();
                    break;
                case R.id.recorder_type_video: //录像
                    commandUrl = CameraCommand.commandSetVideoImageUrl("UIMode", "VIDEO");
                    if (commandUrl != null) {
                        new CameraSettingsSendRequest().execute(commandUrl);
                    }
                    WaitForSetCommandFeedback();
                    break;
                case R.id.titlebar_right_set: //设置页面
                    // Only Standby opens the settings screen. Clearing ToSetting stops the Wi-Fi
                    // receiver from posting openWifiRun until onStart sets it back.
                    if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_PlsStop));
                    } else if (mRecordStatus.equals("Standby")) {
                        ToSetting = false;
                        Intent camera = new Intent(MyApplication.recorderActivityGlobal, RecorderSettingActivity.class);
                        startActivityForResult(camera, 88);
                    }
                    commandOrderGlobal = 0;
                    break;
                case R.id.IV_checkingWifi:
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    commandOrderGlobal = 0;
                    break;
                case R.id.recorder_surface_frame:
                    // A tap on the video toggles the overlay buttons in landscape and does nothing
                    // in portrait.
                    int value = getResources().getConfiguration().orientation;
                    if (value == Configuration.ORIENTATION_LANDSCAPE) {
                        closeVideoFullScreenTopSide();
                    }
                    commandOrderGlobal = 0;
                    break;
                case R.id.IV_recorder_videoFullscreenRightBtn: //视频全屏下录像/拍照
                    // Same choice as recorder_btn_start but from the landscape overlay; its
                    // feedback path updates clRecorderTime rather than IV_recorderIndicate.
                    if (mUIMode.equals("VIDEO")) {
                        if (mRecordStatus.equals("Recording")) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_closing));
                            commandUrl = CameraCommand.commandSetVideoUrl(1, null);
                            if (commandUrl != null)
                                new CameraSettingsSendRequest().execute(commandUrl);
                            WaitForSetCommandFeedback();
                        } else if (mRecordStatus.equals("Standby")) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_video_opening));
                            commandUrl = CameraCommand.commandSetVideoUrl(0, null);
                            if (commandUrl != null)
                                new CameraSettingsSendRequest().execute(commandUrl);
                            WaitForSetCommandFeedback();
                        }
                    } else if (mUIMode.equals("CAMERA")) {
                        takePhotoFlag = true;
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_recorder_picture));
                        commandUrl = CameraCommand.commandSetVideoUrl(2, null);
                        if (commandUrl != null)
                            new CameraSettingsSendRequest().execute(commandUrl);
                        WaitForSetCommandFeedback();
                    }
                    break;
            }
            Log.e(TAG_TAG, " url ==" + commandUrl);
            // Every case that sent no request, including a URL that CameraCommand could not build,
            // ends here with the lock released, so later clicks are not ignored.
            if (commandUrl == null) {
                commandOrderGlobal = 0; //恢复
            }
        } else {
            if (commandOrderHandler == null) {
                commandOrderHandler = new Handler();
                commandOrderHandler.postDelayed(commandOrderRun, 3000);
            }
        }
    }

    /**
     * Captures the current command id, then on a new thread clears the CommandGetFeedback
     * preference and polls it once a second. The loop ends only once a non-empty value is stored
     * under that key by code elsewhere. "1" posts the id to refreshViewHandler so the views change
     * on the UI thread; any other value just releases the lock.
     */
    public void WaitForSetCommandFeedback() {
        // Copied before the thread starts so the posted id stays the one clicked, even if the lock
        // is cleared meanwhile.
        final int commandOrder = commandOrderGlobal;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing first means a value left by an earlier command cannot end this wait.
                SharedPreUtils.saveStringData(getActivity(), "CommandGetFeedback", "");
                CommandGetFeedback = "";
                while (CommandGetFeedback.equals("")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CommandGetFeedback = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "CommandGetFeedback", "");
                }
                if (CommandGetFeedback.equals("1")) // camera 端确认设置照片视频成功
                {
                    refreshViewHandler.sendMessage(refreshViewHandler.obtainMessage(0, commandOrder, 0));
                } else // 中途出错
                {
                    commandOrderGlobal = 0;
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread after the camera confirmed a command. It releases the lock and starts
     * a status re-read, then updates local state for the command's view id. A record toggle flips
     * mRecordStatus between Recording and Standby, and a mode button sets mUIMode and fetches the
     * matching resolution.
     */
    public void setViewAfterCommandFeedback(String CommandGetFeedback, int commandOrder) {
        if (!takePhotoFlag) {
        }
        takePhotoFlag = false;
        commandOrderGlobal = 0;
        // CameraVideoRecord is asynchronous, so the local updates below apply first and are later
        // replaced by the status the camera reports. With isAway true it keeps retrying every 500
        // ms until a reply arrives.
        CameraVideoRecord(true);
        switch (commandOrder) {
            case R.id.IV_recorder_videoFullscreenRightBtn:
                // mRecordStatus still holds the status from before the command unless a poll has
                // already replaced it, so Recording here leads to Standby and the reverse.
                if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                    mRecordStatus = "Standby";
                    clRecorderTime.setVisibility(View.GONE);
                    RecorderIndicateFlag = false;
                } else if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Standby")) {
                    mRecordStatus = "Recording";
                    RecorderIndicateFlag = true;
                    clRecorderTime.setVisibility(View.VISIBLE);
                } else if (mUIMode.equals("CAMERA")) { //拍照
                    clRecorderTime.setVisibility(View.GONE);
                }
                break;
            case R.id.recorder_btn_start:
                if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                    mRecordStatus = "Standby";
                    IV_recorderIndicate.setVisibility(View.GONE);
                    RecorderIndicateFlag = false;
                    new checkVideoCameraFormat().execute();
                } else if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Standby")) {
                    mRecordStatus = "Recording";
                    IV_recorderIndicate.setVisibility(View.VISIBLE);
                    RecorderIndicateFlag = true;
                    linear_type.setVisibility(View.GONE);
                    new checkVideoCameraFormat().execute();
                } else if (mUIMode.equals("CAMERA")) {

                }
                break;
            case R.id.recorder_type_video:
                mUIMode = "VIDEO";
                new checkVideoCameraFormat().execute();
                image_video.setImageResource(R.mipmap.logger_btn_record);
                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode));
                linear_type.setVisibility(View.GONE);
                if (MyApplication.DEVICE_TYPE.equals("X1")) {
                    IV_recorderIndicate.setVisibility(View.VISIBLE);
                }
                image_photo_click = false;
                image_video_click = false;
                image_menu_click = false;
                break;
            case R.id.recorder_type_photo:
                mUIMode = "CAMERA";
                new checkVideoCameraFormat().execute();
                image_video.setImageResource(R.mipmap.logger_btn_potos);
                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode));
                linear_type.setVisibility(View.GONE);
                IV_recorderIndicate.setVisibility(View.INVISIBLE);

                image_photo_click = false;
                image_video_click = false;
                image_menu_click = false;
                break;
            // The mode toggle does not set mUIMode locally; it reloads the menu settings, which
            // parse UIMode from the camera.
            case R.id.cl_recorder_btn_video:
                GetMenuSettingsValues();
                image_photo_click = false;
                image_video_click = false;
                image_menu_click = false;
                break;

        }
    }

    /**
     * Reads the record status from the camera. The text after
     * "Camera.Preview.MJPEG.status.record=" up to the next line separator becomes mRecordStatus.
     * For example, Standby hides the record time and indicator and clears RecorderIndicateFlag. A
     * reply without the key returns after deviceGone with nothing else changed, and a null reply
     * is retried every 500 ms only when isAway is true.
     */
    private void CameraVideoRecord(final boolean isAway) {
        URL url = RecorderAsyncTskUtils.setUrl(WiFiRequestURL.CAMERA_PREVIEW_STATAUS_RECORD);
        RecorderAsyncTskUtils.CameraVideoRecordValue(url, isAway, new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
            @Override
            public void onAsyncTskUtilsCallback(String result) {
                Log.i(TAG, "onAsyncTskUtilsCallback: " + result);
                deviceGone();
                if (result != null) {
                    String[] lines_temp = result.split("Camera.Preview.MJPEG.status.record=");
                    if (lines_temp.length < 2)
                        return;
                    // Android's line.separator is "\n", so the value ends at the first newline.
                    String[] lines = lines_temp[1].split(System.getProperty("line.separator"));
                    mRecordStatus = lines[0]; //实时状态
                    Log.i(TAG, "onPostExecuteyyyyyyyyyyyyyyyy: 实时时 " + mRecordStatus);
                    if (mUIMode.equals("VIDEO")) {

                        if (mRecordStatus.equals("Recording")) {
                            clRecorderTime.setVisibility(View.VISIBLE);
                            RecorderIndicateFlag = true;
                        } else if (mRecordStatus.equals("Standby")) {
                            clRecorderTime.setVisibility(View.GONE);
                            IV_recorderIndicate.setVisibility(View.GONE);
                            RecorderIndicateFlag = false;
                        } else {
                            IV_recorderIndicate.setVisibility(View.INVISIBLE);
                        }
                    } else if (mUIMode.equals("CAMERA")) {
                        RecorderIndicateFlag = false;
                        clRecorderTime.setVisibility(View.GONE);
                    }
                    // Refreshes the start button icons from the status just stored.
                    hiddenVideoTime();
                } else {
                    Log.i(TAG, "onPostExecute:yyyyy实时空 ");
                    if (isAway) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CameraVideoRecord(isAway);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * The timestamp label is shown only for X1, the only type for which TimeThread is started.
     */
    private void deviceGone() {
        if (MyApplication.DEVICE_TYPE.equals("X1")) {
            curdate.setVisibility(View.VISIBLE);
        } else {
            curdate.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the record or photo icon on both the portrait and landscape buttons from mUIMode and
     * mRecordStatus; the record-time and air-level labels are kept only for X1. An unknown status
     * in VIDEO leaves the icons as they were.
     */
    private void hiddenVideoTime() {
        TV_AirLevel_state.setVisibility(View.VISIBLE);
        if (!MyApplication.DEVICE_TYPE.equals("X1")) {
            clRecorderTime.setVisibility(View.GONE);
            TV_AirLevel_state.setVisibility(View.GONE);
        }
        if (mUIMode.equals("VIDEO")) {
            if (mRecordStatus.equals("Recording")) {
                FL_btn_start.setImageResource(R.mipmap.jiluyi_but_luxiang_stop);
                IV_recorder_videoFullscreenRightBtn.setImageResource(R.mipmap.jiluyi_but_luxiang_stop);
            } else if (mRecordStatus.equals("Standby")) {
                FL_btn_start.setImageResource(R.mipmap.jiluyi_but_luxiang);
                IV_recorder_videoFullscreenRightBtn.setImageResource(R.mipmap.jiluyi_but_luxiang);
            }
        } else if (mUIMode.equals("CAMERA")) {
            FL_btn_start.setImageResource(R.mipmap.jiluyi_but_paizhao);
            IV_recorder_videoFullscreenRightBtn.setImageResource(R.mipmap.jiluyi_but_paizhao);
        }
    }

    /**
     * Schedules the stream 1 s ahead and meanwhile loads the menu settings, whose UIMode sets the
     * mSensorMode that playRunable checks before playing.
     */
    private void GetRTPS_AV1() {
        playLiveStream();
        GetMenuSettingsValues();
    }

    // process bar -------- starts

    private List<View> mViewList = new LinkedList<View>();

    /**
     * Enables or disables each view collected in mViewList.
     */
    private void setInputEnabled(boolean state) {
        for (View view : mViewList) {
            view.setEnabled(state);
        }
    }

    private boolean mWaitingState = false;
    private boolean mWaitingVisible = false;
    private final int PROCRESSBAR_SHOW = 1111;
    private final int PROCRESSBAR_HIDE = 2222;
    /**
     * Created on the fragment's thread, so messages sent from player callbacks change the progress
     * overlay there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROCRESSBAR_SHOW:
                    procressbar_container.setVisibility(View.VISIBLE);
                    break;
                case PROCRESSBAR_HIDE:
                    procressbar_container.setVisibility(View.GONE);
                    break;
            }

        }
    };

    /**
     * Acts only on a change of state, so repeated calls with the same value leave the indicator
     * alone.
     */
    private void setWaitingState(boolean waiting) {
        if (mWaitingState != waiting) {
            mWaitingState = waiting;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    /**
     * Does nothing unless visible is true; then it disables inputs while waiting and shows the
     * activity's indeterminate progress.
     */
    private void setWaitingIndicator(boolean waiting, boolean visible) {
        if (visible) {
            setInputEnabled(!waiting);
            Activity activity = MyApplication.recorderActivityGlobal;
            if (activity != null) {
                activity.setProgressBarIndeterminate(true);
                activity.setProgressBarIndeterminateVisibility(waiting);
            }
        }
    }

    // process bar -------- end
    /**
     * 当暂停或停止播放的时候暂停播放线程  和 定时任务
     */

    @Override
    public void onPause() {
        // Lets the screen turn off once the preview is no longer in front; onResume turns
        // keep-screen-on back on.
        if (mSurface != null)
            mSurface.setKeepScreenOn(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e(TAG_TAG, "onPause==============");

        // Marks the next connection as first so DevType runs again after onStart, and cancels
        // pending connection and play runnables so they do not fire while stopped.
        isFristConnect = true;
        openWifiHandler.removeCallbacks(openWifiRun);
        playHandler.removeCallbacks(playRunable);
        // Clearing the loop flags ends ViewThread and TimeThread after their current sleep;
        // StartTimeShow starts new ones later.
        if (TimeThreadStartedFlag) {
            TimeThreadStartedFlag = false;
            videoThead = false;
            timeThead = false;
        }
        if (banner != null)
            banner.stopAutoPlay();
        if (mSurface != null)
            mSurface.onStop();

        mRecordthread = false;
        CameraSniffer.stopCameraSniffer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The player is destroyed and the receiver registered in onCreateView is unregistered,
        // after any open connection dialog is closed.
        if (mSurface != null)
            mSurface.onDestory();
        DisMissDialog();
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Schedules playRunable after connectionDelay ms, but only when an activity has been recorded
     * in MyApplication.
     */
    public void play(int connectionDelay) {

        if (MyApplication.recorderActivityGlobal != null)
            playHandler.postDelayed(playRunable, connectionDelay);
    }

    /**
     * True when mSensorMode, taken from the camera's UIMode, is one of the listed modes. The empty
     * value held before the first settings read returns false, which keeps playRunable from
     * starting the stream.
     */
    public boolean IsCameraInPreviewMode() {
        return (mSensorMode.equals("Videomode")) || (mSensorMode.equals("VIDEO")) || (mSensorMode.equals("Capturemode")) || (mSensorMode.equals("CAMERA")) || (mSensorMode.equals("BURST")) || (mSensorMode.equals("TIMELAPSE"));
    }

    /**
     * Clearing mPlaying lets the next playRunable call start the player again; playback begins no
     * sooner than 1000 ms later.
     */
    public void playLiveStream() {
        //打开播放
        if (mPlaying) {
            mPlaying = false;
        }
        play(1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again here after the settings screen returns. A sniffer thread that has ended is
        // replaced, and if the phone is already on the camera's network, openWifiRun is posted at
        // once.
        ToSetting = true;
        if (RecorderSniffer != null && !RecorderSniffer.isAlive())
            startCameraSniffer();
        if (checkDvrConnectState())
            openWifiHandler.post(openWifiRun);
    }

    @Override
    public void onResume() {
        super.onResume();
        GetActivityInMain();
        // The overlay stays up until the player reports a non-buffering event.
        handler.sendEmptyMessage(PROCRESSBAR_SHOW);
        if (mSurface != null) {
            mSurface.setKeepScreenOn(true);
            mSurface.setLive(true);
        }
    }

    /**
     * Sets the loop flags before starting the threads, since each thread checks them on every
     * pass. For X1 it also reads the camera clock and starts TimeThread; ViewThread starts for
     * every type. A thread still alive is kept, so repeated calls create no duplicates.
     */
    public void StartTimeShow() {
        mRecordthread = true;
        videoThead = true;
        timeThead = true;
        if(MyApplication.DEVICE_TYPE.equals("X1")){
            new GetTimeStamp().execute();
            if (timestampthread == null || !timestampthread.isAlive()) {
                timestampthread = new TimeThread();

                timestampthread.start();
            }
        }
        TimeThreadStartedFlag = true;
        if (viewThread == null || !viewThread.isAlive()) {
            viewThread = new ViewThread();
            viewThread.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the status and navigation bars, using sticky immersive mode from API 19.
        // Portrait restores a stable layout, and SwitchVOrL then resizes the video frame.
        int value = getResources().getConfiguration().orientation;//横竖屏判断
        if (value == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            viewTop.setVisibility(View.GONE);
            //隐藏顶部虚拟
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                View v = getActivity().getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getActivity().getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }


        } else if (value == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            //显示顶部虚拟

            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                View v = getActivity().getWindow().getDecorView();
                v.setSystemUiVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getActivity().getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }

        }
        SwitchVOrL();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape hides all portrait controls and lets the video frame fill the screen. Portrait
     * shows the controls and sets the frame to a 16:9 box across the width. It returns early when
     * no activity is attached or the activity is finishing.
     */
    private void SwitchVOrL() {
        if (getActivity() == null || (getActivity() != null && getActivity().isFinishing())) {
            return;
        }
        int value = getResources().getConfiguration().orientation;
        mLayoutParams = (ConstraintLayout.LayoutParams) mSurfaceFrame.getLayoutParams();
        if (value == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            viewTop.setVisibility(View.GONE);
            title_incloud.setVisibility(View.GONE);
            clVerticalBottom.setVisibility(View.GONE);
            LL_center_control.setVisibility(View.GONE);
            IV_recorder_videoFullscreenRightBtn.setVisibility(View.VISIBLE);
            IV_recorder_videoFullScreenBack.setVisibility(View.VISIBLE);
            mLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        } else {
            viewTop.setVisibility(View.VISIBLE);
            title_incloud.setVisibility(View.VISIBLE);
            clVerticalBottom.setVisibility(View.VISIBLE);
            LL_center_control.setVisibility(View.VISIBLE);
            IV_recorder_videoFullscreenRightBtn.setVisibility(View.GONE);
            IV_recorder_videoFullScreenBack.setVisibility(View.GONE);
            // Example: a 1080-pixel-wide screen gives 0.5625 × 1080 = 607.5, which the cast cuts
            // to 607.
            int videoHeight = (int) ((float) (9.0 / 16.0) * (ScreenUtil.getWidth(mContext))); //16/9矩形
            mLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = videoHeight;
        }
        mSurfaceFrame.setLayoutParams(mLayoutParams);
    }

    /**
     * Stores the attached activity both as mContext and as the global activity; when detached, the
     * global keeps its old value but mContext becomes null.
     */
    private void GetActivityInMain() {
        Activity mActivity = getActivity();
        mContext = this.getActivity();
        if (mActivity != null) {
            MyApplication.recorderActivityGlobal = mActivity;
        }
    }

    // camera -------- start
    private Handler mTimeHandler = new Handler() {
        // Runs on the UI thread for each TimeThread tick. The current camera time is the clock
        // read by GetTimeStamp plus the uptime elapsed since then. For example, a read of 12:00:00
        // followed by 2500 ms gives 12:00:02. With no camera clock yet, the phone's current time
        // is stored as the base.
        @Override
        public void handleMessage(Message msg) {
            long timeElapsed = SystemClock.uptimeMillis() - mCameraUptimeMills;
            Date currentTime = null;
            if (mCameraTime != null) {
                currentTime = new Date(mCameraTime.getTime() + timeElapsed);
            } else {
                mCameraTime = new Date();
                currentTime = new Date(mCameraTime.getTime() + timeElapsed);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String currentTimeStr = sdf.format(currentTime);
            curdate.setText("Evsanex "+currentTimeStr);

            if (!currentTimeStrNowIndicateCopy.equals(currentTimeStr)) {
                currentTimeStrNowIndicateCopy = currentTimeStr;
            }
            // With two ticks per second, comparing the formatted second makes the indicator toggle
            // once per displayed second, giving a one-second blink.
            if (RecorderIndicateFlag && !currentTimeStrNowIndicate.equals(currentTimeStr)) {
                currentTimeStrNowIndicate = currentTimeStr;
                if (recorderIndicateFlag_copy) {
                    recorderIndicateFlag_copy = false;
                    IV_recorderIndicate.setVisibility(View.INVISIBLE);
                } else {
                    recorderIndicateFlag_copy = true;
                    IV_recorderIndicate.setVisibility(View.VISIBLE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 连接后尝试开始播放实时视频，未进入预览模式时每秒重试
     */
    private Runnable playRunable = new Runnable() {
        // Retries only while isFristConnect is true; once openWifiRun has cleared it, a failed
        // attempt is not repeated here. The progress overlay is hidden on every run, including
        // retries.
        @Override
        public void run() {
            Log.e(TAG, "run:rrr mPlaying= " + mPlaying + "  " + IsCameraInPreviewMode() + "  mMediaUrl " + mMediaUrl);
            if (!mPlaying && mSurface != null && IsCameraInPreviewMode() && mMediaUrl != null) {
                mPlaying = true;
                Log.i(TAG, "run:rrr ====================== " + mMediaUrl);
                mSurface.startPlay(mMediaUrl);
            } else if (!mPlaying && isFristConnect) {
                Log.i(TAG, "run: 刚刚播放失败");
                playHandler.postDelayed(this, 1000);
            }
            procressbar_container.setVisibility(View.GONE);
        }
    };
    Handler playHandler = new Handler();

    Handler commandOrderHandler = null;
    /**
     * Releases the command lock 3 s after a blocked click and clears its handler, so the next
     * blocked click can schedule it again.
     */
    Runnable commandOrderRun = new Runnable() {
        @Override
        public void run() {
            commandOrderGlobal = 0;
            commandOrderHandler = null;
        }
    };
    /**
     * Runs on the thread that created the fragment, so views can be touched here. It passes the
     * view id of the command whose feedback arrived, carried in arg1.
     */
    Handler refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setViewAfterCommandFeedback(CommandGetFeedback, msg.arg1);
            super.handleMessage(msg);
        }
    };
    private Handler checkAirLevelHandler = new Handler();
    /**
     * Maps AirLevelNow values 0 to 3 to a label, treating null as 0; other values leave the label
     * unchanged. TenSecCount runs from 0 up to 16 and then wraps to 0. From 11 upward, the sniffer
     * is replaced if its thread has ended.
     */
    Runnable checkAirLevelRun = new Runnable() { // 空气质量，存储卡状态
        @Override
        public void run() {
            if (MyApplication.AirLevelNow == null) {
                MyApplication.AirLevelNow = "0";
            }
            switch (MyApplication.AirLevelNow) {
                case "0":
                    TV_AirLevel_state.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_recorder_air_I));
                    break;
                case "1":
                    TV_AirLevel_state.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_recorder_air_II));
                    break;
                case "2":
                    TV_AirLevel_state.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_recorder_air_III));
                    break;
                case "3":
                    TV_AirLevel_state.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_recorder_air_IV));
                    break;
            }
            if (TenSecCount > 10 && !RecorderSniffer.isAlive()) {//避免多次创建多个线程
                TenSecCount = 0;
                startCameraSniffer();
            } else {
                if (CameraSniffer.alive) {
                } else {
                }
            }
            if (TenSecCount > 15) {
                TenSecCount = 0;
            } else {
                TenSecCount++;
            }

        }
    };

    private Handler checkRecordTimeHandler = new Handler();
    /**
     * Starts one checkRecordTime task each time recorderViewHandler posts it while recording.
     */
    Runnable checkRecordTimeRun = new Runnable() { // 录像时长显示
        @Override
        public void run() {
            new checkRecordTime().execute();
        }
    };
    /**
     * Runs once per ViewThread tick, about every second. For X1 it schedules the air-level check 1
     * s later and reloads the menu settings on every 51st tick; other types re-read the record
     * status on every 51st tick instead. While recording in VIDEO mode it shows the record time
     * and, for X1, asks the camera for it, then refreshes the button icons.
     */
    private Handler recorderViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MyApplication.DEVICE_TYPE.equals("X1")) {
                checkAirLevelHandler.postDelayed(checkAirLevelRun, 1000); //空气质量
                checkModulCount++;
                // checkModulCount > 50 first holds on the 51st tick, so with one-second ticks the
                // poll runs about every 51 seconds.
                if (checkModulCount > 50) { //限制请求频率，不是每秒
                    if (mMediaUrl != null) { //在播放时获取设置
                        checkModulCount = 0;
                        GetMenuSettingsValues();
                    }
                }
            } else {
                checkModulCount++;
                if (checkModulCount > 50) { //限制请求频率，不是每秒
                    if (mMediaUrl != null) { //在播放时获取设置
                        checkModulCount = 0;
                        CameraVideoRecord(false);
                    }
                }
            }
            if (fullScreenBtnFlag) {
                if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                    clRecorderTime.setVisibility(View.VISIBLE);
                    if (MyApplication.DEVICE_TYPE.equals("X1"))
                        checkRecordTimeHandler.post(checkRecordTimeRun);
                } else {
                    clRecorderTime.setVisibility(View.GONE);
                }
            } else {
                if (mUIMode.equals("VIDEO") && mRecordStatus.equals("Recording")) {
                    clRecorderTime.setVisibility(View.VISIBLE);
                    if (MyApplication.DEVICE_TYPE.equals("X1"))
                        checkRecordTimeHandler.post(checkRecordTimeRun);
                } else {
                    clRecorderTime.setVisibility(View.GONE);
                }
            }

            hiddenVideoTime();
            super.handleMessage(msg);
        }
    };

    /**
     * Sends one empty message per second to recorderViewHandler while videoThead is set. The check
     * comes before the sleep, so one more message goes out on the pass during which the flag was
     * cleared.
     */
    class ViewThread extends Thread {
        boolean mPlaying = true;

        public void run() {
            while (videoThead) {
                try {
                    // 每隔1秒 发送个消息
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recorderViewHandler.sendMessage(recorderViewHandler.obtainMessage());
            }
        }

        public void stopPlay() {
            mPlaying = false;
        }
    }

    /**
     * Ticks every 500 ms while timeThead is set. For X1 a tick is sent only after GetTimeStamp has
     * stored a camera time; other types tick at once.
     */
    class TimeThread extends Thread {
        boolean mPlaying = true;

        public void run() {
            while (timeThead) {
                try {
                    // 每隔0.5秒 发送个消息
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCameraTime != null || !MyApplication.DEVICE_TYPE.equals("X1"))
                    mTimeHandler.sendMessage(mTimeHandler.obtainMessage());

            }
        }

        public void stopPlay() {
            mPlaying = false;
        }
    }

    /**
     * Reads the camera menu and parses four keys, each in its own try block, so a missing key or
     * short reply skips only that part. UIMode sets mUIMode, mSensorMode and the mode icon and
     * label. VideoRes and ImageRes append the matching format to the label for the current mode
     * and device type, and FWversion stores the type prefix and full version in shared
     * preferences. CameraVideoRecord(false) runs only when the ImageRes part gets past its split.
     */
    private void GetMenuSettingsValues() {
        URL url = RecorderAsyncTskUtils.setUrl(WiFiRequestURL.CAMERA_MENU);
        RecorderAsyncTskUtils.GetRecorderValues(url, new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
            @Override
            public void onAsyncTskUtilsCallback(String result) {
                if (result != null) {
                    try {
                        String[] liness = result.split("UIMode=");
                        // Example: a reply holding UIMode=VIDEO and a newline gives lines[0] =
                        // VIDEO; without the key, liness[1] throws and the catch skips the mode
                        // update.
                        String[] lines = liness[1].split(System.getProperty("line.separator"));
                        mSensorMode = lines[0];
                        mUIMode = lines[0];
                        if (mUIMode.equals("VIDEO")) {
                            image_video.setImageResource(R.mipmap.logger_btn_potos);
                            tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode));
                            if (fullScreenBtnFlag)
                                IV_recorderIndicate.setVisibility(View.GONE);
                        } else if (mUIMode.equals("CAMERA")) {
                            image_video.setImageResource(R.mipmap.logger_btn_record);
                            tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode));
                            if (!fullScreenBtnFlag)
                            IV_recorderIndicate.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }

                    try {
                        String[] livess = result.split("VideoRes=");
                        String[] liness = livess[1].split(System.getProperty("line.separator"));
                        Log.e("videores", result.split("Camera\\.Menu\\.VideoRes")[1]);
                        // The checks below use indexOf on the rest of the reply after the key, in
                        // the order listed, and the first one found sets the label.
                        String videores = result.split("Camera\\.Menu\\.VideoRes")[1];
                        if (mUIMode.equals("VIDEO")) {
                            if (MyApplication.DEVICE_TYPE.equals("X1")) {
                                if (videores.indexOf("1080P60") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1080_60fps);
                                } else if (videores.indexOf("1080P30") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1080_30fps);
                                } else if (videores.indexOf("720P30") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_720_30fps);
                                } else if (videores.indexOf("1440P30") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1440_30fps);
                                } else if (videores.indexOf("720P60") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_720_60fps);
                                }
                            } else {
                                if (videores.indexOf("1080P30") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1080_25fps);
                                } else if (videores.indexOf("720P30") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_720_25fps);
                                } else if (videores.indexOf("1440P30") >= 0) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1440_25fps);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    try {
                        String[] liness = result.split("Camera.Menu.FWversion=");
                        String[] lines = liness[1].split(System.getProperty("line.separator"));
                        // For a line such as ABC_1.0, the part before the first underscore, ABC,
                        // is stored as the type and the whole line as the version.
                        String mFWVersionRet[] = lines[0].split("_");
                        SharedPreUtils.saveStringData(mContext, "DEVICE_CURRENT_TYPE", mFWVersionRet[0]);
                        SharedPreUtils.saveStringData(mContext, "DEVICE_CURRENT_VERSION", lines[0]);
                        String current_version = lines[0];
                        // A version containing a space is cut to its first ten characters for the
                        // log; one shorter than ten throws and is caught.
                        if (current_version.indexOf(" ") != -1) {
                            current_version = current_version.substring(0, 10);
                            Log.i(TAG, "onAsyncTskUtilsCallback: " + current_version);
                        }
                    } catch (Exception e) {

                    }

                    try {
                        String[] livess = result.split("ImageRes=");
                        String[] liness = livess[1].split(System.getProperty("line.separator"));
                        String imageres = liness[0];
                        Log.e("imageres", imageres);
                        if (mUIMode.equals("CAMERA")) {
                            if (MyApplication.DEVICE_TYPE.equals("X1")) {
                                if (imageres.equals("8MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_8M);
                                } else if (imageres.equals("16MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_16M);
                                } else if (imageres.equals("12MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_12M);
                                } else if (imageres.equals("5MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_5M);
                                } else if (imageres.equals("3MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_3M);
                                }
                            } else {
                                if (imageres.equals("4MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormatmini_4M);
                                } else if (imageres.equals("3MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormatmini_3M);
                                } else if (imageres.equals("2MP")) {
                                    tv_mode.setText(mContext.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormatmini_2M);
                                }
                            }
                        }

                        CameraVideoRecord(false); //recall
                    } catch (Exception e) {

                    }

                } else {
                    Log.i(TAG, "onPostExecute: 设置返回值为空 ");
                }
            }
        });
    }

    /**
     * 获取设备类型（X1、GKX1S 或 GKMINI）
     * 失败时每隔500ms重试，最多40次后弹出连接异常提示
     */
    private void DevType(final boolean flag) {
        // A reply containing Unknown is taken as X1; otherwise it is GKX1S when that text appears
        // and GKMINI for anything else, and for those two the sniffer is stopped. Success then
        // starts playback, reads the menu settings, starts the timer threads and stops the banner.
        URL url = RecorderAsyncTskUtils.setUrl(WiFiRequestURL.CAMERA_DEVTYPE);
        RecorderAsyncTskUtils.CameraVideoRecordValue(url, flag, new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
            @Override
            public void onAsyncTskUtilsCallback(String result) {
                if (result != null) { //成功
                    Log.i(TAG, "onAsyncTskUtilsCallback: " + result);
                    reSendCount = 0;
                    // Removes any pending connection poll once the device has answered.
                    openWifiHandler.removeCallbacks(openWifiRun);
                    if (result.indexOf("Unknown") != -1) {
                        MyApplication.DEVICE_TYPE = "X1";
                        mSurface.setTypeX1(true);
                    } else {
                        if (result.indexOf("GKX1S") != -1)
                            MyApplication.DEVICE_TYPE = "GKX1S";
                        else
                            MyApplication.DEVICE_TYPE = "GKMINI";
                        mSurface.setTypeX1(false);
                        CameraSniffer.stopCameraSniffer();
                    }

                    GetRTPS_AV1();
                    StartTimeShow();

                    deviceGone();
                    if (banner != null)
                        banner.stopAutoPlay();
                } else {
                    if (reSendCount < 40) {
                        reSendCount++;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFristConnect)//防止用户主动断开wifi的情况下还发送命令
                                    DevType(false);
                            }
                        }, 500);
                    } else {
                        ShowSelectTimeDialog();// 多次无果弹出提示，连接异常，请退出，重新连接
                    }
                }
            }
        });
    }

    /**
     * While connected, the first run after each disconnect clears isFristConnect and starts
     * DevType once; later posts then do nothing. While not connected, it reposts itself every
     * second, forces portrait, stops the timer threads if they were started and restarts the
     * banner.
     */
    private Runnable openWifiRun = new Runnable() {
        @Override
        public void run() {
            if (checkDvrConnectState()) {//已经连接上了dvr
                Log.i(TAG, "run: gggg同步时间到DVR " + videoThead + "  " + TimeThreadStartedFlag);
                if (isFristConnect)
                {
                    isFristConnect = false;
                    DevType(false);
                }
            } else {
                openWifiHandler.postDelayed(this, 1000);
                isFristConnect = true;
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    MyApplication.recorderActivityGlobal.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (videoThead) {
                    if (TimeThreadStartedFlag) {
                        TimeThreadStartedFlag = false;
                        videoThead = false;
                        timeThead = false;
                    }
                    if (banner != null)
                        banner.startAutoPlay();
                }
            }
        }
    };
    private android.os.Handler openWifiHandler = new android.os.Handler();
    private ConstraintLayout.LayoutParams mLayoutParams = null;

    /**
     * Refreshes the Wi-Fi flags in MyApplication, then shows the connected or disconnected layout.
     * Either a direct Wi-Fi link or a hotspot link counts as connected.
     */
    public boolean checkDvrConnectState() {
        boolean returnResult = false;
        MyApplication.checkWifiState();
        if (MyApplication.WifiConnectToDvr | MyApplication.WifiHotspotConnectToDvr) { //true
            disconnLayout.setVisibility(View.GONE);
            connLayout.setVisibility(View.VISIBLE);
            returnResult = true;
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
                MyApplication.recorderActivityGlobal.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //手动设为竖屏
            connLayout.setVisibility(View.GONE);
            disconnLayout.setVisibility(View.VISIBLE);
            returnResult = false;
        }
        return returnResult;
    }
    // camera -------- end

    // AsyncTask -------- start
    private class checkVideoCameraFormat extends AsyncTask<URL, Integer, String> {
        /**
         * Requests the image resolution in CAMERA mode and the video resolution otherwise, then
         * appends the matching format to tv_mode. Unlike GetMenuSettingsValues, it compares the
         * value exactly. A null reply starts another task at once, so requests repeat until the
         * camera answers.
         */
        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            URL url = null;
            // The URL is chosen from mUIMode on the background thread, so the mode at run time
            // decides, not the mode when execute was called.
            if (mUIMode.equals("CAMERA")) {
                url = CameraCommand.commandIMAGERESUrl();
            } else {
                url = CameraCommand.commandVIDEORESUrl();
            }

            if (url != null) {
                result = CameraCommand.sendRequest(url);
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Activity mActivity = MyApplication.recorderActivityGlobal;
            if (result != null) {
                if (mUIMode.equals("CAMERA")) {
                    try {
                        String[] liness = result.split("ImageRes=");
                        String[] lines = liness[1].split(System.getProperty("line.separator"));
                        if (MyApplication.DEVICE_TYPE.equals("X1")) {
                            if (lines[0].equals("8MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_8M);
                            } else if (lines[0].equals("16MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_16M);
                            } else if (lines[0].equals("12MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_12M);
                            } else if (lines[0].equals("5MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_5M);
                            } else if (lines[0].equals("3MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormat_3M);
                            }
                        } else {
                            if (lines[0].equals("4MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormatmini_4M);
                            } else if (lines[0].equals("3MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormatmini_3M);
                            } else if (lines[0].equals("2MP")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_photo_mode) + "\u00B7" + MyApplication.cameraFormatmini_2M);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        String[] liness = result.split("VideoRes=");
                        String[] lines = liness[1].split(System.getProperty("line.separator"));
                        if (MyApplication.DEVICE_TYPE.equals("X1")) {
                            if (lines[0].equals("1080P60")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1080_60fps);
                            } else if (lines[0].equals("1080P30")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1080_30fps);
                            } else if (lines[0].equals("720P60")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_720_60fps);
                            } else if (lines[0].equals("720P30")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_720_30fps);
                            } else if (lines[0].equals("1440P30")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1440_30fps);
                            }
                        } else {
                            if (lines[0].equals("1080P30")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1080_25fps);
                            } else if (lines[0].equals("720P30")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_720_25fps);
                            } else if (lines[0].equals("1440P30")) {
                                tv_mode.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_recorder_video_mode) + "\u00B7" + MyApplication.Format_1440_25fps);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                new checkVideoCameraFormat().execute();
            }
            setWaitingState(false);
            setInputEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Reads Record.Total and shows it as mm:ss; the % 60 on minutes drops whole hours.
     */
    private class checkRecordTime extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            URL url = null;
            url = CameraCommand.commandGetRecordTime();
            if (url != null) {
                result = CameraCommand.sendRequest(url);
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Activity mActivity = MyApplication.recorderActivityGlobal;
            if (result != null) {
                try {
                    String[] liness = result.split("Record.Total=");
                    String[] lines = liness[1].split(System.getProperty("line.separator"));
                    int sectime;
                    int mintime;
                    if (MyApplication.DEVICE_TYPE.equals("X1")) {
                        // X1 values are rounded to the nearest second: 125400 gives (125400 + 500)
                        // / 1000 = 125, that is 2 minutes 5 seconds.
                        sectime = (Integer.parseInt(lines[0]) + 500) / 1000 % 60;
                        mintime = (Integer.parseInt(lines[0]) + 500) / 1000 / 60 % 60;
                    } else {
                        // Other types subtract 100 and divide by 100: 12600 gives 12500 / 100 =
                        // 125, also 2 minutes 5 seconds.
                        sectime = (Integer.parseInt(lines[0]) - 100) / 100 % 60;
                        mintime = (Integer.parseInt(lines[0]) - 100) / 100 / 60 % 60;
                    }
                    String mintimestr = String.valueOf(mintime);
                    String sectimestr = String.valueOf(sectime);
                    // Pads single digits, so 2 and 5 become 02 and 05 and the label reads 02:05.
                    if (sectimestr.length() == 1) sectimestr = "0" + sectimestr;
                    if (mintimestr.length() == 1) mintimestr = "0" + mintimestr;
                    recorder_time.setText(mintimestr + ":" + sectimestr);
                } catch (Exception e) {

                }
            } else {
                Log.i(TAG, "onPostExecute: mintime zzz  时间为空");
            }
            setWaitingState(false);
            setInputEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the camera time from six Camera.Preview.MJPEG.TimeStamp keys and records the uptime
     * on arrival as the base for mTimeHandler. A null reply starts another request at once.
     */
    private class GetTimeStamp extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String result = null;
            URL url = null;
            url = CameraCommand.commandTimeStampUrl();
            if (url != null) {
                Log.i(TAG, "doInBackground:GetTimeStamp ");
                result = CameraCommand.sendRequest(url);
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Activity mActivity = MyApplication.recorderActivityGlobal;
            Log.d(TAG, "onPostExecute: GetTimeStamp " + result);
            if (result != null) {
                int timeArray[] = new int[6];

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                try {
                    // A missing key throws ArrayIndexOutOfBoundsException and a bad number throws
                    // NumberFormatException; both are RuntimeExceptions, so either one skips the
                    // rest and leaves mCameraTime unchanged.
                    timeArray[0] = Integer.valueOf(result.split("Camera.Preview.MJPEG.TimeStamp.year=")[1].split(System.getProperty("line.separator"))[0]);  //4
                    timeArray[1] = Integer.valueOf(result.split("Camera.Preview.MJPEG.TimeStamp.month=")[1].split(System.getProperty("line.separator"))[0]);  //2
                    timeArray[2] = Integer.valueOf(result.split("Camera.Preview.MJPEG.TimeStamp.day=")[1].split(System.getProperty("line.separator"))[0]);  //2
                    timeArray[3] = Integer.valueOf(result.split("Camera.Preview.MJPEG.TimeStamp.hour=")[1].split(System.getProperty("line.separator"))[0]);  //2
                    timeArray[4] = Integer.valueOf(result.split("Camera.Preview.MJPEG.TimeStamp.minute=")[1].split(System.getProperty("line.separator"))[0]);  //2
                    timeArray[5] = Integer.valueOf(result.split("Camera.Preview.MJPEG.TimeStamp.second=")[1].split(System.getProperty("line.separator"))[0]);  //2
                    String dateInString = "";
                    // Zero padding gives fixed widths, so month 3 becomes 03 and the string
                    // matches the yyyy-MM-dd HH:mm:ss pattern used to parse it.
                    dateInString = String.format("%04d-%02d-%02d %02d:%02d:%02d", timeArray[0], timeArray[1], timeArray[2], timeArray[3], timeArray[4], timeArray[5]);
                    mCameraTime = df.parse(dateInString);
                    Log.i("GetTimeStamp", dateInString);
                } catch (ParseException | RuntimeException e) {
                    e.printStackTrace();
                }
                // The uptime base is set even when parsing failed, and mCameraTime then keeps its
                // earlier value or stays null.
                mCameraUptimeMills = SystemClock.uptimeMillis();
            } else {
                new GetTimeStamp().execute();
            }
            setWaitingState(false);
            setInputEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Wraps CameraCommand.SendRequest so each settings request turns the waiting state on before
     * it starts and off when it completes.
     */
    private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            setWaitingState(false);
            super.onPostExecute(result);
        }
    }

    // AsyncTask -------- end

    class GlideImageLoader extends ImageLoader {
        /**
         * Loads banner images through Glide with the application context, centred without cropping
         * and with disk caching turned off.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(context.getApplicationContext())
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .crossFade() //设置淡入淡出效果
                    .into(imageView);
        }

    }

    /**
     * Shown after DevType has used up its retries. The dialog is kept in the static failedDialog
     * so that DisMissDialog, called from its cancel button and from onDestroy, can close it.
     * Nothing is shown when no activity is attached or it is finishing.
     */
    private void ShowSelectTimeDialog() {
        if (getActivity() == null) {
            return;
        }
        Log.i(TAG, "ShowSelectTimeDialog: ");
        failedDialog = new Dialog(mContext, R.style.NormalDialogStyle);
        View inflate = View.inflate(mContext, R.layout.device_connect_exception_dialog, null);
        TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        failedDialog.setContentView(inflate);
        failedDialog.setCanceledOnTouchOutside(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisMissDialog();
            }
        });
        if (!getActivity().isFinishing())
            failedDialog.show();
    }

    private void DisMissDialog() {
        if (failedDialog != null)
            failedDialog.dismiss();
    }
}
