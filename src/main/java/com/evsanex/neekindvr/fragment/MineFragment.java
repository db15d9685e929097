/*
 * Shows the signed-in user's profile page: name, signature, avatar, cover image and the counts for
 * points, favorites, shares and messages, plus links to settings-style screens. onCreateView reads
 * the login flag from shared preferences, may start the unread system-message request, binds the
 * widgets and shows bitmaps cached in static fields. onResume posts a runnable that polls for a
 * network once a second; when one appears it calls getUserInfo, which fills the counters and then
 * calls LoadUserInfo to load the avatar and cover. Changing the cover runs initBackCoverTakePic,
 * then camera or gallery, then crop, and onActivityResult decodes the cropped file and uploads it
 * through updataHeadImage, which fetches the user info again. The static login flag, signature and
 * bitmaps are shared by every instance, and MyApplication.recorderActivityGlobal, set in
 * GetActivityInMain, is used as the context almost everywhere.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.LinkWebsiteActivity;
import com.evsanex.neekindvr.activity.LoginActivity;
import com.evsanex.neekindvr.activity.SettingActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.model.LoginBean;
import com.evsanex.neekindvr.model.SystemMsgListBean;
import com.evsanex.neekindvr.model.UserInfoBean;
import com.evsanex.neekindvr.model.UserInfoListBean;
import com.evsanex.neekindvr.utils.BitmapUtil;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.ActionSheetDialog;
import com.evsanex.neekindvr.weight.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * @Description: 我的Fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView and openTestServer find their children through it, so
     * both must run after inflation in onCreateView.
     */
    private View view;
    /**
     * Request codes that onActivityResult switches on; the login screen uses 111 and
     * SettingActivity screens use 89.
     */
    private final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final static int PHOTO_REQUEST_CUT = 3;// 结果

    private static String TAG = "xxxxxf";
    private RelativeLayout relative_head;
    private CircleImageView HeadImage_avator;
    private TextView relative_personal;
    private TextView relative_help;
    private TextView relative_facebook;
    private TextView relative_about;
    private TextView mine_setting;
    private TextView TV_At_Home_btn;
    /**
     * Static, so the last signature survives a new fragment instance; LoadUserInfo writes it and
     * LoadImageInfo reloads it from preferences.
     */
    private static String UserSignature = "";
    /**
     * Shared login singleton; LoadUserInfo copies the saved session values into it and camera()
     * reads its uid for the photo file name.
     */
    LoginBean mLoginBeanInstance = LoginBean.getInstance();
    /**
     * Set only by initBackCoverTakePic; camera() creates its file in this directory, so
     * initBackCoverTakePic must run before the action sheet is shown.
     */
    private File pictureFileDir;
    private FrameLayout FL_me_BackCover;
    private ImageView IV_BackCover;
    private TextView tvChangeBg;
    /**
     * Path of the crop output, set in crop() and read back when the PHOTO_REQUEST_CUT result
     * arrives.
     */
    private String imagePath;

    /**
     * Filled from the "uid" preference in initBackCoverTakePic and used as the prefix in the
     * static getCoverPhotoFileName.
     */
    private static String userUID = null;
    private File picFile;
    private RelativeLayout RL_backCover_Height;
    private TextView item_head_user_sgin;
    /**
     * Output Uri handed to the camera app; the camera writes the photo there, so the
     * PHOTO_REQUEST_CAMERA result crops this Uri instead of reading the returned intent.
     */
    private Uri pictureUri;
    private Context mContext;
    private TextView tv_name;



    private RelativeLayout relative_integral;//积分
    private TextView mine_integral_num;
    private RelativeLayout relative_collect;//收藏
    private TextView mine_collect_num;
    private RelativeLayout relative_share;//分享
    private TextView mine_share_num;
    private TextView mine_message_num;
    private RelativeLayout relative_message;//消息


    private OkHttpClient mClient;

    private Handler handler;


    /**
     * New timestamped name for each tap on the change-cover label; crop() appends ".JPEG", giving
     * names like uid_yyyyMMdd_HHmmss.jpg.JPEG.
     */
    private String uploadCoverFileName;

    /**
     * Full path of the cover file inside pictureFileDir; setPicToView saves a bitmap here before
     * uploading.
     */
    private String uploadFile;


    //登陆成功标志
    static   String LoginSuccessState   = "";
    /**
     * Static caches of the last loaded avatar and cover, so LoadImageInfo can show them on a
     * recreated view before any network reply.
     */
    private static Bitmap AvatarBitmap = null;
    private static Bitmap CoverBitmap  = null;
    /**
     * Parsed getUserInfo reply and its first record; LoadUserInfo reads the record without a null
     * check, so it is only called after getUserInfo has assigned it.
     */
    UserInfoBean UserInfoBeanGlobal = null;
    UserInfoListBean UserInfoListBeanGlobal = null;
    /**
     * Becomes true once the no-network toast has been shown, so the polling loop shows it once per
     * outage instead of every second; reset to false when the network returns.
     */
    private static boolean IsNetworkOk   = false;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * runnable runs there and may update views.
     */
    Handler openWifiHandler = new Handler();
    /**
     * Polling loop posted by onResume and removed in onStop: while offline it posts itself again
     * every 1000 ms, and once online it fetches the user info one time and stops.
     */
    Runnable openWifiRun = new Runnable() {
        @Override
        public void run() {
            // Delay_1sec takes milliseconds, so each round first sleeps 100 ms on the handler's
            // thread.
            Delay_1sec(100);
            if(!NetworkUtil.isNetworkAvailable(MyApplication.recorderActivityGlobal)){
                if (IsNetworkOk == false)
                {
                    IsNetworkOk = true;
                    ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_no_networks));
                }
                // Schedules the next check; the loop keeps running until a network is found or
                // onStop removes it.
                openWifiHandler.postDelayed(this, 1000);
            }else{
                Log.i(TAG, "run:更新界面数据   ");
                IsNetworkOk = false;
                getUserInfo();
                // Drops any other pending post of this runnable, so one return of the network
                // leads to one fetch.
                openWifiHandler.removeCallbacks(this);

            }

        }
    };


    /**
     * Last parsed system-message list reply, written in getSystemUnreadMsg's success callback.
     */
    private SystemMsgListBean mBean;
    private LinearLayout.LayoutParams mLayoutParams = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for language checks, status-bar height, the content resolver and string lookups.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Only the value "1" counts as logged in; the default "" and any other value are treated
        // as logged out.
        LoginSuccessState = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "LoginSuccess", "");
        if(LoginSuccessState.equals("1")){
            // Stores the unread count in preferences asynchronously; getUserInfo later reads it to
            // build the message badge.
            getSystemUnreadMsg(); //新增系统消息数量
        }
        // Must run before initView, which reads strings through
        // MyApplication.recorderActivityGlobal.
        GetActivityInMain();
        initView();
        // Runs after initView because it writes into the signature, avatar and cover views that
        // initView binds.
        LoadImageInfo();

        openTestServer();

        return view;
    }

    /**
     * Looks up the TV_open_OSS_server view and gives it a click listener whose body is empty, so a
     * tap does nothing.
     */
    private void openTestServer() {
        TextView TV_open_OSS_server = (TextView) view.findViewById(R.id.TV_open_OSS_server);

        TV_open_OSS_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Fills the header from the fetched record: copies the saved session fields into the login
     * singleton, takes the avatar file name, shows and saves the name and signature, then loads
     * the avatar and cover through the image loader. Does nothing while logged out.
     */
    public void LoadUserInfo() {
        if(LoginSuccessState.equals("1")){
            mLoginBeanInstance.setMsg(SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "msg", ""));
            mLoginBeanInstance.setCookie(SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "cookie", ""));
            mLoginBeanInstance.setUid(SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "uid", ""));
            mLoginBeanInstance.setErrCode(SharedPreUtils.getIntData(MyApplication.recorderActivityGlobal, "errCode", 0));
            // Keeps the text after the last '/', so "a/b/pic.png" gives "pic.png"; with no '/'
            // lastIndexOf returns -1 and the whole string is kept.
            String mfileName = UserInfoListBeanGlobal.getAvatar().substring(UserInfoListBeanGlobal.getAvatar().lastIndexOf("/") + 1);
            MyApplication.HeadImageName = mfileName;
            // Full avatar location built from MyApplication.ServerPath plus the file name just
            // taken.
            MyApplication.HeadImageFromServerPath = MyApplication.ServerPath + MyApplication.HeadImageName;

            try {
                UserSignature = UserInfoListBeanGlobal.getSignature();
                item_head_user_sgin.setText(UserSignature);
                tv_name.setText(UserInfoListBeanGlobal.getName());

                //保存数据到本地
                SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "UserSignature", UserSignature);
                // Saved so onResume and LoadImageInfo can show the name and signature without a
                // network round trip.
                SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "UserName", UserInfoListBeanGlobal.getName());

                // Asynchronous load; when it completes the bitmap is shown and also kept in
                // AvatarBitmap for later views.
                MyApplication.imageLoader.loadImage(UserInfoListBeanGlobal.getAvatar(), new ImageLoadingListener() {
                    @Override
                    public void  onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.i(TAG, "onLoadingComplete: " + imageUri);
                        HeadImage_avator.setImageBitmap(loadedImage);
                        AvatarBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });


                //封面图片拉取
                MyApplication.imageLoader.loadImage(UserInfoListBeanGlobal.getCover(), new ImageLoadingListener() {
                    @Override
                    public void  onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        IV_BackCover.setImageBitmap(loadedImage);
                        CoverBitmap  = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            } catch (Exception e) {
                // Any exception in the block is logged and the remaining steps are skipped, so a
                // failure before the image requests leaves the previous images in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the header from local state only, the saved signature and the static bitmaps, with
     * no network; when logged out, or when a cache is null, the views are left as they are.
     */
    public void LoadImageInfo() {

        if(LoginSuccessState.equals("1")) {
            try {
                UserSignature = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "UserSignature", "");
                item_head_user_sgin.setText(UserSignature);

                if (AvatarBitmap != null) {
                    HeadImage_avator.setImageBitmap(AvatarBitmap);
                }
                if (CoverBitmap != null) {
                    IV_BackCover.setImageBitmap(CoverBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps for the given number of milliseconds, not a fixed second; an interruption is logged
     * and the method returns early.
     */
    private static void Delay_1sec(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the host activity as the app-wide context; before the fragment is attached
     * getActivity() is null and the old value is kept.
     */
    private void GetActivityInMain(){
        Activity mActivity = MineFragment.this.getActivity();
        if ( mActivity != null){
            MyApplication.recorderActivityGlobal=mActivity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 获取用户个人信息
     */

    private void getUserInfo() {
        // Posts the session cookie as "key", the app name and the language code; on errCode 1001
        // with at least one record it keeps the first record, saves the raw reply under
        // "userinfo", fills the counters and badge and calls LoadUserInfo. With no network it only
        // shows a toast.
        String cookie = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "cookie", "");
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {

            ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_no_networks));

        } else {
            final  HttpUtils mHttpUtils = new HttpUtils();
            // An expiry of 0 stops xUtils from answering from its HTTP cache, so each call reaches
            // the server.
            mHttpUtils.configCurrentHttpCacheExpiry(0);
            RequestParams params = new RequestParams();
            Log.e(TAG, "-cookie获取用户信息");
            params.addBodyParameter("key", cookie);
            params.addBodyParameter("appName", "DVR");
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.GETUSERINFO, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String response = responseInfo.result ;
                    if (response != null && !"".equals(response)) {
                        Log.e(TAG + "-response获取用户信息" , response);
                        UserInfoBeanGlobal = GsonUtil.getBean(response, UserInfoBean.class);
                        // 1001 is the success code; 40019 and other codes change nothing on
                        // screen.
                        if (UserInfoBeanGlobal.getErrCode() == 1001) {
                            List<UserInfoListBean> listBeans = UserInfoBeanGlobal.getRecords();
                            // An empty record list leaves whatever was shown before.
                            if (!listBeans.isEmpty()) {
                                UserInfoListBeanGlobal = listBeans.get(0);
                                SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal,"userinfo",response);
                                mine_integral_num.setText(UserInfoListBeanGlobal.getKcoin());
                                mine_collect_num.setText(UserInfoListBeanGlobal.getFavorite());
                                mine_share_num.setText(UserInfoListBeanGlobal.getShare());
                                
                                String systemMsg = SharedPreUtils.getStringData(getContext(), "unread", "");
                                String personMsg = UserInfoListBeanGlobal.getSysteminfor();

                                // Missing counts become "0" so the sum still parses: stored unread
                                // "3" and Systeminfor "" give 3 + 0, and the badge shows "3".
                                if(systemMsg.equals("")){
                                    systemMsg = "0";
                                }

                                if(personMsg.equals("")){
                                    personMsg = "0";
                                }

                                int y = Integer.parseInt(personMsg);
                                int x = Integer.parseInt(systemMsg);
                                mine_message_num.setText(""+(x+y));
                                // Called only after UserInfoListBeanGlobal has been assigned
                                // above, since LoadUserInfo reads it directly.
                                LoadUserInfo();

                            }
                        } else if(UserInfoBeanGlobal.getErrCode() == 40019) {

                        }
                    }
                }


                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, "onFailure: " + msg);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the network poll each time the page comes to the front; onStop removes it again.
        openWifiHandler.post(openWifiRun);
        // Read again because login may have finished in another activity while this one was
        // paused.
        LoginSuccessState = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "LoginSuccess", "");
        if (LoginSuccessState.equals("1")) {
            String userName = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "UserName", "");
            // UserName is saved by LoadUserInfo; when it is empty the generic logged-in label is
            // shown.
            if(!userName.equals("")){
                tv_name.setText(userName);
            }else{
                tv_name.setText(getResources().getString(R.string.label_login_OK));
            }
        } else {
            // Logged out: the header is cleared and every counter is reset to "0".
            tv_name.setText(getResources().getString(R.string.label_onclick_login));
            item_head_user_sgin.setText("");
            mine_integral_num.setText("0");
            mine_collect_num.setText("0");
            mine_share_num.setText("0");
            mine_message_num.setText("0");

            try {
                // An empty URI stops the avatar view from keeping the previous user's image; what
                // is drawn instead depends on MyApplication.options.
                MyApplication.imageLoader.displayImage("", HeadImage_avator, MyApplication.options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares a cover change: makes the cover folder on external storage, reads the uid, builds a
     * new timestamped name and the full uploadFile path. camera() and crop() depend on the fields
     * set here.
     */
    private void initBackCoverTakePic() {
        pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/EvsanexDVR/cover");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }

        userUID = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "uid", "");
        if (userUID == null) {
            userUID = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "uid", "");
        }
                // Names have one-second precision, so two taps within the same second give the
                // same name.
                uploadCoverFileName = getCoverPhotoFileName();
        uploadFile = pictureFileDir.getAbsolutePath() + "/" + uploadCoverFileName;
    }

    /**
     * Sets the cover container to 45 percent of the screen height, for example 1920 px becomes
     * 1920*45/100 = 864 px; it needs RL_backCover_Height already bound and a LinearLayout parent.
     */
    public void setLayoutParams() {
        WindowManager wm = (WindowManager) MyApplication.recorderActivityGlobal.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        mLayoutParams = (LinearLayout.LayoutParams) RL_backCover_Height.getLayoutParams();
        mLayoutParams.weight = width;
        mLayoutParams.height = height*45/100;
        RL_backCover_Height.setLayoutParams(mLayoutParams);
    }

    /**
     * Binds every widget and its listener: the home-WiFi toggle, the change-cover label, the help
     * link, the header login tap and the items handled by onClick. It must run after inflation and
     * after GetActivityInMain.
     */
    @Override
    public void initView() {

        TV_At_Home_btn = view.findViewById(R.id.TV_At_Home_btn);
        if(MyApplication.UsingHomeWifiFlag){
            TV_At_Home_btn.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_At_Home_useWifi));
        }else{
            TV_At_Home_btn.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_At_Home));
        }

        TV_At_Home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the app-wide flag; turning it on relabels the button, shows a hint and
                // opens the system WiFi picker, while turning it off only relabels.
                MyApplication.UsingHomeWifiFlag = !MyApplication.UsingHomeWifiFlag ;

                if(MyApplication.UsingHomeWifiFlag){
                    TV_At_Home_btn.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_At_Home_useWifi));
                    ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getString(R.string.label_At_Home_ChooseWifi));
                    Intent intent = new Intent();
                    // This intent action opens the system screen for choosing a WiFi network.
                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                }else{
                    TV_At_Home_btn.setText(MyApplication.recorderActivityGlobal.getString(R.string.label_At_Home));
                }

            }
        });

        RL_backCover_Height = (RelativeLayout) view.findViewById(R.id.RL_backCover_Height);
        item_head_user_sgin = (TextView) view.findViewById(R.id.item_head_user_sgin);
        FL_me_BackCover = (FrameLayout)  view.findViewById(R.id.FL_me_BackCover);
        IV_BackCover = (ImageView) view.findViewById(R.id.IV_BackCover);
        tvChangeBg = view.findViewById(R.id.tv_backcover);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvChangeBg.getLayoutParams();
        // Pushes the change-cover label down by the status-bar height so it is not drawn under the
        // status bar.
        layoutParams.setMargins(0, ScreenUtil.getStateHeight(mContext), 0 ,0);
        tvChangeBg.setLayoutParams(layoutParams);

        tvChangeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to login instead; request code 111 makes onActivityResult
                // set the logged-in label when they come back.
                if (!LoginSuccessState.equals("1")) {
                    MyApplication.finishActivity();
                    Intent intent = new Intent(MyApplication.recorderActivityGlobal, LoginActivity.class);
                    startActivityForResult(intent, 111);
                }else{

                    // Must run before the dialog so camera() and crop() find the folder and file
                    // name.
                    initBackCoverTakePic();
                    new ActionSheetDialog(getActivity()).builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(MineFragment.this.getResources().getString(R.string.label_takePic), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                camera();
                            }
                        })
                            .addSheetItem(MineFragment.this.getResources().getString(R.string.label_choosePicFromAlbum), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    gallery();
                                }
                            })
                            .show();
                }
            }
        });

        tv_name = (TextView) view.findViewById(R.id.item_head_user_name);
        relative_head = (RelativeLayout) view.findViewById(R.id.item_head_re);
        HeadImage_avator = (CircleImageView) view.findViewById(R.id.item_head_user_icon);
        relative_personal = (TextView) view.findViewById(R.id.mine_relative_person);
        mine_setting = (TextView) view.findViewById(R.id.mine_setting);
        relative_help = (TextView) view.findViewById(R.id.mine_relative_help);

        relative_facebook = (TextView) view.findViewById(R.id.mine_relative_feedback);

        relative_about = (TextView) view.findViewById(R.id.mine_relative_about);


        relative_integral = (RelativeLayout) view.findViewById(R.id.mine_relative_integral);
        mine_integral_num = (TextView) view.findViewById(R.id.mine_integral_num);
        relative_collect = (RelativeLayout) view.findViewById(R.id.mine_relative_collect);
        mine_collect_num = (TextView) view.findViewById(R.id.mine_collect_num);
        relative_share = (RelativeLayout) view.findViewById(R.id.mine_relative_share);
        mine_share_num = (TextView) view.findViewById(R.id.mine_share_num);
        mine_message_num = (TextView) view.findViewById(R.id.mine_message_num);
        relative_message = (RelativeLayout) view.findViewById(R.id.mine_relative_message);

        // Forwards avatar taps to the personal item so the same login check in onClick applies.
        HeadImage_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_personal.performClick();
            }
        });

        // These items all go through onClick(View) below, which picks the SettingActivity screen
        // by view id.
        relative_personal.setOnClickListener(this);//个人资料
        relative_integral.setOnClickListener(this);
        relative_facebook.setOnClickListener(this);//意见反馈
        relative_about.setOnClickListener(this);//关于
        mine_setting.setOnClickListener(this);//设置
        relative_collect.setOnClickListener(this);
        relative_share.setOnClickListener(this);
        relative_message.setOnClickListener(this);

        relative_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LinkWebsiteActivity.class);
                String url;
                // The language code "en" selects the English manual list; any other code selects
                // the CN list.
                if (CheckLanguage.askLanguageCheck(mContext).equals("en")) {
                    url = Http_URLs.APPS_MANUAL_LIST_EN;
                } else {
                    url = Http_URLs.APPS_MANUAL_LIST_CN;
                }
                intent.putExtra("uri", url);
                intent.putExtra("webtitle", mContext.getString(R.string.label_mine_help));
                startActivity(intent);
            }
        });
        // Tapping the header opens login only when logged out; when logged in the tap does
        // nothing.
        relative_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginSuccessState.equals("1")) {
                    MyApplication.finishActivity();
                    Intent intent = new Intent(MyApplication.recorderActivityGlobal, LoginActivity.class);
                    startActivityForResult(intent, 111);
                }


            }
        });

    }

    /**
     * The personal item opens login when no cookie is saved; otherwise SettingActivity opens with
     * a "type" extra naming the screen. Points, favorites, shares and messages also need a
     * non-empty cookie, or they show a login toast and open nothing.
     */
    @Override
    public void onClick(View v) {
        String cookie = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "cookie", "");
        // This check uses the saved cookie, not LoginSuccessState, so the two can give different
        // answers.
        if (v.getId() == R.id.mine_relative_person && "".equals(cookie)) {
            MyApplication.finishActivity();
            Intent intent = new Intent(MyApplication.recorderActivityGlobal, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MyApplication.recorderActivityGlobal, SettingActivity.class);
            String cookies = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "cookie", "");
            switch (v.getId()) {
                case R.id.mine_relative_person://个人信息
                    intent.putExtra("type", "person");

                    break;

                case R.id.mine_setting://设置
                    intent.putExtra("type", "setting");

                    break;

                case R.id.mine_relative_feedback://意见反馈
                    intent.putExtra("type", "feedback");

                    break;

                case R.id.mine_relative_about://关于
                    intent.putExtra("type", "about");

                    break;

                case R.id.mine_relative_integral : //积分
                    // Same guard for each of the four counter items: an empty saved cookie shows
                    // the login toast and returns before any activity starts.
                    if(cookies.equals("") || cookie.equals(null)){
                        ToastUtil.show(MyApplication.getAppContext(), getResources().getString(R.string.label_pls_login));
                        return;
                    }
                    intent.putExtra("type", "integral");
                    break;

                case R.id.mine_relative_collect : //收藏
                    if(cookies.equals("") || cookie.equals(null)){
                        ToastUtil.show(MyApplication.getAppContext(), getResources().getString(R.string.label_pls_login));
                        return;
                    }
                    intent.putExtra("type", "collect");
                    break;

                case R.id.mine_relative_share : //分享
                    if(cookies.equals("") || cookie.equals(null)){
                        ToastUtil.show(MyApplication.getAppContext(), getResources().getString(R.string.label_pls_login));
                        return;
                    }
                    intent.putExtra("type", "share");
                    break;

                case R.id.mine_relative_message : //消息
                    if(cookies.equals("") || cookie.equals(null)){
                        ToastUtil.show(MyApplication.getAppContext(), getResources().getString(R.string.label_pls_login));
                        return;
                    }
                    intent.putExtra("type", "message");
                    break;

            }
            // Request code 89 has no case in onActivityResult and falls through to default.
            MineFragment.this.startActivityForResult(intent, 89);
        }
    }

    /**
     * Turns each child result into the next step: a camera photo or a gallery pick is passed to
     * crop(), and a crop result is decoded from imagePath, shown and uploaded. The login result
     * only sets the name label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ================================================拍照返回结果=====================================================

        switch (requestCode) {
            case PHOTO_REQUEST_CAMERA:
                // A cancelled capture stops here and leaves the empty placeholder file made in
                // camera().
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // The crop output goes to external storage, so it needs the storage to be mounted.
                if (hasSdcard()) {
                    crop(pictureUri);
                } else {
                    ToastUtil.showShort(MyApplication.recorderActivityGlobal, "cannot find sd card, cannot save pic");
                }

                break;
            // ================================================从相册中选择返回结果=====================================================
            case PHOTO_REQUEST_GALLERY:
                // data is null when the user leaves the picker without choosing.
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
                break;
            // ================================================结果返回结果=====================================================
            case PHOTO_REQUEST_CUT:
                // The crop is asked not to return data, so the result is read from imagePath
                // whatever resultCode is; a cancelled crop normally leaves no file there.
                Log.v(TAG, "切图" + data);
                try {
                    // decodeFile returns null when the file is missing or unreadable, and then
                    // nothing is shown or uploaded.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    Log.i(TAG, "onActivityResult: " + imagePath + bitmap);
                    if (bitmap == null) {
                        break;
                    }
                    IV_BackCover.setImageBitmap(bitmap);
                    // Encoded on the calling thread; updataHeadImage then sends it asynchronously.
                    String base64 = encodeImage(bitmap);
                    updataHeadImage(base64);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The login screen's result: the name label becomes the logged-in text whatever
            // resultCode is.
            case 111:
                if (data != null) {
                    data.getStringExtra("response");

                }
                tv_name.setText(getResources().getString(R.string.label_login_OK));
                break;
            default:
                break;
        }
        // Called after the switch so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 拍照获取图片
     */
    public void camera() {
        //用来打开相机的Intent
        Intent intent_take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //用来存放拍摄的照片
        picFile = new File(pictureFileDir, mLoginBeanInstance.getUid() + "_img_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".JPEG");
        // Recreates an empty file named uid_img_yyyyMMdd_HHmmss.JPEG in pictureFileDir as the
        // camera's target; an IOException is logged and the capture still starts.
        try {
            if(picFile.exists()) {
                picFile.delete();
            }
            picFile.createNewFile();  //创建文件
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            //设置文件的路径
            contentValues.put(MediaStore.Images.Media.DATA, picFile.getAbsolutePath());

            //得到一个表示媒体文件的Uri路径
            pictureUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            //得到一个表拍摄的照片存放的Uri路径
            pictureUri = Uri.fromFile(picFile);
        }

        Log.i(TAG, "camera: " + picFile.getAbsolutePath() + "    " +  pictureUri);

        //将Uri路径添加到Intent当中
        intent_take.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

        //开系统相机
        startActivityForResult(intent_take, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 从相册中选择
     */
    public void gallery() {
        // Lets the user pick any image; the chosen Uri comes back in data.getData() under
        // PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // True only for MEDIA_MOUNTED; read-only storage reports another state and counts as not
        // mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 调用系统裁剪图片 (5:4长宽比, 输出300像素x240像素)
     */
    private void crop(Uri uri) {

        // 裁剪后保存到文件中
        Uri cropImageUri = Uri.parse("file:///sdcard///EvsanexDVR/upload/" + uploadCoverFileName + ".JPEG");
        // Mirrors the path in cropImageUri so onActivityResult can decode the file the crop app
        // writes.
        imagePath = Environment.getExternalStorageDirectory() + "/EvsanexDVR/upload/" + uploadCoverFileName + ".JPEG";
        // Creates the upload folder first so the crop app has somewhere to write.
        new File(imagePath).getParentFile().mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 5);
        // A 5:4 frame with 300 x 240 output keeps the same ratio, since 300 / 240 = 1.25.
        intent.putExtra("aspectY", 4);
        // outputX,outputY 是剪切图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 240);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        // With return-data false the cropped image is written to EXTRA_OUTPUT instead of being
        // returned in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /// *****************************上传裁剪后的图片****************************************/
    /**
     * 保存裁剪之后的图片数据并上传
     */
    private void setPicToView(Intent picdata) {
        // Expects the cropped bitmap in the "data" extra, saves it to uploadFile, then encodes and
        // uploads it on a new thread; with no extras it only shows a toast.
        Bundle extras = picdata.getExtras();
        if (extras != null) {

            final Bitmap mBitmap = (Bitmap) extras.getParcelable("data");

            // Saved on the calling thread before the upload thread starts.
            BitmapUtil.saveBitmap(mBitmap, uploadFile);

            //开子线程上传图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String base64 = encodeImage(mBitmap);
                    updataHeadImage(base64);
                }
            }).start();
        } else {
            ToastUtil.showShort(MyApplication.recorderActivityGlobal, "图片存储异常！");
        }
    }

    /**
     * bitmap 转 base64
     */
    public String encodeImage(Bitmap bitmap) {
        // JPEG at quality 100, the highest setting, so the Base64 text can be large.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Base64.DEFAULT inserts a line break every 76 output characters.
        String strbm = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        return strbm;
    }

    /**
     * 根据时间生成背景图片名字
     */
    public static String getCoverPhotoFileName() {
        // userUID + "_" + yyyyMMdd_HHmmss + ".jpg", for example uid "42" gives
        // 42_yyyyMMdd_HHmmss.jpg; java.sql.Date extends java.util.Date, so the time of day is
        // formatted too.
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return userUID + "_" + dateFormat.format(date) + ".jpg";
    }

    /**
     * 上传/更换背景封面
     */
    private void updataHeadImage(String fileNameHere) {
        // The parameter carries the Base64 text from encodeImage. It posts the cookie, the image
        // and type "cover"; errCode 1001 fetches the user info again, any other code shows the
        // server message, and a failure is only logged.
        String cookie = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "cookie", "");
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", cookie);
        // The prefix turns the Base64 text into a JPEG data URI.
        params.addBodyParameter("base64Img", "data:image/jpeg;base64," + fileNameHere);
        params.addBodyParameter("type", "cover");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.SYNUSERINFO, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = responseInfo.result;
                if (response != null && !"".equals(response)) {
                    Log.e(TAG + "-response", response);
                    CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                    if (commBean.getErrCode() == 1001) {
                        // The new fetch brings back the updated cover URL, and LoadUserInfo then
                        // loads and caches it.
                        getUserInfo();

                    } else {
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, commBean.getMsg());
                        Log.i(TAG, "onSuccess: " + commBean.getMsg());
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "onFailure:==== " + msg);
            }
        });
    }

    /**
     * Posts the cookie to the system-message list; when errCode is the string "1001" and data
     * holds a non-empty unread value, it is saved under "unread" for getUserInfo to add to the
     * badge.
     */
    private void getSystemUnreadMsg() {
        String key = SharedPreUtils.getStringData(getContext(), "cookie", "");

        // With no saved cookie no request is made.
        if (key != null && key.isEmpty()) {
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.systemMsgList, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                mBean = new Gson().fromJson(result, SystemMsgListBean.class);
                String unread;
                if (mBean.getErrCode().equals("1001")) {
                    unread = null;
                    if (mBean.getData() != null) {
                        unread = mBean.getData().getUnread();
                    }
                    // A null or empty unread value keeps the previously saved count.
                    if (!TextUtils.isEmpty(unread)) {
                        SharedPreUtils.saveStringData(getContext(), "unread", unread);
                    }
                } else if (mBean.getErrCode().equals("1002")) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "onFailure: " + msg);
            }
        });
    }

    private String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                // i < maxLoop - 5 makes sure the four hex digits at i+2 to i+5 exist; a shorter
                // tail is copied as written, and invalid hex keeps the backslash and carries on
                // with the next character.
                if ((i < maxLoop - 5) && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U')))
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                        // Together with the loop's i++ this skips all six characters of the
                        // escape.
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                else
                    retBuf.append(unicodeStr.charAt(i));
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }

    /**
     * Removes the pending network poll so it no longer runs while the page is not visible;
     * onResume posts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        openWifiHandler.removeCallbacks(openWifiRun);
    }

}
