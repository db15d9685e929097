/*
 * Sets up process-wide state at start-up and keeps it in public static fields that screens read
 * and write, such as image options, density, language, recorder addresses, screen flags and media
 * paths. onCreate builds the activity registry, applies the system language, publishes the
 * instance, configures the image loader, initialises AppException, loads refresh labels and
 * creates a firmware folder. Static helpers that read resources or the registry rely on onCreate
 * having run. checkWifiState decides whether the recorder is reachable, either over Wi-Fi by
 * gateway address or, with Wi-Fi off, by a stored MAC found in the ARP table.
 */
package com.evsanex.neekindvr.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.model.NewIpMac;
import com.evsanex.neekindvr.utils.AppException;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyApplication extends Application {
    public static final String TAG = "VLC/MyApplication";
    /**
     * Set in onCreate; until then getAppContext returns null and getAppResources returns null.
     */
    private static MyApplication instance;
    public static final String SLEEP_INTENT = "tw.com.a_i_t.IPCamViewer.vlc.SleepIntent";
    public static String SYSTEMLANGUAGE="zh";
    public static String userUID;


    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Registry of activities to close, keyed by the name passed to addDestoryActivity. It is
     * created in onCreate, and registrations made before that are dropped.
     */
    private static HashMap<String, Activity> destoryMap ;
    public static DisplayImageOptions options;
    /**
     * Display density factor of the app's resources, read at the very start of onCreate.
     */
    public static float mydm;



    public static String Format_1080_60fps="1920×1080/60fps";
    public static String Format_1080_30fps="1920×1080/30fps";
    public static String Format_720_60fps="1280×720/60fps";
    public static String Format_720_30fps="1280×720/30fps";
    public static String Format_1440_30fps="2560×1440/30fps";

    ///录制过程中 拍照显示的格式
    public static String cameraFormat_16M="4608×3456/16M";
    public static String cameraFormat_12M="4000×3000/12M";
    public static String cameraFormat_8M="3264×2448/8M";
    public static String cameraFormat_5M="2560×1920/5M";
    public static String cameraFormat_3M="2016×1512/3M";
    public static String cameraFormatmini_4M="2592x1520/4M";
    public static String cameraFormatmini_3M="2304x1296/3M";
    public static String cameraFormatmini_2M = "1920x1080/2M";


    public static String Format_720_25fps="1280×720/25fps";
    public static String Format_1080_25fps="1920×1080/25fps";
    public static String Format_1440_25fps="2560×1440/25fps";





    public static String DEVICE_TYPE = "X1";
    public static String VideoType = "video";
    public static String PicType = "pic";
    public static String uploadPicVideoResult = "";///上传图片 视频 结果
    public static List<FileNode> serverDownLoadingList = new LinkedList<FileNode>();
    public static boolean serverDownLoadingFlag = false;///下载状态记录

    public static int MainActivityBottonHeigh = 0;
    public static String HeadImageFromServerPath = "";///服务器返回头像路径
    public static String HeadImageName = "";///服务器返回裁剪的头像 即当前头像
    public static String BackcoverName = "";//发布文章 页面 头部 封面, 及 保存的文章封面名称 appimage
    public static String UID = "";
    ///机器静态IP地址

    // The recorder's address; the system property dvr.recorder points it elsewhere.
    public static String DvrWifiGateway = System.getProperty("dvr.recorder", "192.72.1.1");
    /**
     * Keeps the starting recorder address. checkWifiState may overwrite DvrWifiGateway with a
     * hotspot client's address, and later compares the Wi-Fi gateway against this copy and
     * restores it on a match.
     */
    public static String DvrWifiGateway_copy = DvrWifiGateway;

    public static boolean WifiHotspotOpenFlag = false;
    public static boolean DvrHaveConnectToWifiHotspot = false;///dvr是否连接上了wifi热点
    public static String MACHINE_STATIC_IP = "192.168.43.138";
    public static String uploadImageToServerFlage = "";
    public static int PhotoTabkeyNow = 0;
    public static boolean IntoPhotoTabkeyFlag = false;////进入photo 第几个table 有时候要用

    public static String ServerPath = "http://account.example/avatar/";
    public static String FTPcloudServerIP = "203.0.113.10";
    public static int FTPcloudServerPort = 21;
    public static String FTPcloudServerUserName = "YOUR_FTP_USER";
    public static String FTPcloudServerUserPassword = "YOUR_FTP_PASSWORD";
    public static String FTPcloudServerUserNameHead = "YOUR_FTP_HEAD_USER";
    public static String FTPcloudServerUserPasswordHead = "YOUR_FTP_HEAD_PASSWORD";
    public static String seletePicViewURL = "";


    public static boolean photoSeleteFlag = false;///wifi显示 界面下载 图片的时候 不能选择图 异常退出flag
    ///等待连接wifi热点的次数
    public static int waitTimeCount = 3;
    public static boolean WifiConnected = false;
    public static int workingPageNumNow = 0;

    public static boolean VideoFragmentOpenFlag = false;
    public static boolean PictureFragmentOpenFlag = false;
    public static boolean CaptureFragmentOpenFlag = false;
    public static boolean ShortFilmFragmentOpenFlag = false;

    ///当前 界面的屏幕尺寸
    public static int DisplayWidth = 0;
    public static int DisplayHeight = 0;
    public static int discoverPageNow = 0;


    public static String AirLevelNow = "";

    public static boolean UsingHomeWifiFlag = false;///默认是关闭的

    public static boolean downloadDataFlag = false;///下载好维修数据 给主界面更新使用

    public static String DvrPicDir = "EvsanexDVR";

    public static String postDetail_id_Global = "";///文章详情里面的值 传递给 举报按钮的intent



    ///选择一张图片的路径 跳转 到编辑预览
    public static String seletePicUrl = "";

    public static String seletePicUrl_SaveTemp = "";///选择的图片路径 暂时保存 等用户 确认后 再替换原图片

    ///分享标识
    public static boolean EvsanexShareFlag = false;

    ///视频合成
    public static String FilePathForVideoShare = "";///合成之后的 视频路径
    public static String outputVideoNameInLocal = "";
    public static String outputVideoNameInLocalSilent = "";

    public static int VideoFrameTotalcount = 0;///视频每秒钟拿出多少帧图放到scrollview里面 总共
    public static List<String> scrollViewDataGlobal = new ArrayList<String>();///和个数对应的path值


    public static String videoCoverHaveSelect = "";///拿到选择后视频封面的图片地址


    public static String MusicPlayingName = "";
    public static String MusicPlayingName_true = "null";
    ///手动合成名字
    public static String VideoAndMusicSynthesisName = "VideoAndMusicSynthesis.MP4";
    ///检查是否是静音视频
    public static boolean VideoSilentFlag = false;////判断是否是 静音操作
    public static String VideoSilentName = "VideoSilent.MP4";///静音处理后的视频 路径
    public static String videoWidthHeight = "";
    public static String videoPlayTime = "00:20";

    public static RequestParams params = null;
    public static File zipfile = null;

    public static boolean isuploading = false;
    ////最终发布的图片文件id
    public static List<GridviewItem> hasHeaderIdList = new ArrayList<GridviewItem>();


    ////////////////切换UI状态///////////////
    public static String NORMAL = "normal";////普通状态
    public static String EVENT = "event";///事件状态 带 L 和 + 号的
    public static String SHORT = "short";////10秒钟短片 状态

    ///dvr wifi热点 扫描IP地址 和 mac地址
    public static ArrayList<NewIpMac> DvrHotspot_Ip_Mac = null;
    ///新开Wifi,如果ip有改变要更新
    public static boolean WifiConnectToDvr = false;
    /**
     * This flag, WifiConnectToDvr above and WifiNetworkIsOk below are cleared at the start of each
     * checkWifiState call, which then sets at most one of them.
     */
    public static boolean WifiHotspotConnectToDvr = false;
    public static boolean WifiNetworkIsOk = false;


    public static String cutTime;
    public static String totalTime;

    public static int startTime;
    public static int endTime;

    /**
     * checkWifiState uses this activity as the Context for the network check and for reading the
     * stored recorder MAC.
     */
    public static Activity recorderActivityGlobal;

    public static String downloadType;


    @Override
    public void onCreate() {
        // Created once, before super.onCreate, so activities can register as soon as they start.
        if (destoryMap == null) {
            destoryMap = new HashMap<String, Activity>();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mydm=dm.density;
        super.onCreate();

        // Runs before instance is set; it only uses this object's own resources.
        checkLauguage();

        // From here on getAppContext and getAppResources return this application.
        instance = this;

        // The emitter body sets up the image loader and the shared display options, but it never
        // emits or completes, so the consumer below has nothing to receive.
        final Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                initImageLoader(getApplicationContext());
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_progress_bar) // 设置图片下载期间显示的图片
                        // 设置图片Uri为空或是错误的时候显示的图片
                        .showStubImage(R.mipmap.mine_nologin_icon)
                        .showImageForEmptyUri(R.mipmap.mine_nologin_icon)
                        // 设置图片加载或解码过程中发生错误显示的图片
                        .showImageOnFail(R.mipmap.mine_nologin_icon)
                        // 设置下载的图片是否缓存在内存中
                        .cacheInMemory(true)
                        // 设置下载的图片是否缓存在SD卡中
                        .cacheOnDisk(true)
                        .build(); // 构建完成
            }
        });
        // subscribe triggers the body above. With no subscribeOn, that body runs on the
        // subscribing thread, which is the main thread inside onCreate, so the loader is
        // configured before onCreate continues; observeOn only moves the delivery of items.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        });
        AppException.getInstance().init(this);


        // Loads the pull-to-refresh labels from string resources in the language that
        // checkLauguage set above, so this call has to come after it.
        refreshLayout();

        // Firmware update folder on external storage; mkdirs also creates any missing parent
        // folders.
        String FotaPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/EvsanexDVR/Firmwareupdate/";

        File FotaDir = new File(FotaPath);

        if(!FotaDir.exists()){
            FotaDir.mkdirs();
        }

    }

    ////适配国际化
    private void checkLauguage()
    {
        Locale locale;
        // Reads the first configured locale on Android N and later, and the older single locale
        // field otherwise.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            locale=getResources().getConfiguration().getLocales().get(0);
        }else{
            locale=getResources().getConfiguration().locale;
        }
        // Any language code that does not contain "zh" switches the app resources to English and
        // sets SYSTEMLANGUAGE to "en", so "fr" becomes English. "zh" leaves the resources
        // unchanged and keeps SYSTEMLANGUAGE at its default "zh".
        if(!locale.getLanguage().contains("zh"))
        {
            SYSTEMLANGUAGE="en";
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, dm);
        }
        Log.i("myapplication", Locale.getDefault().getLanguage());
    }
    /**
     * 检查应用的sdcard文件夹下的文件 是否 第一次使用程序
     */
    private void checkSdcardFile() {
        File cacheDir = getCacheDir();
        // A marker file in the private cache; its absence is taken as a first run and wipes the
        // EvsanexDVR folder on external storage.
        File cachefile = new File(cacheDir.getAbsolutePath() + File.separator + "isfirst.txt");

        if (!cachefile.exists()) {
            try {
                // If createNewFile fails, the stack trace is printed and the folder is still
                // wiped. No marker is written in that case, so the next call wipes it again.
                cachefile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("myapplication","删除文件夹");
            ViewerUtils.delDirFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR"));
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance == null ? null : instance.getResources();
    }

    /**
     * Configures the global ImageLoader singleton. Bitmaps for memory are decoded at most 480×800,
     * and only one size per image URI is kept in memory. The memory cache holds 2 × 1024 × 1024 =
     * 2,097,152 bytes and drops the least frequently used images first. Three workers run at
     * NORM_PRIORITY − 2 = 3, and the newest requests are served first. Downloads use a 5 × 1000 =
     * 5000 ms connect timeout and a 30 × 1000 = 30000 ms read timeout.
     */
    public static void initImageLoader(Context context) {
        // The disk cache lives under EvsanexDVR/Cache and has no size limit.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "EvsanexDVR/Cache");// 获取到缓存的目录地址
        // 创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 800).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()

                .diskCache(new UnlimitedDiskCache(cacheDir))
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))//内存缓存
                .tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片下载和显示的工作队列排序FIFO先进先出、LIFO后进先出

                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // 设置图片下载超时时间
                        .writeDebugLogs() // Remove for release app
                .build();// 开始构建

        // 全局初始化此配置
        ImageLoader.getInstance().init(config);
    }
    /**
     * Lists the devices in the kernel ARP table. /proc/net/arp has a header row and then one row
     * per neighbour, with the columns IP address, HW type, Flags, HW address, Mask and Device. Any
     * read error is printed, and the entries collected so far are returned, so the list can be
     * empty but is never null.
     */
    public static ArrayList<NewIpMac> getConnectedIP() {

        ArrayList<NewIpMac> connectedIP = new ArrayList<NewIpMac>();
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Columns are separated by runs of spaces, so index 0 is the IP and index 3 is the
                // MAC. For a row "A 0x1 0x2 M * wlan0", the entry gets ip A and mac M.
                String[] splitted = line.split(" +");
                // Rows with fewer than four columns are skipped, and the header row is dropped
                // because its first word contains "IP".
                if ((splitted != null) && (splitted.length >= 4)&&(!splitted[0].contains("IP"))) {
                    NewIpMac mNewIpMac = new NewIpMac();
                    mNewIpMac.setIp(splitted[0]);
                    mNewIpMac.setMac(splitted[3]);
                    connectedIP.add(mNewIpMac);
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectedIP;
    }
    //////////////////检测wifi后缀变化 有两个wifi  gateway后面 是否有变化
    public static boolean checkWifiState() {

        // Clears the three connection flags so that each call reports only the current state.
        WifiConnectToDvr = false;
        WifiHotspotConnectToDvr = false;
        WifiNetworkIsOk = false;
        boolean returnResult = false;
        WifiManager wifiManager=(WifiManager)MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi on, the recorder is identified by the DHCP gateway address. With Wi-Fi off,
        // it is looked up in the ARP table by its stored MAC.
        if(wifiManager.isWifiEnabled()){
            ///手机开启wifi
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // DhcpInfo.gateway is an int; formatIpAddress turns it into dotted text that can be
            // compared with the stored address string.
            String gateway = Formatter.formatIpAddress(dhcpInfo.gateway);

            // A match restores DvrWifiGateway from the copy, which undoes any address an earlier
            // hotspot lookup wrote into it.
            if(gateway.equals(DvrWifiGateway_copy)){
                DvrWifiGateway = DvrWifiGateway_copy;
                returnResult = true;
                WifiConnectToDvr = true;
            }else{
                // A different network that NetworkUtil reports as usable sets WifiNetworkIsOk. The
                // result stays false either way.
                if (NetworkUtil.isNetworkAvailable(recorderActivityGlobal)){
                    returnResult = false;
                    WifiNetworkIsOk = true;///连接的是其他的wifi 可以上网
                }

            }
        }else{
            ///扫描 热点的mac地址 看看是否有

            String DvrWifiHotMac = SharedPreUtils.getStringData(recorderActivityGlobal,"DvrWifiHotMac","");
            // The stored recorder MAC defaults to an empty string. DvrHotspot_Ip_Mac is replaced
            // with a fresh ARP scan on every pass through this branch.
            DvrHotspot_Ip_Mac = getConnectedIP();
            int indexSize = 0;
            if(DvrHotspot_Ip_Mac.size()>0){
                // An empty stored MAC skips the search, so no hotspot match is possible.
                if(!DvrWifiHotMac.equals("")){
                    indexSize = DvrHotspot_Ip_Mac.size();
                    // The loop does not stop at a match, so if several rows carry the stored MAC,
                    // the last one's IP becomes DvrWifiGateway.
                    for(int index = 0;index<indexSize;index++){
                        if(DvrHotspot_Ip_Mac.get(index).getMac().equals(DvrWifiHotMac)){
                            DvrWifiGateway = DvrHotspot_Ip_Mac.get(index).getIp();
                            ///表名连接到了 热点
                            returnResult = true;
                            WifiHotspotConnectToDvr = true;
                        }
                    }
                }

            }
        }

        // True only when the recorder was found, either as the Wi-Fi gateway or among the ARP
        // entries.
        return returnResult;
    }

    /**
     * When the system configuration changes, the app switches its resources to Chinese or English
     * and reloads the refresh labels in that language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("xxxxxxf", "jinlai");
        toLocalLanguage();
        refreshLayout();
    }


    /**
     * Unlike checkLauguage, this switches both ways. A language code ending in "zh" selects
     * simplified Chinese and anything else selects English. It updates Locale.setDefault as well
     * as SYSTEMLANGUAGE and the resource configuration.
     */
    public void toLocalLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        Locale locale1;
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            locale1=getResources().getConfiguration().getLocales().get(0);
        }else{
            locale1=getResources().getConfiguration().locale;
        }
        String language = locale1.getLanguage();
        Log.v("xxxxxf","language:"+language);
        if (language.endsWith("zh")) {
            //切换为中文
            SYSTEMLANGUAGE="zh";
            Locale locale2 = new Locale("zh");
            Locale.setDefault(locale2);
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            getResources().updateConfiguration(config, dm);
        } else {
            //切换为英文
            SYSTEMLANGUAGE="en";
            Locale locale2 = new Locale("en");
            Locale.setDefault(locale2);
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, dm);
        }
    }

    /**
     * Applies a language choice to the application resources. 0 follows the system's first locale
     * (Chinese if its language is "zh", English otherwise), 1 forces Chinese, and 2 forces
     * English. -1 or any other value changes nothing. Every path returns true. It reads resources
     * through getAppContext, so onCreate must have run.
     */
    public static boolean updateLocale2(int languageType) {
        Locale locale = null;
        switch (languageType) {
            case -1:
                return true;
            case 0:
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
                    if(LocaleList.getDefault().get(0).getLanguage().equals("zh")){
                        locale=Locale.CHINESE;
                    }else{
                        locale=Locale.ENGLISH;
                    }
                }else{
                    if (Locale.getDefault().getLanguage().equals("zh")) {
                        locale = Locale.CHINESE;
                    } else {
                        locale = Locale.ENGLISH;
                    }
                }
                break;
            case 1:
                locale = Locale.CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            default:
                return true;
        }
        // The configuration object is changed in place and pushed back with updateConfiguration.
        // On N and later, its locale list is replaced with the single chosen locale.
        Configuration configuration = getAppContext().getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
            getAppContext().getResources().updateConfiguration(configuration, getAppContext().getResources().getDisplayMetrics());
        } else {
            DisplayMetrics displayMetrics = getAppContext().getResources().getDisplayMetrics();
            configuration.setLocale(locale);
            getAppContext().getResources().updateConfiguration(configuration, displayMetrics);
        }
        return true;
    }

    /**
     * 添加销毁的Activity
     *
     * @param activityName 在需要销毁的Activity的onCreate中添加，
     */
    public static void addDestoryActivity(Activity activity, String activityName) {
        // Registering under an existing name replaces the earlier activity. Calls made before
        // onCreate are ignored because the map is still null.
        if(destoryMap!=null){
            destoryMap.put(activityName, activity);
        }
    }

    /**
     * 销毁所有已添加的Activity
     */
    public static void finishActivity() {
        // Iterates over a copy so that entries can be removed from destoryMap without disturbing
        // the loop. Each registered activity is finished and unregistered, and an empty map does
        // nothing.
        HashMap<String, Activity> activitieList = new HashMap<String, Activity>();
        activitieList.putAll(destoryMap);
        Set<String> keySet = activitieList.keySet();
        if(keySet.size()>0){
            for (String key : keySet) {
                activitieList.get(key).finish();
                destoryMap.remove(key);
            }
        }
    }

    public static void destoryActivity(String activityName) {

        // Finishes the activity registered under activityName, if there is one. Unlike in
        // finishActivity, its entry stays in the map.
        Set<String> keySet = destoryMap.keySet();
        if(keySet.size()>0){
            for (String key : keySet) {
                if (activityName.equals(key)) {
                    destoryMap.get(key).finish();
                }
            }
        }

    }

    /**
     * Copies localised strings into the refresh library's static header and footer label fields,
     * so the labels follow the language last applied to the resources.
     */
    private void refreshLayout() {
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.str_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.str_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.str_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.str_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.str_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.str_header_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.str_header_update);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.str_header_update);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.str_header_secondary);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.str_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.str_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.str_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.str_footer_refreshing);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.str_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.str_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.str_footer_nothing);
    }
}
