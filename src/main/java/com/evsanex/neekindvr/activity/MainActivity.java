/*
 * Runs the app's main tabbed screen, which swaps four fragments into one container as the bottom
 * radio buttons are checked and records the active page in MyApplication's static flags. Rotation
 * hides or shows the tab bar, and back presses need a second press within three seconds to exit.
 * At startup a background thread asks the server about firmware for the saved device type and
 * stores the answer in SharedPreferences. Other paths download firmware with OkHttp or xUtils and
 * report progress to the main thread through handler or mHandler. The activity also exposes static
 * views and values to other classes and ends the process when the system locale changes.
 */
package com.evsanex.neekindvr.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.base.InformationConfig;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraSniffer;
import com.evsanex.neekindvr.fragment.DiscoveryFragment;
import com.evsanex.neekindvr.fragment.MineFragment;
import com.evsanex.neekindvr.fragment.PhotoFragment;
import com.evsanex.neekindvr.model.GetFirmwareBean;
import com.evsanex.neekindvr.resetproject.fragment.RecorderFragment;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.FragmentTabUtils;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.ImgList;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
    主页面
*/

public class MainActivity extends BaseActivity {
    private LinearLayout main_tab;
    private RadioGroup radioGroup;
    private DiscoveryFragment discoveryFragment;
    private RecorderFragment recorderFragment;
    private PhotoFragment mPhotoFragment;

    private MineFragment mMineFragment;

    /**
     * Filled in initView in tab order: discovery, recorder, photo, mine.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private static String TAG = "xxxxxf";
    public View fragmentView;
    public View fragmentView2;
    /**
     * Set to this activity in onCreate; being static, it stays reachable from any class until the
     * next onCreate replaces it.
     */
    public static Context context   ;
    public boolean isfsrst = true;
    /**
     * Counts back presses made in portrait; the first press schedules a reset to 0 three seconds
     * later.
     */
    int BackPressedCount = 0;

    /**
     * Kept in step with the screen orientation by onConfigurationChanged and read by onBackPressed
     * to decide between rotating back and counting toward exit.
     */
    private Boolean LandScapeFlag = false;
    private View meter12sp;
    /**
     * Written once by meter12sp during onCreate; static so other classes can read the computed
     * width.
     */
    public static int width12sp;
    FragmentTabUtils utils = null;
    Handler handler;
    /**
     * Views of the post-type chooser overlay, bound and wired in initShareView, which must run
     * before anything touches them.
     */
    public static TextView TV_share_bank;/**上传操作时使用的引导页内容*/public static LinearLayout LL_share_choosePostType,LL_share_close,LL_share_post_Photo,LL_share_post_Video,LL_share_post_Tour;
    /**
     * Static and built on the application context, so it can be called without an activity
     * instance. Returns true only when the DHCP server address of the current Wi-Fi link, turned
     * into dotted form, contains MyApplication.DvrWifiGateway_copy.
     */
    public static boolean isEvsanexNetWork() {
        WifiManager wifiMgr = (WifiManager) MyApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiMgr.getWifiState();

        String name = null;
        WifiInfo info = wifiMgr.getConnectionInfo();
        DhcpInfo di = wifiMgr.getDhcpInfo();
        if (info != null) {
            // The DHCP server address arrives as an int in low-byte-first order; long2ip turns it
            // into dotted text.
            name = long2ip((long) di.serverAddress);//ip地址
        }

        // A substring test, not equality; a null name gives false.
        return (name != null && name.contains(MyApplication.DvrWifiGateway_copy));
    }

    /**
     * Passes the focus change on to RecorderFragment's static handler after the framework has
     * handled it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        RecorderFragment.onWindowFocusChanged(hasFocus);
    }

    AlertDialog dialog;
    //将int类型的ip值转为String
    private static String long2ip(long ip) {
        return String.valueOf((int) (ip & 0xff)) + '.' +
                ((int) ((ip >> 8) & 0xff)) + '.' +
                ((int) ((ip >> 16) & 0xff)) + '.' +
                ((int) ((ip >> 24) & 0xff));
    }


    public static String sAppName = "";
    /**
     * Built in onCreate from the external storage root plus sAppName, then read by getAppDir.
     */
    public static String sAppDir = "";

    public static Activity mactivity;
    /**
     * Creates the folder if it is missing and returns the File whether or not mkdirs succeeded.
     */
    public static File getAppDir() {
        File mydir = new File(sAppDir);
        if (mydir.exists() == false)
            mydir.mkdirs();

        return mydir;
    }

    /**
     * In landscape the press only asks for portrait, and onConfigurationChanged then clears
     * LandScapeFlag. In portrait the first press shows a hint and the second within three seconds
     * leaves. Example: presses at 0 s and 2 s exit; presses at 0 s and 4 s do not, because the
     * reset at 3 s sets the count back to 0 first.
     */
    @Override
    public void onBackPressed() {
        if (LandScapeFlag) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            BackPressedCount++;
            if (BackPressedCount < 2) {
                ToastUtil.showShort(this, getResources().getString(R.string.label_exit_APP));
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                BackPressedCount = 0;
                            }
                        }, 3000);
            } else {
                Log.e(TAG, "onBackPressed");
                // The framework's default back handling finishes the activity.
                super.onBackPressed();
            }
        }
    }
    LocaleChangeReceiver localeChangeReceiver;
    /**
     * Order matters: the layout must be set before any findViewById. The handler is created here
     * on the main thread so background callbacks can post UI work to it. initView must run before
     * the tab click, because it installs the listener that the click fires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context=MainActivity.this;
        handler = new Handler();
        meter12sp();

        // Later static uses of sAppDir through getAppDir depend on this assignment.
        sAppDir = Environment.getExternalStorageDirectory().getPath() + File.separator + sAppName;
        Log.e(TAG, "onCreate Fragment Activity:" + sAppDir);

        File mydir = new File(sAppDir);
        if (mydir.exists() == false)
            mydir.mkdirs();

        initView();
        initShareView();//初始化发布引导页
        // Starts the firmware query in the background, so onCreate does not wait for the network.
        checkUpdate();
        // Checking the first tab fires the listener from initView, which shows the discovery
        // fragment as the starting page.
        findViewById(R.id.main_tab_vehicle_scan).performClick();

        // All three actions go to one receiver, but only the locale action acts; the Wi-Fi actions
        // are only logged. It is unregistered in onDestroy.
        localeChangeReceiver = new LocaleChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");//接收系统语言更换的广播
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//接收WIFI开启关闭的广播

        registerReceiver(localeChangeReceiver, intentFilter);
    }
     /**
      * Runs Getfirmware on a new plain thread, passing this activity as the context for the
      * SharedPreferences reads and writes.
      */
     private void checkUpdate(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Getfirmware(MainActivity.this);
            }
        }.start();
     }
    /******
     * 检测更新方法，
     ******/
    private void checkMacUpdate() {


        // Does nothing when no MACVER value was saved. Otherwise it posts that value as the form
        // field "versions" to UPDATEFIRMWARE. When the JSON reply's errCode is the string "1001",
        // it asks the user on the main thread whether to download.
        String macVer = SharedPreUtils.getStringData(MyApplication.getAppContext(), SharedPreUtils.MACVER, null);//获取本机保存的mac版本信息
        if (macVer != null) {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder().add("versions", macVer).build();
            Request request = new Request.Builder()
                    .url(Http_URLs.UPDATEFIRMWARE)
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp calls onResponse on its own worker thread, so the dialog below is
                    // built inside handler.post to run on the main thread.
                    String result = response.body().string();
                    Log.d(TAG, result);
                    Gson gson = new Gson();
                    // The field is shared with downloadFirmware, which reads the download URL from
                    // it. It is always set before the dialog that can start the download appears.
                    updateinfo = gson.fromJson(result, Updateinfo.class);
                    if (updateinfo.getErrCode().equals("1001")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                                builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        popProgressDialog();
                                        downloadFirmware();//下载固件
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        Toast.makeText(MainActivity.this, getString(R.string.updatemethod), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                builder.setTitle(getString(R.string.label_is_Updata));
                                builder.setMessage(getString(R.string.updatemsg));
                                builder.show();
                            }
                        });

                    }

                }
            });
        }
    }

    Updateinfo updateinfo;
    android.app.AlertDialog updatedialog;

    /**
     * Keeps the shown dialog in updatedialog so the download loop can write the percentage into
     * its title. Cancel only dismisses the dialog; it does not stop a running download.
     */
    public void popProgressDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setTitle(getString(R.string.dowmloadprogress));
        builder.setMessage(getString(R.string.dowmloading));
        updatedialog = builder.show();
    }

    //下载固件
    private void downloadFirmware() {
        // Fetches updateinfo's download URL. Once headers arrive, dowmThread streams the body to
        // sd_cardv.bin under external storage, deleting any old copy first so each run starts from
        // an empty file.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(updateinfo.getDownloadUrl())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("uodateactivity", "onFailure" + e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dowmThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File filefolder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "EvsanexDVR");
                        if (!filefolder.exists()) {
                            filefolder.mkdirs();
                        }
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "EvsanexDVR" + File.separator + "sd_cardv.bin");
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            file.createNewFile();
                            byte[] buf = new byte[2048];
                            final InputStream is = response.body().byteStream();
                            // OkHttp reports -1 here when the server sends no length.
                            final long total = response.body().contentLength();
                            FileOutputStream fos = new FileOutputStream(file);
                            long sum = 0;
                            while (true) {
                                int len1;
                                if ((len1 = is.read(buf)) == -1) {
                                    fos.flush();
                                    break;
                                } else {
                                    fos.write(buf, 0, len1);
                                    // sum holds the running byte count used for the percentage
                                    // shown in the title.
                                    sum += +len1;
                                    Log.i("updateactivity", sum + "");

                                    // Copied into a final local because the anonymous Runnable can
                                    // only capture effectively final values.
                                    final long finalSum = sum;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The 1.0f turns the division into float math; plain
                                            // long division would give 0 until the last byte.
                                            // Example: 1,048,576 of 4,194,304 bytes gives 0.25 ×
                                            // 100 = 25, shown as "25%".
                                            int progress = (int) (finalSum * 1.0f / total * 100);
                                            Log.i("updateactivity", progress + "");
                                            updatedialog.setTitle(getString(R.string.dowmloadprogress) + progress + "%");
                                        }
                                    });
                                }
                            }
                            updatedialog.dismiss();

                            // The toast must be raised on the main thread, so it is posted to
                            // handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, getString(R.string.updatemethod), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dowmThread.start();
            }
        });
    }

    Thread dowmThread;

    /**
     * Example: a 1080-pixel-wide screen gives 1080 × 0.933 = 1007.64, cast down to 1007.
     */
    private void meter12sp() {
        width12sp = (int) (ScreenUtil.getWidth(this) * 0.933);
    }

    /**
     * The overlay starts hidden. The close row, the TV_share_bank text and the tour row only hide
     * it. Photo and video hide it and open ReleaseActivity (with extra fid "4") or
     * SelectVideoToShareActivity.
     */
    private void initShareView(){
        LL_share_choosePostType = (LinearLayout) findViewById(R.id.LL_share_choosePostType);
        LL_share_choosePostType.setVisibility(View.GONE);
        LL_share_close = (LinearLayout) findViewById(R.id.LL_share_close);
        LL_share_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LL_share_choosePostType.setVisibility(View.GONE);
            }
        });
        TV_share_bank = (TextView) findViewById(R.id.TV_share_bank);
        TV_share_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LL_share_choosePostType.setVisibility(View.GONE);
            }
        });
        LL_share_post_Photo = (LinearLayout) findViewById(R.id.LL_share_post_Photo);
        LL_share_post_Video = (LinearLayout) findViewById(R.id.LL_share_post_Video);
        LL_share_post_Tour = (LinearLayout) findViewById(R.id.LL_share_post_Tour);

        LL_share_post_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LL_share_choosePostType.setVisibility(View.GONE);
                Intent mIntent = new Intent(MainActivity.this, ReleaseActivity.class);
                mIntent.putExtra("fid","4");
                startActivity(mIntent);

            }
        });
        LL_share_post_Video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LL_share_choosePostType.setVisibility(View.GONE);
                Intent mIntent = new Intent(MainActivity.this, SelectVideoToShareActivity.class);
                startActivity(mIntent);
            }
        });
        LL_share_post_Tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LL_share_choosePostType.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Called each time the discovery tab is chosen; shows the label_no_networks toast only while
     * isEvsanexNetWork is true.
     */
    private void initwificontainer(){
        if (isEvsanexNetWork() == true) {
            Toast.makeText(this, getResources().getString(R.string.label_no_networks), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs 10 ms later on a new Handler bound to the calling thread. true hides the tab bar and
     * sets RecorderFragment.fullScreenBtnFlag; false shows the bar and clears the flag.
     */
    private void tabViewController(final boolean IsShow) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (IsShow) {
                    main_tab.setVisibility(View.GONE);
                    RecorderFragment.fullScreenBtnFlag = true;
                }
                else {
                    main_tab.setVisibility(View.VISIBLE);
                    RecorderFragment.fullScreenBtnFlag = false;
                }
            }
        }, 10);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Translucent navigation is added first on every change and cleared only in the portrait
        // branch, so landscape keeps it. Orientation is read from the resources' current
        // configuration. An orientation that is neither landscape nor portrait changes only the
        // flag added here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Log.e(TAG, "onConfigurationChanged():");
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "SCREEN_ORIENTATION_LANDSCAPE");
            tabViewController(true);
            LandScapeFlag = true;

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            Log.e(TAG, "SCREEN_ORIENTATION_PORTRAIT");
            tabViewController(false);
            LandScapeFlag = false;

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each fragment is created once here and reused on every tab switch through replace. The
     * dialog builder made here is used later by showDialong, so that method needs initView to have
     * run.
     */
    private void initView() {
        dialong = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
        fragmentView = findViewById(R.id.ll_fragment);
        fragmentView2 = findViewById(R.id.ll_fragment2);
        main_tab = (LinearLayout) findViewById(R.id.main_tab);

        MyApplication.MainActivityBottonHeigh = 0;
        recorderFragment = new RecorderFragment();
        discoveryFragment = new DiscoveryFragment();
        mPhotoFragment = new PhotoFragment();

        mMineFragment = new MineFragment();
        radioGroup = (RadioGroup) findViewById(R.id.activity_main_tab_rg);
        fragments.clear();
        fragments.add(discoveryFragment);
        fragments.add(recorderFragment);
        fragments.add(mPhotoFragment);

        fragments.add(mMineFragment);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // Each case opens a fresh transaction, replaces whatever sits in ll_fragment, and
                // commits. workingPageNumNow follows tab order 0..3.
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                switch (checkedId) {
                    case R.id.main_tab_vehicle_scan:
                        // Unlike the other cases, this one leaves fragmentView and fragmentView2
                        // as they are and refreshes the discovery data before showing it.
                        initwificontainer();
                        MyApplication.workingPageNumNow = 0;
                        MyApplication.VideoFragmentOpenFlag = false;
                        MyApplication.PictureFragmentOpenFlag = false;
                        MyApplication.CaptureFragmentOpenFlag = false;
                        MyApplication.ShortFilmFragmentOpenFlag = false;
                        discoveryFragment.RefreshData();
                        transaction.replace(R.id.ll_fragment,
                                discoveryFragment);
                        transaction.commit();
                        break;

                    case R.id.main_tab_dash_board:
                        fragmentView.setVisibility(View.VISIBLE);
                        fragmentView2.setVisibility(View.GONE);
                        MyApplication.workingPageNumNow = 1;
                        MyApplication.VideoFragmentOpenFlag = false;
                        MyApplication.PictureFragmentOpenFlag = false;
                        MyApplication.CaptureFragmentOpenFlag = false;
                        MyApplication.ShortFilmFragmentOpenFlag = false;
                        transaction.replace(R.id.ll_fragment,
                                recorderFragment);
                        transaction.commit();
                        break;
                    case R.id.main_tab_vehicle_analyze:
                        fragmentView.setVisibility(View.VISIBLE);
                        fragmentView2.setVisibility(View.GONE);
                        // This case leaves the four open flags in MyApplication as they are; the
                        // other three tabs clear them.
                        MyApplication.workingPageNumNow = 2;
                        transaction.replace(R.id.ll_fragment, mPhotoFragment);
                        transaction.commit();
                        break;
                    case R.id.main_tab_setting:
                        fragmentView.setVisibility(View.VISIBLE);
                        fragmentView2.setVisibility(View.GONE);
                        MyApplication.workingPageNumNow = 3;
                        MyApplication.VideoFragmentOpenFlag = false;
                        MyApplication.PictureFragmentOpenFlag = false;
                        MyApplication.CaptureFragmentOpenFlag = false;
                        MyApplication.ShortFilmFragmentOpenFlag = false;
                        transaction.replace(R.id.ll_fragment,
                                mMineFragment);
                        transaction.commit();
                        break;
                }
            }
        });
        ImgList.listNew();

        InformationConfig.picCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/neekindvr/neekindvr";
        File file1 = new File(InformationConfig.picCachePath);
        if (!file1.exists()) {
            // mkdir creates only the last folder, so it succeeds only when the parent folder
            // already exists.
            file1.mkdir();
        }
    }
    /**
     * Switches on resultCode, not requestCode. 89 checks the first tab again through the radio
     * listener. 88 puts recorderFragment into ll_fragment without changing which radio button is
     * checked. The posted Runnable runs on a later pass of the main loop, not inside this
     * callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case 89:
                findViewById(R.id.main_tab_vehicle_scan).performClick();
                break;
            case 88:
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       FragmentTransaction transaction = getSupportFragmentManager()
                               .beginTransaction();
                       MyApplication.workingPageNumNow = 1;
                       MyApplication.VideoFragmentOpenFlag = false;
                       MyApplication.PictureFragmentOpenFlag = false;
                       MyApplication.CaptureFragmentOpenFlag = false;
                       MyApplication.ShortFilmFragmentOpenFlag = false;
                       transaction.replace(R.id.ll_fragment,
                               recorderFragment);
                       transaction.commit();
                   }
               });
                break;
        }
    }


    private static CameraSniffer sniffer = null;

    public static CameraSniffer GetCameraSniffer() {
        return sniffer;
    }


    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * foreground. A null list from ActivityManager, or no match, gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onStop() {
        // Only logs whether the app is still in front when the activity stops.
        if (isAppOnForeground())
            Log.e(TAG, "onStop  进入前台");
        else
            Log.e(TAG, "onStop  进入后台");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. A receiver that is not registered would make
        // this call throw.
        unregisterReceiver(localeChangeReceiver);

        if (RecorderFragment.failedDialog!=null)
            RecorderFragment.failedDialog.dismiss();
    }

    public static long videoprogress = 0;
    /**
     * With IntoPhotoTabkeyFlag set, a back key first goes to PhotoFragment. When it handles the
     * key, or throws, this returns false without calling super, so that press never reaches
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (MyApplication.IntoPhotoTabkeyFlag && keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (PhotoFragment.onKeyDown(keyCode, event)) {
                    Log.i(TAG, "onKeyDown: ");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onKeyDown: ");
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    public static String postdetail_img_url=null;
    public static String postdetail_id=null;
    /**
     * Does nothing unless both the saved type and version are non-empty. A type containing a space
     * is replaced by "MINI1". The GET request carries the type, a fixed version parameter and the
     * language from CheckLanguage. Every success saves the server msg. Only errCode 1001 also
     * saves the offered version and size under their keys. Failure is only logged.
     */
    public void Getfirmware(Context context){
                //获取当前版本信息
                String current_type = SharedPreUtils.getStringData(context, "DEVICE_CURRENT_TYPE", "");//当前固件类型
                String current_version = SharedPreUtils.getStringData(context, "DEVICE_CURRENT_VERSION", "");//当前固件的版本信息
                if (!current_type.equals("") &&  !current_version.equals("")) {
                    if (current_version.contains(" ")) {
                        current_version.substring(0, 10);
                    }
                    if (current_type.contains(" ")) {
                        current_type = "MINI1";
                    }
                    HttpUtils httpUtils = new HttpUtils();
                    String url = Http_URLs.GETFIRMWARE + "?apply=" + current_type + "&version=MINI1_20100101&language=" + CheckLanguage.askLanguageCheck(context);
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("GetFirmwareHttp", "onSuccess: " + responseInfo.result);
                            // Here errCode is compared as a number, while checkMacUpdate compares
                            // its own errCode as the string "1001".
                            GetFirmwareBean bean = GsonUtil.getBean(responseInfo.result, GetFirmwareBean.class);
                            SharedPreUtils.saveStringData(context, "DEVICE_WEB_VERSION_UPDATE", bean.getMsg());
                            Log.e("GetFirmwareHttp", "onSuccess: " + bean);
                            // 1001 表示有可用的新固件
                            if (bean.getErrCode() == 1001) {
                                SharedPreUtils.saveStringData(context, "DEVICE_WEB_VERSION", bean.getVersion());
                                Log.i("GetFirmwareHttp", bean.getVersion() + "  onSuccess: " + SharedPreUtils.getStringData(MyApplication.getAppContext(), "DEVICE_WEB_VERSION", ""));

                                SharedPreUtils.saveStringData(context, "DEVICE_WEB_FIRMWARE_SIZE", bean.getSize());
                                Log.i("GetFirmwareHttp", bean.getSize() + "  onSuccess: " + SharedPreUtils.getStringData(MyApplication.getAppContext(), "DEVICE_WEB_FIRMWARE_SIZE", ""));
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.i("GetFirmwareHttp", "onFailure: "+msg);
                        }
                    });
                }//if

    }

    //弹出，询问客户是否升级固件
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialong;
    /**
     * Empties the Firmwareupdate folder first so old parts cannot mix with new ones. It then shows
     * the person_download_dialog layout at 75% × 27% of the screen; btn_js just closes it and
     * btn_jx closes it and calls xiazai.
     */
    private void showDown(final GetFirmwareBean bean) {
        //创建前清除存在的固件包
        String filePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsanexDVR" + "/Firmwareupdate/";
        File file = new File(filePath);
        deleteFile(file);//删除下载目录下的固件包
        View dialong = showDialong(R.layout.person_download_dialog, 0.75f, 0.27f);//下载对话框
        if (dialong != null) {
            Button btn_js = (Button) dialong.findViewById(R.id.btn_js);
            Button btn_jx = (Button) dialong.findViewById(R.id.btn_jx);
            btn_js.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            btn_jx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    xiazai(bean);
                }
            });
        }

    }

    //进度条
    private void xiazai(final GetFirmwareBean bean) {
        // Shows the person_downloading_dialog layout at 70% × 25% of the screen. A worker thread
        // then downloads each link in list order. Example: three links produce fi.tar.001,
        // fi.tar.002 and fi.tar.003, one after another. After the last part, message 0 carries the
        // bean's version to mHandler.
        showDialong(R.layout.person_downloading_dialog, 0.7f, 0.25f);//提示框
        ToastUtil.show(this, "正在下载固件,请稍等!");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsanexDVR" + "/Firmwareupdate/";
                    // The worker holds the TAG lock and waits after each request. downLoad's
                    // onSuccess takes the same lock and notifies, which releases the loop for the
                    // next part.
                    synchronized (TAG) {
                        for (int i = 0; i < bean.getLink().size(); i++) {
                            downLoad(i, bean.getLink().get(i), filePath);
                            TAG.wait();
                        }
                    }
                    Message m = mHandler.obtainMessage();
                    m.what = 0;
                    m.obj = bean.getVersion();
                    mHandler.sendMessage(m);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built during field setup on the main thread, so messages run on the UI thread. Both cases
     * close alertDialog. 0 also stores msg.obj as DEVICE_LOCAL_VERSION; 1 reports a network error.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    alertDialog.dismiss();
                    ToastUtil.show(MainActivity.this, "下载完成!");
                    SharedPreUtils.saveStringData(MainActivity.this, "DEVICE_LOCAL_VERSION", (String) msg.obj);
                    break;
                case 1:
                    alertDialog.dismiss();
                    ToastUtil.show(MainActivity.this, "下载出错,请检查网络!");
                    break;
            }
            return false;
        }
    });

    //删除文件
    private void deleteFile(File file) {
        // Recurses into folders but deletes only files, so the folder tree is kept. A path that
        // does not exist is skipped.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The part name appends i + 1 as text after "fi.tar.00". Index 0 gives fi.tar.001 and index 9
     * gives fi.tar.0010.
     */
    private void downLoad(final int i, String url, String filePath) {

        final String path = filePath + "fi.tar.00" + (i + 1);
        final File file = new File(path);
        final HttpUtils ht = new HttpUtils();
        ht.download(url, file.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Must hold the TAG lock to call notify; this wakes the loop in xiazai waiting on
                // the same object.
                synchronized (TAG) {
                    // 唤醒等待中的下载线程，继续下载下一个分包
                    TAG.notify();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Sends message 1 to mHandler and removes the partial file so no incomplete part
                // stays on disk.
                mHandler.sendEmptyMessage(1);
                Log.i(TAG, "onFailure下载: " + msg);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * 显示自定义对话框
     *
     * @param layoudId 自定义对话框布局id
     * @param Width    对话框占屏宽度
     * @param Height   对话框占屏高度
     */
    private View showDialong(int layoudId, float Width, float Height) {
        // Dismisses any dialog still showing, so alertDialog only ever refers to one visible
        // dialog. The dialog is shown before its window content is replaced with the inflated
        // layout. Size is a fraction of the screen in pixels: 1080 × 1920 with 0.75 and 0.27 gives
        // 810 × 518 (518.4 cut down). The returned view lets callers find their buttons.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(layoudId, null);
        alertDialog = dialong.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(view);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        //获取屏幕宽高信息
        DisplayMetrics dm = getResources().getDisplayMetrics(); //获取屏幕分辨率
        int width = dm.widthPixels;   //屏幕宽（像素，如：480px）
        int height = dm.heightPixels; //屏幕高（像素，如：800px）
        float dWidth = width * Width;
        float DHeight = height * Height;
        lp.width = (int) dWidth;
        lp.height = (int) DHeight;

        alertDialog.getWindow().setAttributes(lp);
        return view;
    }

    //接收系统语言变化的广播
    public class LocaleChangeReceiver extends BroadcastReceiver {
        /**
         * Receives the locale and both Wi-Fi actions registered in onCreate. A locale change ends
         * the whole process at once instead of recreating the activity. The Wi-Fi actions fall
         * through the switch after being logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: " + action);
            switch (action) {
                case Intent.ACTION_LOCALE_CHANGED:
                    Log.i("LocaleChangeReceiver", "--------------------语言转换--------------------------------");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        }
    }

}
