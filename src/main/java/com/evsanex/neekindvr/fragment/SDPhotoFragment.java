/*
 * Shows the SD-card album screen. A radio-button tab bar swaps one child fragment at a time
 * (video, picture, capture or short film) into the photo_tab_viewpager container, and a cursor
 * view slides under the chosen tab. The selected tab index is copied into the static
 * MyApplication.PhotoTabkeyNow and BaseMyBean.fragmentF, which dj() and the static onKeyDown use
 * to send edit-mode and back-key events to the visible child. While the fragment is started, a
 * Handler polls the DVR Wi-Fi state every 1.5 s and raises MyApplication.downloadDataFlag once a
 * link is found; onDestroy lowers it again.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.MyPagerAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.bean.BaseMyBean;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.weight.ScllorTabView;

import java.util.ArrayList;
import java.util.List;

public class SDPhotoFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private static String TAG = "PhotoFragment";
    /**
     * File lists shared statically with other classes; each onCreate replaces all four with new
     * empty lists, so a reference taken earlier no longer sees later additions.
     */
    public static ArrayList<FileNode> videoList = null;
    public static ArrayList<FileNode> picList = null;
    public static ArrayList<FileNode> capList = null;
    public static ArrayList<FileNode> shortList = null;
    public static ConnectivityManager connMgrGlobal = null;
    private View view;
    private TextView tv_title, tv_line;
    private TextView titlebar_right_tv;
    private LinearLayout image_left;

    /*
   * Tab click
   */
    private RadioGroup radioGroup;
    private RadioButton rbtn_picture, rbtn_video, rbtn_capture, rbtn_download, rbtn_clips;

    private LinearLayout viewPager;
    /**
     * Tab index the cursor currently sits on; setTextViewLine animates from it and then overwrites
     * it.
     */
    private int currIndex = 0;
    /**
     * Recomputed on every setTextViewLine call as the screen width divided by the number of
     * visible tabs.
     */
    private int textViewW = 0; // menu item width

    private ScllorTabView mScllorTabView;
    private MyPagerAdapter adapter;
    /**
     * Static so the static onKeyDown can reach the current child; indices 0 to 3 match the radio
     * group's child order and the values stored in PhotoTabkeyNow and fragmentF.
     */
    private static List<Fragment> fragments;
    VideoFragment mVideoFragment;
    PictureFragment mPictureFragment;
    CaptureFragment mCaptureFragment;
    ShortFilmFragment mShortFilmFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "oncreate");
        videoList = new ArrayList<FileNode>();
        picList = new ArrayList<FileNode>();
        capList = new ArrayList<FileNode>();
        shortList = new ArrayList<>();
    }

    private void GetActivityInMain() {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            // A null Activity leaves the previously stored value in place.
            MyApplication.recorderActivityGlobal = mActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sdphoto, container, false);
        /*
        * 获取Activity
        */
        GetActivityInMain();
        // Uses the Activity captured just above as the Context, so GetActivityInMain must run
        // first.
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "titlebar_right_set", "0");
        MyApplication.IntoPhotoTabkeyFlag = true;
        initView();
        return view;
    }

    @Override
    public void initView() {

        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(R.string.sd_album_title);
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);

        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands result code 88 back to the caller before closing the host Activity.
                getActivity().setResult(88);
                getActivity().finish();
            }
        });
        titlebar_right_tv = (TextView) view.findViewById(R.id.titlebar_right_tv);
        // Stays hidden until dj(true) is called; a click enters edit mode through the private
        // dj().
        titlebar_right_tv.setVisibility(View.GONE);

        //点击进入编辑模式
        titlebar_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dj();
            }
        });

        tv_line = (TextView) view.findViewById(R.id.photo_top_rg_cursor);
        mScllorTabView = (ScllorTabView) view.findViewById(R.id.photo_tab_line);

        rbtn_picture = (RadioButton) view.findViewById(R.id.photo_top_rbtn_picture);
        rbtn_video = (RadioButton) view.findViewById(R.id.photo_top_rbtn_video);
        rbtn_capture = (RadioButton) view.findViewById(R.id.photo_top_rbtn_capture);
        rbtn_download = (RadioButton) view.findViewById(R.id.photo_top_rbtn_download);
        rbtn_clips = (RadioButton) view.findViewById(R.id.photo_top_rbtn_clips);

        radioGroup = (RadioGroup) view.findViewById(R.id.photo_top_rg);
        // Child 0 is checked before the listener is attached, so this first selection does not run
        // onCheckedChanged; the video fragment is committed directly further down instead.
        RadioButton rb_question = (RadioButton) radioGroup.getChildAt(0);
        rb_question.setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);


        mVideoFragment = new VideoFragment();
        mPictureFragment = new PictureFragment();
        mCaptureFragment = new CaptureFragment();
        mShortFilmFragment = new ShortFilmFragment();
        // Order matters: a fragment's position in this list equals the radio child index used in
        // onCheckedChanged and the PhotoTabkeyNow value read by onKeyDown.
        fragments = new ArrayList<>();
        fragments.add(mVideoFragment);
        fragments.add(mPictureFragment);
        fragments.add(mCaptureFragment);
        fragments.add(mShortFilmFragment);


        // Resets both shared tab indexes to the video tab so edit and back-key routing match the
        // fragment committed next.
        MyApplication.PhotoTabkeyNow = 0;
        BaseMyBean.fragmentF = 0;
        getChildFragmentManager().beginTransaction().replace(R.id.photo_tab_viewpager, fragments.get(0)).commit();

        // Only these two device types get the fourth (clips) tab; setTextViewLine applies the same
        // test to divide the screen width by 4 instead of 3.
        if (MyApplication.DEVICE_TYPE.equals("X1") || MyApplication.DEVICE_TYPE.equals("GKX1S")) {
            rbtn_clips.setVisibility(View.VISIBLE);
        } else {
            rbtn_clips.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides the title-bar edit text on request from other code.
     */
    public void dj(boolean visible) {
        if (visible) {
            titlebar_right_tv.setVisibility(View.VISIBLE);
        } else {
            titlebar_right_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the edit text and forwards the edit request to the visible child chosen by fragmentF;
     * for the clips tab (3) nothing is forwarded.
     */
    private void dj() {
        titlebar_right_tv.setVisibility(View.GONE);
        switch (BaseMyBean.fragmentF) {
            case 0:
                mVideoFragment.dj();
                break;
            case 1:
                mPictureFragment.dj();
                break;
            case 2:
                mCaptureFragment.dj();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction;
        switch (checkedId) {
            case R.id.photo_top_rbtn_picture:
                BaseMyBean.fragmentF = 1;
                transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.photo_tab_viewpager, fragments.get(1));
                transaction.commit();
                RadioButton rb_Life = (RadioButton) radioGroup.getChildAt(1);
                rb_Life.setChecked(true);
                setTextViewLine(1);
                MyApplication.PhotoTabkeyNow = 1;
                break;
            case R.id.photo_top_rbtn_video:
                BaseMyBean.fragmentF = 0;
                transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.photo_tab_viewpager, fragments.get(0));
                transaction.commit();
                RadioButton rb_question = (RadioButton) radioGroup.getChildAt(0);
                rb_question.setChecked(true);
                setTextViewLine(0);
                MyApplication.PhotoTabkeyNow = 0;
                break;
            case R.id.photo_top_rbtn_capture:
                BaseMyBean.fragmentF = 2;
                transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.photo_tab_viewpager, fragments.get(2));
                transaction.commit();
                RadioButton rb_capture = (RadioButton) radioGroup.getChildAt(2);
                rb_capture.setChecked(true);
                setTextViewLine(2);
                MyApplication.PhotoTabkeyNow = 2;
                break;
            case R.id.photo_top_rbtn_clips:
                BaseMyBean.fragmentF = 3;
                transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.photo_tab_viewpager, fragments.get(3));
                transaction.commit();
                RadioButton rb_short = (RadioButton) radioGroup.getChildAt(3);
                rb_short.setChecked(true);
                MyApplication.PhotoTabkeyNow = 3;
                setTextViewLine(3);
                break;
            default:
                break;

        }
    }

    /**
     * 滑动下面的条
     *
     * @param mPosition item position
     */
    private void setTextViewLine(int mPosition) {
        // Example: on a 1080 px wide display with four tabs, textViewW is 270, so moving from tab
        // 1 to tab 3 animates the cursor from x = 270 to x = 810.
        WindowManager wm = (WindowManager) MyApplication.recorderActivityGlobal.getSystemService(android.content.Context.WINDOW_SERVICE);
        if (MyApplication.DEVICE_TYPE.equals("X1") || MyApplication.DEVICE_TYPE.equals("GKX1S")) {
            textViewW = wm.getDefaultDisplay().getWidth() / 4;
        } else {
            textViewW = wm.getDefaultDisplay().getWidth() / 3;
        }
        Animation animation = new TranslateAnimation(textViewW * currIndex,
                textViewW * mPosition, 0, 0);// 显示动画效果
        // Updated only after the animation is built, because the start offset must use the
        // previous tab.
        currIndex = mPosition;
        // Keeps the cursor at its end position after the 100 ms animation instead of snapping back
        // to its layout position.
        animation.setFillAfter(true);
        animation.setDuration(100); // 动画时间
        tv_line.startAnimation(animation); // 开始动画
        setImageViewWidth(textViewW);
    }

    /**
     * 设置条宽度
     *
     * @param width
     */
    private void setImageViewWidth(int width) {
        // Layout params change only when the width differs, which avoids a relayout on every tab
        // switch; getWidth is 0 before the first layout, so the first call always applies.
        if (width != tv_line.getWidth()) {
            android.widget.LinearLayout.LayoutParams laParams = (android.widget.LinearLayout.LayoutParams) tv_line
                    .getLayoutParams();
            laParams.width = width;
            tv_line.setLayoutParams(laParams);
        }
    }


    /**
     * @Description 检测DVR连接状态
     * @return 是否已连接DVR
     */

    public boolean checkDvrConnectState()
    {
        boolean returnResult;

        // Refreshes the static Wi-Fi flags before reading them; either a Wi-Fi link or a hotspot
        // link to the DVR counts as connected.
        MyApplication.checkWifiState();
        if (MyApplication.WifiConnectToDvr | MyApplication.WifiHotspotConnectToDvr)
            returnResult = true;
        else
            returnResult = false;

        return returnResult;
    }

    Handler openWifiHandler = new Handler();
    /**
     * On each run, a connection sets WifiConnected and downloadDataFlag and ends polling; no
     * connection clears WifiConnected and schedules another try in 1500 ms.
     */
    Runnable openWifiRun = new Runnable() {

        @Override
        public void run() {
            if (checkDvrConnectState()) {
                MyApplication.WifiConnected = true;
                // Drops any still-queued copy of this Runnable so the polling ends.
                openWifiHandler.removeCallbacks(this);

                MyApplication.downloadDataFlag = true;
            } else {
                MyApplication.WifiConnected = false;
                openWifiHandler.postDelayed(this, 1500);
            }
        }
    };

    /**
     * @return void
     * @Description 延时指定毫秒(同步)
     */

    private static void Delay_1sec(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStop() {
        // Stops polling while the fragment is not started; onStart restarts it.
        openWifiHandler.removeCallbacks(openWifiRun);
        super.onStop();
        Log.i(TAG, "onstop");
    }

    @Override
    public void onStart() {
        // First check comes 500 ms after start, then one every 1500 ms until connected.
        openWifiHandler.postDelayed(openWifiRun, 500);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Lowers the flag that openWifiRun raised on connection.
        MyApplication.downloadDataFlag = false;
        super.onDestroy();
        Log.i(TAG, "ondestory");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor back to the stored tab on each resume and also recomputes textViewW, so
        // the cursor gets its width on the first resume too.
        setTextViewLine(MyApplication.PhotoTabkeyNow);
    }

    /**
     * Static back-key entry: the class of the fragment at index PhotoTabkeyNow decides which
     * static onKeyDown handles it, and other keys return false. It needs initView to have filled
     * fragments and PhotoTabkeyNow to be between 0 and 3.
     */
    public  static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragments.get(MyApplication.PhotoTabkeyNow) instanceof VideoFragment) {
                return VideoFragment.onKeyDown(keyCode, event);
            } else if (fragments.get(MyApplication.PhotoTabkeyNow) instanceof PictureFragment) {
                return PictureFragment.onKeyDown(keyCode, event);
            } else if (fragments.get(MyApplication.PhotoTabkeyNow) instanceof CaptureFragment) {
                return CaptureFragment.onKeyDown(keyCode, event);
            } else if (fragments.get(MyApplication.PhotoTabkeyNow) instanceof ShortFilmFragment) {
                return ShortFilmFragment.onKeyDown(keyCode, event);
            } else {
                Log.e(TAG, "PhotoFragmet事件");
            }
        }
        return false;
    }

    /**
     * Keeps the tabs in step with a ViewPager: selecting a page checks the matching radio child
     * and moves the cursor, and scrolling passes the fractional offset to mScllorTabView.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // position must be a valid radio child index, or getChildAt returns null.
            RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
            rb.setChecked(true);
            setTextViewLine(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            mScllorTabView.setOffset(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }



}
