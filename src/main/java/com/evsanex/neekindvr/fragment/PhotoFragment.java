/*
 * Shows the album screen, where a row of radio buttons picks which fragment fills the
 * photo_tab_viewpager container and a cursor view slides under the chosen tab. onCreate gives the
 * four shared static FileNode lists fresh empty instances. onCreateView records the host activity
 * in MyApplication and runs initView, which simulates a click on the video tab so that tab is
 * shown first. The chosen tab index is kept in both currIndex and MyApplication.PhotoTabkeyNow,
 * and onResume replays it to put the cursor back. Between onStart and onStop a Runnable checks the
 * recorder Wi-Fi link once a second until it is connected.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.MyPagerAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.weight.ScllorTabView;

import java.util.ArrayList;
import java.util.List;

//
//照片页面，通过RadioGroup和RadioButton完成切换
//
public class PhotoFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    private static String TAG = "PhotoFragment";//标记
    private View view;//获取（fragment_photo.xml）页面
    /**
     * Replaced by a new instance on every tab change, so the title-bar click always reaches the
     * LocalFragment made by the latest onCheckedChanged call.
     */
    LocalFragment localFragment;// 本地图片页面
    /**
     * Stays null until GetActivityInMain runs; initView needs it to read the status bar height.
     */
    private Context mContext;


    private ScllorTabView mScllorTabView;//底线滚动条
    private TextView tv_title;
    private TextView tv_line;
    private TextView titlebar_right_tv;
    private LinearLayout viewPager;//页面展示的viewpager
    private ImageView image_left;
    /**
     * Tab the cursor currently sits under; setTextViewLine animates from this tab to the new one
     * and then overwrites it.
     */
    private int currIndex = 0;//当前页卡编号
    /**
     * Half the screen width, recomputed on every setTextViewLine call; it is both the step per tab
     * and the cursor width.
     */
    private int textViewW = 0;
    private RadioGroup radioGroup;//顶部导航栏
    private RadioButton rbtn_video;//顶部导航本地视频
    private RadioButton rbtn_picture;//顶部导航照片
    private RadioButton rbtn_download;//顶部导航下载
    private RadioButton rbtn_clips;//顶部导航裁剪
    private RadioButton rbtn_capture;//顶部导航app截屏
    private MyPagerAdapter adapter;//viewpager适配器
    /**
     * Read by position in onCheckedChanged: entry 2 for capture, 3 for download and 4 for clips.
     */
    private static List<Fragment> fragments;//添加fragment到适配器中

    public static ConnectivityManager connMgrGlobal = null;

    /**
     * These lists are public and static so other classes can reach them; each onCreate swaps in
     * new empty lists and drops whatever an earlier instance held.
     */
    public static ArrayList<FileNode> videoList = null;
    public static ArrayList<FileNode> picList = null;
    public static ArrayList<FileNode> capList = null;
    public static ArrayList<FileNode> shortList = null;

    /**
     * The global is only overwritten with a non-null activity, so a detached call keeps the
     * earlier value; onCreateView and setTextViewLine read that global afterwards.
     */
    private void GetActivityInMain() {
        //获取所在的Activity
        Activity mActivity = getActivity();
        mContext = this.getActivity();
        if (mActivity != null) {
            MyApplication.recorderActivityGlobal = mActivity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"oncreate");
        videoList = new ArrayList<FileNode>();
        picList = new ArrayList<FileNode>();
        capList = new ArrayList<FileNode>();
        shortList = new ArrayList<FileNode>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        GetActivityInMain();
        // This write goes through the activity that GetActivityInMain has just stored, so the two
        // calls must stay in this order.
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal,"titlebar_right_set","0");
        MyApplication.IntoPhotoTabkeyFlag = true;
        // initView reads both view and mContext, so it has to run after the inflate and after
        // GetActivityInMain.
        initView();


        return view;
    }

    @Override
    public void initView() {
        View viewTop = view.findViewById(R.id.view_photo_top);
        // Makes the top spacer exactly as tall as the status bar, so the title bar starts below
        // it.
        LinearLayout.LayoutParams topView = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        topView.height = ScreenUtil.getStateHeight(mContext);//获取（状态栏）的高度。
        viewTop.setLayoutParams(topView);
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(R.string.label_photo_album_title);

        image_left = (ImageView) view.findViewById(R.id.title_left_image);//返回图片键
        image_left.setVisibility(View.GONE);

        titlebar_right_tv=(TextView)view.findViewById(R.id.titlebar_right_tv);//标题栏右边的"选择"键
        // Hidden at first; dj(true) shows it.
        titlebar_right_tv.setVisibility(View.GONE);

        // A click hides the button again and hands the action to the current LocalFragment; before
        // any tab has been picked, localFragment is null and the click does nothing.
        titlebar_right_tv.setOnClickListener(new View.OnClickListener() {//选择！

            @Override
            public void onClick(View v) {
                if (localFragment != null) {
                    titlebar_right_tv. setVisibility(View.GONE);
                    localFragment.dj();
                }
            }
        });

        tv_line=(TextView)view.findViewById(R.id.photo_top_rg_cursor);
        mScllorTabView = (ScllorTabView) view.findViewById(R.id.photo_tab_line);

        rbtn_picture = (RadioButton) view.findViewById(R.id.photo_top_rbtn_picture);//顶部图片按钮
        rbtn_video = (RadioButton) view.findViewById(R.id.photo_top_rbtn_video);//顶部视频按钮
        rbtn_capture = (RadioButton) view.findViewById(R.id.photo_top_rbtn_capture);//顶部tp截屏按钮
        rbtn_download = (RadioButton) view.findViewById(R.id.photo_top_rbtn_download);//顶部下载按钮
        rbtn_clips = (RadioButton) view.findViewById(R.id.photo_top_rbtn_clips);//顶部裁剪按钮
        radioGroup = (RadioGroup) view.findViewById(R.id.photo_top_rg);//顶部的radiogroup
        // The listener must be registered before the performClick below, or the simulated click
        // would load no page.
        radioGroup.setOnCheckedChangeListener(this);
        MyApplication.PhotoTabkeyNow = 0;
        // performClick checks the video button, which fires onCheckedChanged with the video id;
        // that loads the video list and moves the cursor to tab 0.
        view.findViewById(R.id.photo_top_rbtn_video).performClick(); //模拟点击视频按钮，默认显示视频页面
    }

    /**
     * true shows the title bar's select text and false hides it.
     */
    public  void dj(boolean flags){
        if (flags){
            titlebar_right_tv.setVisibility(View.VISIBLE);
        }else{
            titlebar_right_tv.setVisibility(View.GONE);
        }
    }

    @Override
    //这里是RadioGroup重写OnCheckedChangeListener方法,radiogrop是一个装RadioButton的容器
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        localFragment=new LocalFragment();
        switch (checkedId) {
            case R.id.photo_top_rbtn_video://当按下本地视频
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // The mode is set before the transaction commits, so the fragment already has it
                // when it attaches.
                localFragment.setWorkMode("video");
                transaction.replace(R.id.photo_tab_viewpager, localFragment);//添加sd卡视频
                transaction.commit();
                ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);//0代表本地视频按钮
                setTextViewLine(0);
                MyApplication.PhotoTabkeyNow = 0;
                break;
            case R.id.photo_top_rbtn_picture://当按下本地照片按钮
                localFragment.setWorkMode("picture");
                FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
                transaction2.replace(R.id.photo_tab_viewpager,localFragment);
                transaction2.commit();
                ((RadioButton)radioGroup.getChildAt(1)).setChecked(true);//1代表本地照片按钮
                setTextViewLine(1);
                MyApplication.PhotoTabkeyNow = 1;
                break;
            case R.id.photo_top_rbtn_capture://当按下截屏图片按钮
                FragmentTransaction transaction3 = getFragmentManager().beginTransaction(); //FragmentTransaction 事务管理
                transaction3.replace(R.id.photo_tab_viewpager, fragments.get(2));
                transaction3.commit();
                ((RadioButton)radioGroup.getChildAt(2)).setChecked(true);//2代表本地截屏按钮
                setTextViewLine(2);
                MyApplication.PhotoTabkeyNow = 2;
                break;
            case R.id.photo_top_rbtn_clips://当按下截取照片按钮
                // Clips shows fragments entry 4 and records tab index 3; download, below, shows
                // entry 3 and records index 4.
                FragmentTransaction transaction5 = getFragmentManager().beginTransaction(); //FragmentTransaction 事务管理
                transaction5.replace(R.id.photo_tab_viewpager, fragments.get(4));
                transaction5.commit();
                ((RadioButton)radioGroup.getChildAt(3)).setChecked(true);//3代表截取照片按钮
                MyApplication.PhotoTabkeyNow = 3;
                setTextViewLine(3);
                break;
            case R.id.photo_top_rbtn_download://当按下下载按钮
                FragmentTransaction transaction4 = getFragmentManager().beginTransaction(); //FragmentTransaction 事务管理
                transaction4.replace(R.id.photo_tab_viewpager, fragments.get(3));
                transaction4.commit();
                ((RadioButton)radioGroup.getChildAt(4)).setChecked(true);//4代表下载按钮
                setTextViewLine(4);
                MyApplication.PhotoTabkeyNow = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Worked example: on a 1080 px screen textViewW is 540, and moving from tab 0 to tab 2
     * translates the cursor from 0 to 1080 px over 100 ms. setFillAfter keeps the cursor at its
     * end position.
     */
    private void setTextViewLine(int mPosition){
        WindowManager wm = (WindowManager) MyApplication.recorderActivityGlobal.getSystemService(Context.WINDOW_SERVICE);
        textViewW = wm.getDefaultDisplay().getWidth() / 2;

        Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * mPosition, 0, 0);
        // currIndex is updated only after the animation is built, so the next move starts from
        // this tab.
        currIndex = mPosition;
        animation.setFillAfter(true);
        animation.setDuration(100);
        tv_line.startAnimation(animation);
        setImageViewWidth(textViewW);
    }
    /**
     * 强制修改线的长度
     * @param width
     */
    private void setImageViewWidth(int width){
        // The layout is only changed when the width differs; before the first layout pass getWidth
        // returns 0, so the first call always applies.
        if (width!=tv_line.getWidth()){
            LinearLayout.LayoutParams laParams=(LinearLayout.LayoutParams)tv_line.getLayoutParams();
            laParams.width=width;//修改的长度
            tv_line.setLayoutParams(laParams);
        }
    }

    /**
     * 检测当前Wifi是否已经连接上DVR的Wifi
     * @return
     */
    public boolean checkDvrConnectState(){
        boolean returnResult = false;
        // Refreshes the two MyApplication Wi-Fi flags before they are read; the result is true
        // when either the Wi-Fi link or the hotspot link reaches the recorder.
        MyApplication.checkWifiState();
        if(MyApplication.WifiConnectToDvr | MyApplication.WifiHotspotConnectToDvr){ //如果wifi已经连接上预设的dvr wifi 或者 DVR的Wifi连接到手机的热点上，则返回True
            returnResult = true;
        }
        return returnResult;

    }

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment.
     */
    Handler openWifiHandler = new Handler();
    /**
     * When connected, it sets WifiConnected and downloadDataFlag and stops; otherwise it clears
     * WifiConnected and re-posts itself 1000 ms later. It therefore polls once a second until a
     * link is found or onStop removes it.
     */
    Runnable openWifiRun = new Runnable() {
        @Override
        public void run() {
            if (checkDvrConnectState()) {
                MyApplication.WifiConnected = true;
                openWifiHandler.removeCallbacks(this);
                MyApplication.downloadDataFlag = true;
            } else {
                MyApplication.WifiConnected = false;
                openWifiHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onStop() {
        // Polling stops while the fragment is stopped and restarts in onStart.
        openWifiHandler.removeCallbacks(openWifiRun);
        super.onStop();
        Log.i(TAG,"onstop");
    }

    @Override
    public void onStart() {
        // post runs the first check on the next loop pass rather than inside onStart.
        openWifiHandler.post(openWifiRun);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Clears the flag that openWifiRun sets once connected.
        MyApplication.downloadDataFlag = false;
        super.onDestroy();
        Log.i(TAG,"ondestory");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the cursor after a return. With the same instance, currIndex already equals the
        // stored tab, so the cursor does not move and only its width is reapplied.
        setTextViewLine(MyApplication.PhotoTabkeyNow);
    }

    /**
     * The back key goes to LocalFragment's static handler; any other key returns true.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return LocalFragment.onKeyDown(keyCode, event);
        }
        return true;
    }

}
