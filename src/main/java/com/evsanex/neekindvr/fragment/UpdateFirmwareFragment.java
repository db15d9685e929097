/*
 * Drives a recorder firmware upgrade as six status rows held in `list`, each moved from "0" to "1"
 * when it starts and to "2" when it ends. Pressing the upgrade button starts a worker that
 * switches Wi-Fi off, asks a web service for firmware links, downloads each part into a folder on
 * external storage, then asks the user to open the system Wi-Fi settings. When the broadcast
 * receiver sees the saved recorder network connect, `shangchuan` posts every part to the recorder,
 * and `KeepTime` counts seconds while `TimeConnNewDvr` tries to join a fixed network that marks
 * success. Each worker waits on the monitor of the shared `TAG` object, and HTTP callbacks or
 * short helper threads call notify on it to release that worker for the next step. `reAgain` and
 * `upgradeGen` let a retry or `onDestroy` cut off workers from an abandoned run, while `handler`
 * refreshes the list and `mHandler` shows dialogs.
 */
package com.evsanex.neekindvr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.RecorderSettingActivity;
import com.evsanex.neekindvr.adapter.UpdateFirmwareAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.entity.UpgradeStatus;
import com.evsanex.neekindvr.http.WiFiRequestURL;
import com.evsanex.neekindvr.model.GetFirmwareBean;
import com.evsanex.neekindvr.resetproject.Presenter.GetFirmwareHttp;
import com.evsanex.neekindvr.resetproject.Presenter.recorder_asynctask.RecorderAsyncTskUtils;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.WIFIutils;
import com.evsanex.neekindvr.weight.CustomProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the title bar back icon and the upgrade button, both wired in `initView`.
 */
public class UpdateFirmwareFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Rows 0 to 5 are connect, download, connect and unpack, upload, keep power on, and success;
     * background threads change them, and the adapter shows the changes only after `handler` runs.
     */
    private List<UpgradeStatus> list=new ArrayList<UpgradeStatus>();
    private Context mContext;
    private UpdateFirmwareAdapter adapter;
    public static final int RESULT_CODE = 12;
    /**
     * Passed to `setResult` just before the activity finishes on every exit path that reports a
     * result to `RecorderSettingActivity`.
     */
    public static final int RESULT_FINISH = 13;
    /**
     * The `what` of failure messages to `mHandler`; `arg1` picks the reason text, where 1 is the
     * network and 2 is the equipment connection.
     */
    private static final int SHOW_DIALOG = 100;
    private View view;
    private RecyclerView recyclerView;
    private HttpUtils httpUtils;
    private AlertDialog.Builder dialong;
    private TextView tvUpdate;
    /**
     * Download URLs from the firmware response; its size also sets the percentage share of each
     * part in download and upload progress.
     */
    private List<String> webLink;
    private WIFIutils wifIutils;
    private android.location.LocationManager localtion;
    private CustomProgressBar customProgressBar;

    private boolean isConn=false;
    /**
     * Ends the `TimeConnNewDvr` loop once set; the retry button and `onDestroy` set it as well, so
     * old loops stop.
     */
    private boolean pwdSucess=false;
    /**
     * Loop flag for the `KeepTime` counter and the `TimeConnNewDvr` loop; cleared on success, on
     * timeout, on retry and in `onDestroy`.
     */
    private boolean Timeing = true;
    private int times = 0;
    private TextView tvUpdateTip;
    private ImageView IvSuccessTip;
    /**
     * Static so that the static `onKeyDown` can read it; `UpdateNow` hides it while an upgrade
     * runs.
     */
    private static LinearLayout llBack;
    //标题
    private TextView title;
    private WifiManager wifiManager;
    /**
     * Retry counters for HTTP calls; each is reset before every part, and a sixth straight failure
     * shows the failure dialog instead of retrying.
     */
    private int downloadCount=0;
    private int upLoadCount=0;
    /**
     * Reacts to Wi-Fi connection changes; it starts the upload only after the user has been sent
     * to the Wi-Fi settings (`isD`) and has come back on the saved recorder network.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive: ====================" + action+"     ");
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra is read as disabled; this case only logs.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        Log.d(TAG, "WIFI关闭");
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo networkInfo = intent.getParcelableExtra(
                            WifiManager.EXTRA_NETWORK_INFO);
                    // Only a fully CONNECTED state goes on; connecting and disconnecting states
                    // fall through to break.
                    boolean connected = networkInfo.getState().equals(NetworkInfo.State.CONNECTED);
                    if (connected) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        Log.d(TAG, "连接到WIFI " + wifiInfo.getSSID());
                        wifiManager.getDhcpInfo();
                        // `isD` is set only by a continue button that sends the user to the Wi-Fi
                        // settings, and is cleared again once the upload begins.
                        if (isD) {
                            // Both sides come from `WifiInfo.getSSID()`, because `onCreate` stored
                            // the recorder SSID from the same call, so quoting and format match.
                            if (wifiInfo.getSSID().equals(SharedPreUtils.getStringData(mContext, "CURRENT_CONNECTWIFI", ""))) {
                                //开始升级
                                if (reAgain) {
                                    // `reAgain` confirms an upgrade is still running; `isSC` is
                                    // checked and cleared under the `TAG` lock, so repeated
                                    // connect broadcasts start `shangchuan` once per run.
                                    synchronized (TAG) {
                                        if(isSC) {
                                            isD=false;
                                            isSC=false;
                                            shangchuan();
                                        }
                                    }
                                }
                            }else{
                                // The phone joined some other network, so the user may end the
                                // page or go back to the Wi-Fi settings; the dialog takes 70% of
                                // the screen width and 25% of its height.
                                View netWorkView = showDialong(R.layout.person_download_dialog2, 0.7f, 0.25f);
                                if (netWorkView!= null) {
                                    Button btn_js = (Button) netWorkView.findViewById(R.id.btn_js);
                                    Button btn_jx = (Button) netWorkView.findViewById(R.id.btn_jx);
                                    btn_js.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Ending here returns `RESULT_FINISH` to the caller
                                            // exactly as a finished upgrade does.
                                            alertDialog.dismiss();
                                            //结束页面
                                            Intent intent = new Intent();
                                            //指定intent要启动的类
                                            intent.setClass(getActivity(), RecorderSettingActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("content", "");
                                            intent.putExtras(bundle);
                                            getActivity().setResult(RESULT_FINISH, intent);
                                            getActivity().finish();
                                        }
                                    });
                                    btn_jx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Re-arms the SSID check so that the next connect
                                            // broadcast after the settings screen is tested again.
                                            isD=true;
                                            alertDialog.dismiss();
                                            //连接之前的WIFI；
                                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private boolean reAgain=false;
    /**
     * Bumped by the retry button; every worker stores it at start and skips its remaining
     * downloads and uploads once the stored value no longer matches.
     */
    private volatile int upgradeGen;
    /**
     * Main-thread refresh for every status change sent from workers and callbacks; message
     * contents are ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            // Row 5 reaching "2" is the single success signal, set by `TimeConnNewDvr`,
            // `UpdatedConnWifi` or `GetDvrVersion`.
            if(list.get(5).getNewStatus().equals("2")){
                customProgressBar.setContinue(false);
                // 360 is treated as a full bar, since `UpdateNow` resets any value at or above
                // 360; the new button text is what `onClick` checks to finish the page.
                customProgressBar.setmProgress(360);
                tvUpdateTip.setText(mContext.getString(R.string.upgrade_success));
                tvUpdate.setEnabled(true);
                tvUpdate.setText(mContext.getString(R.string.upgrade_is_complete));
                tvUpdate.setBackgroundResource(R.drawable.update_firmware_press);
                IvSuccessTip.setImageResource(R.mipmap.shengji_chenggou);
            }
            return false;
        }
    });



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        //新建WifiManager对象并获取系统WiFi服务
        wifiManager= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        httpUtils = new HttpUtils();
        wifIutils=new WIFIutils(mContext);
        DhcpInfo di = wifiManager.getDhcpInfo();
        WifiInfo info = wifiManager.getConnectionInfo();
        String ip=null;
        if(di!=null) {
            // The DHCP server address, an int, is turned into text so it can be matched against
            // the recorder gateway.
            ip = GetFirmwareHttp.long2ip(di.serverAddress);
        }
        // Only when the phone is on the recorder's network are its SSID and network id saved; the
        // receiver, `connWifi` and `connDvr` all read them later.
        if(ip!=null && ip.contains(MyApplication.DvrWifiGateway)){
            SharedPreUtils.saveStringData(mContext, "CURRENT_CONNECTWIFI", info.getSSID());
            SharedPreUtils.saveIntData(mContext,"CURRENT_CONNECTWIFI_ID",info.getNetworkId());
        }
        Log.v("xxxxxf", "打印:" + info.getSSID());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }



    /**
     * Rebuilds the six rows, all at "0"; called on first layout and again by the retry button
     * before a new run.
     */
    private void initData() {
        list.clear();
        list.add(new UpgradeStatus(mContext.getString(R.string.connect_to_the_internet),"0"));
        // The stored firmware size is appended to the download label; when none is stored, the
        // parentheses hold only the size label.
        String size_str = "("+mContext.getString(R.string.about_size) + SharedPreUtils.getStringData(mContext, "DEVICE_WEB_FIRMWARE_SIZE", "") + ")";
        list.add(new UpgradeStatus(mContext.getString(R.string.download_the_firmware) + size_str,"0"));

        list.add(new UpgradeStatus(mContext.getString(R.string.connect_recorder_and_decompress),"0"));
        list.add(new UpgradeStatus(mContext.getString(R.string.upload_the_upgrade_package_to_recorder),"0"));
        list.add(new UpgradeStatus(mContext.getString(R.string.please_donot_power_off),"0"));
        list.add(new UpgradeStatus(mContext.getString(R.string.upgrade_success),"0"));
        tvUpdateTip.setText(mContext.getString(R.string.do_not_exit_current_pager));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update_firmware, container, false);
        initView();
        //初始化适配器
        initAdapter();
        return view;
    }

    private void initAdapter() {
        adapter = new UpdateFirmwareAdapter(mContext,list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        // One builder, styled once, is reused by every `showDialong` call.
        dialong = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        llBack = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        title = (TextView) view.findViewById(R.id.titlebar_name);
        title.setText(mContext.getString(R.string.label_Update));
        recyclerView = (RecyclerView) view.findViewById(R.id.update_recyclerview);
        tvUpdate = (TextView) view.findViewById(R.id.tv_update_now);
        customProgressBar = (CustomProgressBar) view.findViewById(R.id.update_progress);
        IvSuccessTip = (ImageView) view.findViewById(R.id.iv_xiazai_dianji);
        tvUpdateTip = (TextView) view.findViewById(R.id.tv_do_not_exit);
        tvUpdate.setOnClickListener(this);
        llBack.setOnClickListener(this);
        initData();
    }
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
       // Returns false only while the back icon exists and is hidden, which is the state
       // `UpdateNow` puts it in for a running upgrade; otherwise true.
       return !(llBack != null && llBack.getVisibility() == View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_icon:
                getActivity().finish();
                break;
            case R.id.tv_update_now:
                // The button text tells the two uses apart: after success `handler` sets the
                // complete text and a tap finishes the page, while any other text, including the
                // retry button's reset text, starts an upgrade.
                if(mContext.getString(R.string.upgrade_is_complete).equals(tvUpdate.getText().toString().trim())){
                    //结束页面
                    Intent intent = new Intent();
                    //指定intent要启动的类
                    intent.setClass(getActivity(), RecorderSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", "");
                    intent.putExtras(bundle);
                    getActivity().setResult(RESULT_FINISH, intent);
                    getActivity().finish();
                }else{
                     UpdateNow();
                }
                break;
        }
    }

    /**
     * Upload phase, started by the receiver: marks row 2 done, then posts every file in the
     * firmware folder to the recorder on a new thread, one file at a time.
     */
    private void shangchuan(){
        // Captured before the thread starts, so a retry that happens meanwhile makes this run stop
        // uploading.
        final int gen = upgradeGen;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same folder that `UpdateNow` downloads into and `onDestroy` empties.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + "/EvsanexDVR/Firmwareupdate/";
                    File file = new File(path);
                    Log.i(TAG, "run: " + file.exists());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Log.i(TAG, "run: 已经解完锁了 "+reAgain);
                    // `reAgain` is false after a retry or `onDestroy`, and then nothing is
                    // uploaded.
                    if (reAgain) {
                        list.get(2).setNewStatus("2");
                        list.get(3).setNewStatus("1");
                        list.get(3).setProgress("(0%)");
                        handler.sendMessage(handler.obtainMessage());
                        //收集固件
                        File[] files = file.listFiles();
                        final List<File> dirList = new ArrayList<>();
                        for (File file1 : files) {
                            String s = file1.getName().substring(file1.getName().lastIndexOf(".") + 1);
                            Log.i(TAG, "unRaR: " + s+"  "+file1.getName()+"   "+!(s.equals("rar")));
                            dirList.add(file1);
                        }
                        // `File` sorts by path name, so parts named fi.tar.001, fi.tar.002,
                        // fi.tar.003 sit at indexes 0 to 2 and the loop below uploads 003 first
                        // and 001 last.
                        Collections.sort(dirList);
                        Thread.sleep(2000);
                        // The lock is held across the loop; `wait` releases it so the upload's
                        // success callback can enter and notify. A failure past the retry limit
                        // never notifies, so the thread stays parked until a retry's `notifyAll`
                        // or `onDestroy` wakes it.
                        synchronized (TAG) {
                            for (int i = dirList.size() - 1; i >= 0; i--) {
                                Log.e(TAG,i+"  unRaR: "+dirList.get(i).getAbsolutePath());
                                // Reset per file, so the five-retry limit counts failures of the
                                // current part only.
                                upLoadCount=0;
                                // After a retry or `onDestroy` the loop runs on without uploading
                                // or waiting.
                                if (reAgain && gen == upgradeGen) {
                                    UpLoadToDvr(dirList.get(i), i);
                                    TAG.wait();
                                }
                            }
                        }
                        // Reached after the last upload, or after the thread is woken by
                        // `notifyAll`.
                        list.get(3).setNewStatus("2");
                        list.get(4).setNewStatus("1");
                        handler.sendMessage(handler.obtainMessage());
                        Log.i(TAG, "run:还得做计时器 上传完成 ==等待90秒检测WIFI是否升级成功");
                        // Stops later connect broadcasts from entering the upload branch.
                        isD=false;
                        // Only a live run starts the 180-second check for whether the recorder
                        // came back.
                        if(reAgain && gen == upgradeGen) {
                            KeepTime();
                         }
                      }
                   } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * 显示dialog
     *
     * @param layout
     * @param widthScale
     * @param heightScale
     */
    @Override
    protected View showDialong(int layout, float widthScale, float heightScale) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        View inflateDialong = LayoutInflater.from(getActivity()).inflate(layout, null);
        // A fresh dialog each time; the `alertDialog` field always points at the latest one, which
        // the button listeners dismiss.
        alertDialog = dialong.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // A transparent background lets the inflated layout supply its own look.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Set after `show()`, since an AlertDialog builds its own content when first shown and
        // would replace an earlier `setContentView`.
        window.setContentView(inflateDialong);

        WindowManager.LayoutParams lp = alertDialog.getWindow()
                .getAttributes();
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        int width = dm2.widthPixels;
        int height = dm2.heightPixels;
        // For example, a 1080 by 1920 screen with 0.7 and 0.25 gives a 756 by 480 dialog.
        float dWidth = width * widthScale;
        float DHeight = height * heightScale;
        lp.width = (int) dWidth;
        lp.height = (int) DHeight;
        alertDialog.getWindow().setAttributes(lp);
        return inflateDialong;
    }
    /**
     * Download phase: locks the UI into upgrade mode, then runs one worker thread through Wi-Fi
     * off, the firmware query and one download per link, waiting on `TAG` after each step.
     */
    private void UpdateNow() {
        if(customProgressBar.getmProgress()>=360){
            customProgressBar.setmProgress(0);
        }
        customProgressBar.setContinue(true);
        customProgressBar.setmProgress(0);
        tvUpdate.setEnabled(false);
        tvUpdate.setText(mContext.getString(R.string.in_the_upgrade));
        tvUpdateTip.setText(mContext.getString(R.string.do_not_exit_current_pager_updateing));
        tvUpdate.setBackgroundResource(R.drawable.update_firmware_nomar);
        // A hidden back icon is also what makes the static `onKeyDown` return false.
        llBack.setVisibility(View.GONE);
        list.get(0).setNewStatus("1");
        handler.sendMessage(handler.obtainMessage());
        // Stored before the thread starts, so this worker can notice a later retry.
        final int gen = upgradeGen;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Set before the first wait so that the receiver will accept exactly one
                    // upload start for this run.
                    reAgain=true;
                    isSC=true;
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + "/EvsanexDVR/Firmwareupdate/";
                    File file = new File(path);
                    Log.i(TAG, "run: " + file.exists());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // `DisconnDVRWifi` notifies from its own thread, which cannot take the lock
                    // until this `wait` gives it up, so the notify cannot arrive before the wait.
                    synchronized (TAG) {
                        //关闭wifi
                        DisconnDVRWifi();
                        TAG.wait();
                    }
                    // Skipped when a retry or `onDestroy` woke this thread; the 3 s pause comes
                    // before the firmware query.
                    if (reAgain && gen == upgradeGen) {
                        list.get(0).setNewStatus("2");
                        handler.sendMessage(handler.obtainMessage());
                        Thread.sleep(3000);
                        // `GetHttpInfo` returns at once; its callback notifies after setting
                        // `webLink`, or after finishing the page. Six straight failures only show
                        // a dialog, which leaves this thread waiting.
                        synchronized (TAG) {
                            downloadCount=0;
                            GetHttpInfo();
                            TAG.wait();
                        }
                    }
                    Log.i(TAG, "run: "+(webLink!=null&&webLink.size()>0));
                    // With no links, because there was no new firmware, an error, or an abandoned
                    // run, the worker ends here without the Wi-Fi prompt.
                    if (webLink!=null&&webLink.size()>0) {
                        synchronized (TAG) {
                            list.get(1).setNewStatus("1");
                            // Parts download strictly one after another; each `downLoad` call ends
                            // in a notify from its callback or from its helper thread when the
                            // file already exists.
                            for(int i = 0;i<webLink.size();i++){
                                downloadCount=0;
                                Log.i(TAG, "run: downLoad   " + reAgain);
                                if (reAgain && gen == upgradeGen) {
                                    // Only the first part resets the shown progress; later parts
                                    // leave the percent from the previous part in place.
                                    if(i==0) {
                                        list.get(1).setProgress("(0%)");
                                        handler.sendMessage(handler.obtainMessage());
                                    }
                                    downLoad(i, webLink.get(i), path);
                                    TAG.wait();
                                }
                            }
                         }
                        // Message 10000 makes `mHandler` show the dialog that sends the user to
                        // the Wi-Fi settings to join the recorder, which leads on to the receiver.
                        mHandler.sendEmptyMessage(10000);
                      }
                   } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * A field rather than a local, so the three enable attempts are shared by all calls of
     * `OpenWifiBtn`.
     */
    private int openWifiCount;
    private void OpenWifiBtn() {
        // Counts 1 to 3 each call `setWifiEnabled(true)` and wait 2 s; count 4 breaks out.
        while (!wifiManager.isWifiEnabled()){
            openWifiCount++;
            if(openWifiCount>3){
                break;
            }
            wifiManager.setWifiEnabled(true);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Still off after the attempts means the equipment-connection failure dialog; on success
        // it reconnects and wakes the waiting worker from a helper thread.
        if (!wifiManager.isWifiEnabled()){
            Message message = mHandler.obtainMessage();
            message.what=SHOW_DIALOG;
            message.arg1=2;
            mHandler.sendMessage(message);
        }else{
            wifiManager.reconnect();
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    synchronized (TAG) {
                            TAG.notify();
                        }
                    }
            }.start();
        }
    }
    /**
     * Asks the firmware service whether a newer build exists for the saved model and version, in
     * the app's language, and reports back by notifying `TAG`.
     */
    private void GetHttpInfo(){
        String current_type = SharedPreUtils.getStringData(mContext, "DEVICE_CURRENT_TYPE", "");
        String current_version = SharedPreUtils.getStringData(mContext, "DEVICE_CURRENT_VERSION", "");
        // A version containing a space is cut to its first ten characters, which assumes it is at
        // least that long, or `substring` throws.
        if(current_version.contains(" ")){
             current_version=current_version.substring(0,10);
            Log.i(TAG, "GetHttpInfo: "+current_version);
        }
        // A model name that contains a space is replaced by a fixed model name.
        if(current_type.contains(" ")){
             current_type= "MINI1";
        }
        String url = Http_URLs.GETFIRMWARE + "?apply=" + current_type + "&version=" + current_version + "&language=" + CheckLanguage.askLanguageCheck(mContext);
        Log.i("GetFirmwareHttp", "Getfirmware: " + url);
        httpUtils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("GetFirmwareHttp", "onSuccess: "+responseInfo.result);
                GetFirmwareBean bean = GsonUtil.getBean(responseInfo.result, GetFirmwareBean.class);
                Log.e("GetFirmwareHttp", "onSuccess: "+bean );
                // Error code 1001 is the new-firmware answer; its version is kept for
                // `GetDvrVersion` and its links drive the downloads.
                if(bean!=null&&bean.getErrCode()==1001) {//新固件
                    SharedPreUtils.saveStringData(mContext,"DEVICE_WEB_VERSION",bean.getVersion());
                    webLink = bean.getLink();
                    synchronized (TAG) {
                        TAG.notify();
                    }
                }else{
                    // Any other answer shows the server message, when there is one, then releases
                    // the worker and ends the page with `RESULT_FINISH`.
                    if(bean!=null) {
                        ToastUtil.showLong(mContext,bean.getMsg());
                    }
                    synchronized (TAG) {
                        TAG.notify();
                    }
                    //结束页面
                    Intent intent = new Intent();
                    //指定intent要启动的类
                    intent.setClass(getActivity(), RecorderSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", "");
                    intent.putExtras(bundle);
                    getActivity().setResult(RESULT_FINISH, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("GetFirmwareHttp", "onFailure: "+msg);
                // Shares `downloadCount` with `downLoad`; `UpdateNow` zeroes it first, so failures
                // 1 to 5 retry and the sixth shows the network dialog.
                downloadCount++;
                if(downloadCount>5){
                    Message message = mHandler.obtainMessage();
                    message.what=SHOW_DIALOG;
                    message.arg1=1;
                    mHandler.sendMessage(message);
                }else{
                    GetHttpInfo();
                }

            }
        });
    }
    /**
     * `isSC` allows a single upload start per run; `isD` shows that the user was sent to the Wi-Fi
     * settings and the receiver may act.
     */
    private boolean isSC = true;
    private boolean isD = false;
    /**
     * Post-upload watch on its own thread: row 4 shows the seconds elapsed, a reconnect attempt
     * begins at 150 s, and past 180 s the equipment failure dialog appears unless success or a
     * retry has already cleared `Timeing`.
     */
    private void KeepTime(){
        Timeing=true;
        times=0;
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    while (Timeing) {
                          // Written before the sleep, so the label lags the counter by one tick;
                          // the first refresh shows "(0s)".
                          list.get(4).setProgress("("+times+"s)");
                          Thread.sleep(1000);
                          handler.sendMessage(handler.obtainMessage());
                          times++;
                          // An equality test, so `TimeConnNewDvr` is started once per countdown.
                          if(times==150){
                              Log.i(TAG, "run: 连接WIFI去");
                              TimeConnNewDvr();
                          }
                          // True first when `times` reaches 181, after about 181 one-second ticks.
                          if(times>180){
                              Timeing=false;
                              Message message = mHandler.obtainMessage();
                              message.what=SHOW_DIALOG;
                              message.arg1=2;
                              mHandler.sendMessage(message);
                          }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Keeps trying to join the fixed network until `pwdSucess` is set or the timer stops; success
     * marks rows 4 and 5 done, which makes `handler` show the finished state.
     */
    private void TimeConnNewDvr() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    while (!pwdSucess && Timeing) {
                        localtion = (android.location.LocationManager) mContext.getSystemService(getActivity().LOCATION_SERVICE);
                        boolean isOPenGps = localtion.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        // With the GPS provider on, the loop goes through a scan in
                        // `UpdatedConnWifi` every 4 s; without it, it connects by name with the
                        // fixed password every 2 s.
                        if (isOPenGps) {
                            UpdatedConnWifi();
                            Thread.sleep(4000);
                        } else {
                            // The SSID and password are fixed literals shared with
                            // `UpdatedConnWifi`.
                            boolean IsToconn = wifIutils.connectWifiTest("Evsanex8888", "1234567890");
                            Log.i(TAG, "UpdatedConnWifi: " + IsToconn);
                            if (IsToconn) {
                                pwdSucess=true;
                                Timeing=false;
                                list.get(4).setNewStatus("2");
                                list.get(5).setNewStatus("2");
                                handler.sendMessage(handler.obtainMessage());
                            }
                            Thread.sleep(2000);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }
    /**
     * Turns Wi-Fi off when it is on, then wakes the worker waiting in `UpdateNow` from a separate
     * thread, which gets the lock only after that worker starts waiting.
     */
    private void DisconnDVRWifi() {
        if (wifiManager.isWifiEnabled()){
                wifiManager.setWifiEnabled(false);
        }
        // The notify is sent without waiting for the radio to reach the disabled state.
        new Thread(){
            @Override
            public void run() {
                super.run();
                synchronized (TAG) {
                    TAG.notify();
                }
            }
        }.start();

    }

    /**
     * Joins a saved network that is not the recorder: it scans, tries configs whose SSID shares no
     * four-character prefix with the saved recorder name, and calls itself again every 10 s until
     * one reports status 0, the CURRENT state.
     */
    private void connWifi(){
        //开始扫描附近wifi
        wifiManager.startScan();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        int status=-1;
        Log.i(TAG, "connWifi: "+scanResults.size());
        // Strongest first: levels of -40 and -70 compare as -70 - (-40) = -30, so -40 comes first.
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return rhs.level-lhs.level;
            }
        });
        // The saved name needs at least four characters for the `substring(0,4)` below.
        String wifiName = SharedPreUtils.getStringData(mContext, "CURRENT_CONNECTWIFI", "");
        int workId = SharedPreUtils.getIntData(mContext, "CURRENT_CONNECTWIFI_ID", -1);
        for (ScanResult scanResult : scanResults) {
            for (WifiConfiguration wifiConfiguration : configs) {
                // Skips any pair where either SSID contains the recorder prefix, and the
                // recorder's own saved network id.
                if(!(scanResult.SSID.contains(wifiName.substring(0,4)))&&!(wifiConfiguration.SSID.contains(wifiName.substring(0,4)))&&wifiConfiguration.networkId!=workId) {
                    Log.i(TAG, "connWifi: "+scanResult.SSID+"  "+wifiConfiguration.networkId);
                    boolean isOpenWifi = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                    Log.i(TAG, "connWifi: "+isOpenWifi);
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    status = list.get(wifiConfiguration.networkId).status;
                    // On CURRENT the waiting worker is notified; `break` leaves the inner loop and
                    // the check below leaves the outer one.
                    if(status==0){
                        synchronized (TAG) {
                            TAG.notify();
                            break;
                        }
                    }
                }
            }
            if(status==0){
                break;
            }
        }
        // No match yet: sleep 10 s on the calling thread and try again, so this does not return
        // until some network is current.
        if(status!=0){
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connWifi();
        }
    }
    /**
     * The single dialog shared by `showDialong` and the button listeners that dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Downloads part `i` from URL `path` into folder `downpath`, updating row 1 and notifying
     * `TAG` when done; a part already on disk is not fetched again.
     */
    private void downLoad(int i, String path, String downpath){
        // Index 0 gives fi.tar.001 and index 2 gives fi.tar.003; these names set the upload order
        // in `shangchuan`.
        final String s1 = downpath+"fi.tar.00"+(i+1);
        final File file1 = new File(s1);
        // An existing file is counted as downloaded; the notify comes from a thread that first
        // sleeps 1 s and then takes the lock after the worker waits.
        if(file1.exists()){
            Log.i(TAG, "downLoad: 666666666");
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "run: 99999 "+i);
                    // Integer shares: with 3 links, 100/3 = 33, so parts show 33%, 66% and 99%.
                    list.get(1).setProgress("("+(i+1)*(100/webLink.size())+"%)");
                    // The last part closes row 1 and starts row 2, since the recorder connection
                    // comes next.
                    if(i==webLink.size()-1){
                        list.get(1).setNewStatus("2");
                        list.get(2).setNewStatus("1");
                        isConn=true;
                    }
                    handler.sendMessage(handler.obtainMessage());
                    synchronized (TAG) {
                          TAG.notify();
                      }
                    if(i==webLink.size()-1){
                        Log.i(TAG, "run: 最后了上传包");
                    }
                }
            }.start();
        }else{
            Log.i(TAG, "downLoad: "+path+"   "+downpath+"  "+i);
            // Each part gets its own client, separate from the `httpUtils` used for the query and
            // uploads.
            final HttpUtils ht = new HttpUtils();
            ht.download(path,file1.getAbsolutePath(),new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    Log.i(TAG, "onSuccess: "+String.valueOf(responseInfo.result));
                    list.get(1).setProgress("("+(i+1)*(100/webLink.size())+"%)");
                    if(i==webLink.size()-1){
                        list.get(1).setNewStatus("2");
                        list.get(2).setNewStatus("1");
                        isConn=true;
                    }
                    handler.sendMessage(handler.obtainMessage());
                    synchronized (TAG) {
                          TAG.notify();
                      }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.i(TAG, "onFailure下载: " + msg);
                    downloadCount++;
                    // A failed part is deleted so that the retry will not treat a partial file as
                    // complete.
                    if(file1.exists()){
                        file1.delete();
                    }
                   // Retries the same part until `downloadCount` exceeds 5; then the network
                   // dialog shows and no notify is sent.
                   if(downloadCount>5){
                       Message message = mHandler.obtainMessage();
                       message.what=SHOW_DIALOG;
                       message.arg1=1;
                       mHandler.sendMessage(message);
                   }else{
                       downLoad(i,path,downpath);
                   }
                }
            });
        }
    }
    /**
     * Turns Wi-Fi back on and asks to join the saved recorder network by id, then wakes any
     * waiting worker; used by the failure dialog's cancel before the page closes.
     */
    private void connDvr() {
        wifiManager.setWifiEnabled(true);
        Log.i(TAG, "connDvr: ");
        int workId = SharedPreUtils.getIntData(mContext, "CURRENT_CONNECTWIFI_ID", -1);
        Log.i(TAG, "connDvr:workId "+workId);
        // The true argument asks the system to disable the other networks while it joins this one.
        boolean isOpenWifi = wifiManager.enableNetwork(workId, true);
        Log.i(TAG, "connDvr: "+isOpenWifi);
        new Thread(){
            @Override
            public void run() {
                super.run();
                synchronized (TAG) {
                    TAG.notify();
                }
            }
        }.start();
    }
    /**
     * Posts one part to the recorder as a multipart field named "file"; `count` is its index in
     * the sorted list, which `shangchuan` walks from last to first.
     */
    private void UpLoadToDvr(final File file, final int count) {
        RequestParams params = new RequestParams();
            params.addBodyParameter("file",file);
        httpUtils.send(HttpRequest.HttpMethod.POST, WiFiRequestURL.UPLOAD_TO_DVR, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Parts go from the highest index down, so `webLink.size() - count - 1` parts are
                // already done; with 3 parts, count 1 halfway through gives 33 + 16 = 49%.
                if (isUploading) {
                    Log.v("xxxxxf", "c:" + (current * (100 / webLink.size()) / total));
                    list.get(3).setProgress("("+((webLink.size() - count-1) * (100 / webLink.size()) + (current * (100 / webLink.size()) / total))+"%)");
                    handler.sendMessage(handler.obtainMessage());
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i(TAG, "onSuccess: " + result);
                // Completed total after this part: with 3 parts, count 1 gives (3 - 1) * 33 = 66%.
                list.get(3).setProgress("("+(webLink.size() - count) * (100 / webLink.size())+"%)");
                handler.sendMessage(handler.obtainMessage());
                synchronized (TAG) {
                    TAG.notify();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "onFailure上传: " + msg);
                // Retries the same file up to five times; `shangchuan` resets this counter for
                // each file. Past that the equipment dialog shows and the upload thread keeps
                // waiting.
                upLoadCount++;
                if(upLoadCount>5){
                    Message message = mHandler.obtainMessage();
                    message.what=SHOW_DIALOG;
                    message.arg1=2;
                    mHandler.sendMessage(message);
                }else{
                    UpLoadToDvr(file, count);
                }
            }
        });
    }

    /**
     * Scans, sorts by signal, and on the first network named with the fixed SSID disconnects and
     * connects to it; rows 4 and 5 are marked done only when the connect call reports success.
     */
    private void UpdatedConnWifi() {
        wifiManager.setWifiEnabled(true);
        wifiManager.startScan();
        wifiManager.getConfiguredNetworks();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        Log.i(TAG, "UpdatedConnWifi: " + scanResults.size());
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return rhs.level - lhs.level;
            }
        });
        for (ScanResult scanResult : scanResults) {
            // Only the first matching entry, the strongest, is tried, because of the `break`.
            if (scanResult.SSID.equals("Evsanex8888")) {
                wifiManager.disconnect();
                // Set before the connect result is known, so `TimeConnNewDvr` stops looping after
                // this attempt either way; on a failed connect, `KeepTime` runs on to its 180 s
                // failure dialog.
                pwdSucess = true;
                Log.i(TAG, "onClick:    " + scanResult.SSID);
                boolean IsToconn = wifIutils.connectWifiTest(scanResult.SSID, "1234567890");
                Log.i(TAG, "UpdatedConnWifi: " + IsToconn);
                if (IsToconn) {
                    Timeing = false;
                    list.get(4).setNewStatus("2");
                    list.get(5).setNewStatus("2");
                    handler.sendMessage(handler.obtainMessage());
                }
                break;
            }
        }
    }
    /**
     * Reads the recorder's menu, takes the text after the firmware-version key up to the line end,
     * and compares the second underscore-separated field of both versions as yyyyMMdd dates;
     * success when the saved web date is not later than the recorder's.
     */
    private void GetDvrVersion() {
        //1.获取机器的版本号
        RecorderAsyncTskUtils.GetRecorderValues(RecorderAsyncTskUtils.setUrl(WiFiRequestURL.CAMERA_MENU), new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
            @Override
            public void onAsyncTskUtilsCallback(String value) {
                if(value!=null){
                    Log.i("result", "GetMenuSettingsValues:" + value);
                    try {
                        // A reply without the key, or a version without an underscore, throws an
                        // index error that the outer catch swallows with no status change.
                        String[] split = value.split("Camera.Menu.FWversion=");
                        String[] split1 = split[1].split(System.getProperty("line.separator"));
                        String s = split1[0];
                        String string = SharedPreUtils.getStringData(mContext, "DEVICE_WEB_VERSION", "");
                        Log.i(TAG, "onAsyncTskUtilsCallback: "+s+"   "+string);
                        String[] web = string.split("_");
                        String[] re = s.split("_");
                        String web1 = web[1];
                        String re1 = re[1];
                        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        try{
                            Date date1 = sf.parse(web1);
                            Date date2 = sf.parse(re1);
                            // An equal date counts as success, so the recorder holding the same
                            // build as the server passes.
                            if(date1.getTime()<=date2.getTime()){
                                list.get(4).setNewStatus("2");
                                list.get(5).setNewStatus("2");
                                handler.sendMessage(handler.obtainMessage());
                            }else{
                                //显示升级失败对话框
                                Message message = mHandler.obtainMessage();
                                message.what=SHOW_DIALOG;
                                message.arg1=2;
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // A date that does not parse shows the equipment failure dialog.
                            try{
                                Message message = mHandler.obtainMessage();
                                message.what=SHOW_DIALOG;
                                message.arg1=2;
                                mHandler.sendMessage(message);
                                e.printStackTrace();
                            }catch (Exception e1){
                            }
                        }
                    } catch (Exception e) {
                    }
                }else{
                    // A null reply asks again after 1 s, on the main thread through `handler`,
                    // with no limit on attempts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GetDvrVersion();
                        }
                    },1000);
                }
            }
        });
    }
    /**
     * Dialog dispatcher on the main thread: SHOW_DIALOG opens the failure dialog with the reason
     * in `arg1`, and 10000 opens the prompt to switch Wi-Fi to the recorder.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case SHOW_DIALOG:
                    ShowSelectTimeDialog(msg.arg1);
                    break;
                case 10000:
                    View netWorkView = showDialong(R.layout.person_download_dialog, 0.7f, 0.25f);
                    if(netWorkView!=null) {
                        Button btn_jx = (Button) netWorkView.findViewById(R.id.btn_jx);
                        btn_jx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Setting `isD` before leaving for the settings screen is what
                                // lets the receiver start the upload when the recorder network
                                // connects.
                                isD=true;
                                alertDialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                default:
            }
            return false;
        }
    });
    /**
     * Static, and kept so that `onDestroy` can dismiss it and wake waiting workers.
     */
    public static Dialog failedDialog;
    /**
     * Shows the failure dialog with reason `i`: cancel leaves the page, and retry abandons the
     * current run and starts a fresh one.
     */
    private void ShowSelectTimeDialog(int i) {
        isConn=true;
        Log.i(TAG, "ShowSelectTimeDialog: ");
        String s="";
        failedDialog = new Dialog(mContext, R.style.NormalDialogStyle);
        View view = View.inflate(mContext, R.layout.update_firmware_failed_dialog_layout, null);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_to_upgrade = (TextView) view.findViewById(R.id.tv_to_upgrade);
        TextView tv_update_failed_reason = (TextView) view.findViewById(R.id.tv_update_failed_reason);
        // Any value other than 1 or 2 leaves the reason text empty.
        switch(i){
            case 1:
                s = mContext.getResources().getString(R.string.check_the_network);
                break;
            case 2:
                s = mContext.getResources().getString(R.string.check_equipment_connection);
                break;
            default:
        }
        tv_update_failed_reason.setText(s);
        failedDialog.setContentView(view);
        failedDialog.setCanceledOnTouchOutside(false);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Wi-Fi on, it rejoins the saved recorder network and finishes without a
                // result; with Wi-Fi off, it returns `RESULT_FINISH` like the other exits.
                if(wifiManager.isWifiEnabled()){
                    connDvr();
                    getActivity().finish();
                }else{
                    //结束页面
                    Intent intent = new Intent();
                    //指定intent要启动的类
                    intent.setClass(getActivity(), RecorderSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", "");
                    intent.putExtras(bundle);
                    getActivity().setResult(RESULT_FINISH, intent);
                    getActivity().finish();
                }
            }
        });
        tv_to_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing `reAgain` and bumping `upgradeGen` before `notifyAll` means every woken
                // worker sees a stale run and skips its remaining steps.
                reAgain=false;
                upgradeGen++;
                synchronized (TAG){
                    TAG.notifyAll();
                }
                // Stops the old timer and reconnect loops; `pwdSucess` is set false again just
                // before the restart so the new run's loop can work.
                Timeing=false;
                pwdSucess=true;
                failedDialog.dismiss();
                // Rows go back to "0" and the button text back to `upgrade_now`, so `performClick`
                // reaches `UpdateNow` rather than finishing the page.
                initData();
                handler.sendMessage(handler.obtainMessage());
                tvUpdate.setEnabled(true);
                tvUpdate.setText(mContext.getString(R.string.upgrade_now));
                pwdSucess=false;
                // The restart goes through the normal click path and takes a new `upgradeGen`
                // snapshot.
                tvUpdate.performClick();
            }
        });
        // A dialog shown on a finishing activity would fail to attach, so it is shown only while
        // the activity is live.
        if(!getActivity().isFinishing()){
            failedDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reAgain=false;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + "/EvsanexDVR/Firmwareupdate/";
        File file = new File(path);
        // Downloaded parts are deleted on every destroy, so a later upgrade fetches them again.
        if(file.exists()){
            File[] files = file.listFiles();
            for(File f:files){
                f.delete();
            }
        }
        Timeing = false;
        // Stops any `TimeConnNewDvr` loop still running.
        pwdSucess=true;
        // Workers parked on `TAG` are woken only when a failure dialog exists; with `reAgain`
        // false they skip their remaining steps.
        if(failedDialog!=null){
            synchronized (TAG){
                TAG.notifyAll();
            }
            failedDialog.dismiss();
            failedDialog=null;
        }
        // `llBack` is static, so it is cleared only when it still points into this fragment's own
        // layout.
        if(view!=null&&llBack==view.findViewById(R.id.titlebar_left_icon)){
            llBack=null;
        }
        // Pairs with the registration in `onCreate`; the receiver must not outlive the fragment.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

}
