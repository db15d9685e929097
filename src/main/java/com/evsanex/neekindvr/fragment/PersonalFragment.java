/*
 * Shows the signed-in user's profile from a user-info JSON string cached in shared preferences,
 * lets the user shoot or pick a new avatar, crop it and upload it, and opens separate screens to
 * edit the other fields. onStart first draws the rows from the cached string, and onResume then
 * asks the server for fresh user info. A reply with error code 1001 overwrites the cache under
 * "userinfo" and setData redraws from it, so the cached string is the one source the views are
 * filled from. The avatar flow is a chain of activity results: camera or gallery, then a crop
 * screen writing to a fixed file, then decoding, Base64-encoding and posting that file, and on
 * success fetching user info again. Logging out clears the stored login flag and cookie and
 * restarts at the main activity.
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.ChangeNameActivity;
import com.evsanex.neekindvr.activity.ChangePasswordActivity;
import com.evsanex.neekindvr.activity.ChangeRegionActivity;
import com.evsanex.neekindvr.activity.ChangeSexActivity;
import com.evsanex.neekindvr.activity.ChangeSignatureActivity;
import com.evsanex.neekindvr.activity.LoginActivity;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.model.LoginBean;
import com.evsanex.neekindvr.model.UserInfoBean;
import com.evsanex.neekindvr.model.UserInfoListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ThreadPoolUtil;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.ActionSheetDialog;
import com.evsanex.neekindvr.weight.CircleImageView;
import com.evsanex.neekindvr.weight.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mine->Personal: view Personal information
 */

public class PersonalFragment extends BaseFragment implements View.OnClickListener {


    private View view;
    private TextView tv_title;
    private Context mContext;

    private LinearLayout image_left;//return
    private RelativeLayout re_avatar;//change photo
    private CircleImageView image_avator;//show avatar
    private RelativeLayout re_nickname;//change username
    private RelativeLayout re_phone;
    private RelativeLayout re_email;
    private RelativeLayout re_changepsw;//change password
    private RelativeLayout re_sex;
    private RelativeLayout re_area;
    private RelativeLayout re_signature;
    private TextView tv_out;//logout
    private TextView tv_name;
    private TextView tv_tel;
    private TextView tv_email;
    private TextView tv_sex;
    private TextView tv_area;
    private TextView tv_sign;

    /**
     * Replaced by the records of the last parsed bean in setData; HeadImageRun and getUserInfo
     * read element 0, so they rely on setData having filled it with at least one record.
     */
    private List<UserInfoListBean> UserInfoListBeanList = new ArrayList<>();
    LoginBean mLoginBeanInstance = LoginBean.getInstance();
    /**
     * Holds the last bean parsed by setData, whatever its error code.
     */
    UserInfoBean UserInfoBeanGlobal = null;
    /**
     * The first record of the last bean that had error code 1001.
     */
    UserInfoListBean mUserInfoListBean = null;
    /**
     * Set by crop and read when the crop result arrives, so the decoded file is the one the crop
     * screen was told to write.
     */
    private String imagePath;
    /**
     * Camera target file; recreated on every camera() call.
     */
    private File picFile;
    private File pictureFileDir;
    /**
     * Kept in a field because it must survive the trip through the camera activity;
     * onActivityResult hands it to crop.
     */
    private Uri pictureUri;
    /**
     * Copied from MyApplication.HeadImageName in initPath; every crop writes to this same name, so
     * each new avatar overwrites the last one.
     */
    private String fileName;

    /**
     * The three request codes tell the camera, gallery and crop results apart in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;


    /**
     * Created with the no-argument constructor while the fragment is built, so it is bound to that
     * thread's Looper; posts made from pool threads run there.
     */
    Handler refreshHeadImage = new Handler();

    /**
     * Loads the avatar URL of the first record into the round image view with the shared loader
     * and options from MyApplication.
     */
    Runnable HeadImageRun = new Runnable() {
        @Override
        public void run() {
           MyApplication.imageLoader.displayImage(UserInfoListBeanList.get(0).getAvatar(),image_avator,MyApplication.options);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached as the context later used by setData, initPath, camera and
        // the network calls.
        mContext = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal, container, false);

        // initView finds every child through the view field, so the layout must be inflated and
        // assigned first.
        initView();

        return view;
    }

    @Override
    public void initView() {
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_mine_person));
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        re_avatar = (RelativeLayout) view.findViewById(R.id.personal_avtname_re);
        re_nickname = (RelativeLayout) view.findViewById(R.id.personal_nickname_re);
        re_phone = (RelativeLayout) view.findViewById(R.id.personal_phonenumber_re);
        re_email = (RelativeLayout) view.findViewById(R.id.personal_email_re);

        // Compares the localized language label with a fixed string; on a match the phone row is
        // shown and the email row hidden, otherwise the reverse, so exactly one contact row is
        // visible.
        if (getContext().getResources().getString(R.string.label_language).equals("语言")) {

            re_email.setVisibility(View.GONE);
            re_phone.setVisibility(View.VISIBLE);

        } else {
            re_email.setVisibility(View.VISIBLE);
            re_phone.setVisibility(View.GONE);
        }

        re_changepsw = (RelativeLayout) view.findViewById(R.id.personal_change_psw_re);
        re_sex = (RelativeLayout) view.findViewById(R.id.personal_sex_re);
        re_area = (RelativeLayout) view.findViewById(R.id.personal_area_re);
        re_signature = (RelativeLayout) view.findViewById(R.id.personal_signature_re);
        tv_out = (TextView) view.findViewById(R.id.fragment_setting_outUser);

        image_avator = (CircleImageView)view.findViewById(R.id.personal_avator) ;
        tv_name = (TextView) view.findViewById(R.id.personal_nickname_content);
        tv_tel = (TextView) view.findViewById(R.id.personal_phonenumber_content);
        tv_email = (TextView) view.findViewById(R.id.personal_email_content);
        tv_sex = (TextView) view.findViewById(R.id.personal_sex_content);
        tv_area = (TextView) view.findViewById(R.id.personal_area_content);
        tv_sign = (TextView) view.findViewById(R.id.personal_signature_content);

        // Every clickable row reports to this fragment's onClick, which dispatches on the view id.
        image_left.setOnClickListener(this);
        re_avatar.setOnClickListener(this);
        re_nickname.setOnClickListener(this);
        re_phone.setOnClickListener(this);
        re_email.setOnClickListener(this);
        tv_out.setOnClickListener(this);
        re_changepsw.setOnClickListener(this);
        re_sex.setOnClickListener(this);
        re_area.setOnClickListener(this);
        re_signature.setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to this screen, for example after an edit activity closes, so the
        // upload folder is ensured and the rows are redrawn from whatever string is cached at that
        // moment.
        initPath();
        setData();
    }

    private void setData() {
        // The default "" stands for a missing key; in that case the method returns early and the
        // rows keep their layout text.
        String response = SharedPreUtils.getStringData(getContext(), "userinfo", "");
        Log.e("response", response);
        if ("".equals(response) || (null == response && "".equals(response))) {
            return;
        } else {
            UserInfoBean bean = GsonUtil.getBean(response, UserInfoBean.class);
            UserInfoBeanGlobal = bean;

            // Only error code 1001 fills the rows; any other code leaves the views as they were,
            // though the bean is still kept in UserInfoBeanGlobal.
            if (1001 == bean.getErrCode()) {
                UserInfoListBeanList = bean.getRecords();
                // Only the first record is shown; the code assumes the records list has at least
                // one entry.
                UserInfoListBean listBean = UserInfoListBeanList.get(0);
                mUserInfoListBean = listBean;
                // 设置头像


                if (!"".equals(listBean.getAvatar()) && null != listBean.getAvatar()) {

                    // The pool thread only posts HeadImageRun onto refreshHeadImage with a 100 ms
                    // delay, so the display call itself runs on the handler's looper, not on the
                    // pool thread.
                    ThreadPoolUtil.execute(new Runnable() {
                           @Override
                           public void run() {
                               refreshHeadImage.postDelayed(HeadImageRun,100);
                           }


                       });



                }

                // Each text row follows the same rule: a non-null, non-empty value is shown as is,
                // otherwise the not-filled label is shown.
                if (!"".equals(listBean.getName()) && null != listBean.getName()) {
                    tv_name.setText(listBean.getName());
                } else {
                    tv_name.setText(getResources().getString(R.string.label_not_filled));
                }

                if (!"".equals(listBean.getTel()) && null != listBean.getTel()) {
                    tv_tel.setText(listBean.getTel());
                } else {
                    tv_tel.setText(getResources().getString(R.string.label_not_filled));
                }

                if (!"".equals(listBean.getEmail()) && null != listBean.getEmail()) {
                    tv_email.setText(listBean.getEmail());
                } else {
                    tv_email.setText(getResources().getString(R.string.label_not_filled));
                }

                if (!"".equals(listBean.getGender()) && null != listBean.getGender()) {
                    String gender = listBean.getGender();
                    // Each gender is accepted in two fixed spellings, and both map to the same
                    // localized label; any other non-empty value leaves tv_sex with whatever text
                    // it already had.
                    if (gender.equals("男") || gender.equals("Male")) {
                        tv_sex.setText(mContext.getResources().getText(R.string.label_sex_man));
                    } else if (gender.equals("女") || gender.equals("Female")) {
                        tv_sex.setText(mContext.getResources().getText(R.string.label_sex_woman));
                    }

                } else {
                    tv_sex.setText(getResources().getString(R.string.label_not_filled));
                }

                if (!"".equals(listBean.getRegion()) && null != listBean.getRegion()) {
                    tv_area.setText(listBean.getRegion());
                } else {
                    tv_area.setText(getResources().getString(R.string.label_not_filled));
                }


                if (!"".equals(listBean.getSignature()) && null != listBean.getSignature()) {
                    tv_sign.setText(listBean.getSignature());
                } else {
                    tv_sign.setText(getResources().getString(R.string.label_not_filled));
                }

            }
        }
    }

    //初始化path
    private void initPath() {
        File dir;

        // Uses the external storage root when it is mounted, otherwise the app's own pictures
        // folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断sd卡是否存在
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES); //从内存获取相片路径
        }

        // For a root of /storage/emulated/0 this gives /storage/emulated/0/EvsanexDVR/upload; the
        // folder and its parents are created when absent.
        pictureFileDir = new File(dir + "/EvsanexDVR/upload");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        fileName = MyApplication.HeadImageName;
    }

    /**
     * Same mounted-state test as initPath; onActivityResult uses it to decide whether the camera
     * picture can be cropped.
     */
    private boolean hasSdcard() {//判断sd卡是否存在
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//Environment.MEDIA_MOUNTED用于判断SD卡是否存在，则返回true，否则返回false
    }

    //Open the camera
    public void camera() {
        // 激活相机
        Intent intent_take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//MediaStore.ACTION_IMAGE_CAPTURE为照相的intent
        //指定开启系统相机的Action
        //根据文件地址创建文件
        picFile = new File(pictureFileDir, mLoginBeanInstance.getUid() + "_img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".JPEG");

        // The file is named from the user id and a timestamp to the second, for example 42_img_
        // followed by the yyyyMMdd_HHmmss time and .JPEG; a file with the same name is deleted and
        // an empty one created for the camera to write into, and an IOException is only printed.
        try {
            if (picFile.exists()) {//如果文件夹已经存在文件，删除这个文件
                picFile.delete();
            }
            picFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //把文件地址转换成Uri格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            ContentValues contentValues = new ContentValues(1);//更新相片内容

            contentValues.put(MediaStore.Images.Media.DATA,picFile.getAbsolutePath());//更新相片路径.JPEG
            pictureUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ,contentValues);

            // A second insert with the same values is made here; its URI is only logged, and
            // pictureUri keeps the one from the first insert.
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Log.i(TAG, "camera: "+uri);
        } else {
            // Before Android N a plain file URI is handed to the camera.
            pictureUri = Uri.fromFile(picFile);
        }

        Log.i(TAG, "camera: "+ picFile.getAbsolutePath() + "    " + pictureUri);


        // 设置系统相机拍摄照片完成后图片文件的存放地址
        intent_take.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        // The camera writes the picture to pictureUri and reports back under PHOTO_REQUEST_CAMERA.
        startActivityForResult(intent_take, PHOTO_REQUEST_CAMERA);
    }

    //Open the album
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent_select = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen picture comes back as the URI in the result intent's data.
        startActivityForResult(intent_select, PHOTO_REQUEST_GALLERY);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the id of the row that was tapped.
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                //返回
                getActivity().finish();
                break;
            case R.id.personal_avtname_re:
                //更换头像
                //假如是展开的话，用户触摸下方则收回
                new ActionSheetDialog(getContext()).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(getResources().getString(R.string.label_takePic), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Both sheet items end in onActivityResult, which sends
                                        // their image on to crop.
                                        camera();
                                    }
                                })
                        .addSheetItem(getResources().getString(R.string.label_choosePicFromAlbum), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        gallery();
                                    }
                                }).show();
                break;
            case R.id.personal_nickname_re:
                //修改昵称
                intent = new Intent(getContext(), ChangeNameActivity.class);
                // The edit screens get the text currently displayed, so an empty field is passed
                // as the not-filled label text.
                intent.putExtra("nickname", tv_name.getText().toString());
                startActivity(intent);
                break;
            case R.id.personal_phonenumber_re://change tel
                // Phone and email cannot be edited here; tapping them only shows a toast.
                ToastUtil.showShort(getContext(), getResources().getString(R.string.label_cannot_change_phone));
                break;
            case R.id.personal_email_re:
                ToastUtil.showShort(getContext(), getResources().getString(R.string.label_cannot_change_email));
                break;
            case R.id.personal_change_psw_re:
                intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_sex_re:
                intent = new Intent(getContext(), ChangeSexActivity.class);
                intent.putExtra("gender", tv_sex.getText().toString());
                startActivity(intent);
                break;
            case R.id.personal_area_re:
                //切换地区
                intent = new Intent(getContext(), ChangeRegionActivity.class);
                intent.putExtra("region", tv_area.getText().toString());
                startActivity(intent);
                break;
            case R.id.personal_signature_re:
                intent = new Intent(getContext(), ChangeSignatureActivity.class);
                intent.putExtra("signature", tv_sign.getText().toString());
                startActivity(intent);
                break;
            case R.id.fragment_setting_outUser:
                //退出当前用户
                final MyAlertDialog dialog_out = new MyAlertDialog(getContext())
                        .builder().setTitle(getResources().getString(R.string.label_kindlyRemind))
                        .setMsg(getResources().getString(R.string.label_sureToQuit))
                        .setNegativeButton(getResources().getString(R.string.label_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                // Confirming stores "0" under LoginSuccess and an empty cookie, so the next
                // getUserInfo call finds no cookie and asks the user to log in.
                dialog_out.setPositiveButton(getResources().getString(R.string.label_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //注销登录
                        SharedPreUtils.saveStringData(getContext(), "LoginSuccess", "0");//登出状态
                        SharedPreUtils.saveStringData(getContext(), "cookie", "");//清空cookie
                        //清空用户信息数据
                        mLoginBeanInstance = null;
                        //销毁所有activity
                        MyApplication.finishActivity();
                        //登出重新登录
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        // The main activity is started with request code 89, and the host activity
                        // is finished right after, so this fragment does not receive that result.
                        startActivityForResult(intent, 89);
                        getActivity().finish();
                    }
                });
                dialog_out.show();
                break;
            default:
                break;
        }

    }

    /**
     * Three outcomes: with no stored cookie a dialog offers to log in; with no network a toast is
     * shown and nothing is sent; otherwise a POST with the cookie, app name and language is sent
     * to the user-info endpoint.
     */
    private void getUserInfo() {

        String cookie = SharedPreUtils.getStringData(getContext(), "cookie", "");
        if ("".equals(cookie)) {
           // The dialog texts come from MyApplication.recorderActivityGlobal, so that activity
           // must be set whenever the cookie is empty.
           final MyAlertDialog dialog_out = new MyAlertDialog(getContext())
                    .builder().setTitle(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_kindlyRemind))
                    .setMsg( MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_pls_login))
                    .setNegativeButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

            dialog_out.setPositiveButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the activities tracked by MyApplication before opening the login
                    // screen.
                    MyApplication.finishActivity();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);

                }
            });

            dialog_out.show();
        } else {
            //检查网络
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                ToastUtil.showShort(getContext(), getResources().getString(R.string.label_no_networks));
                return;
            }
            //将key值放入请求体
            HttpUtils mHttpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // The stored cookie is sent as the "key" body parameter.
            params.addBodyParameter("key", cookie);//key值
            params.addBodyParameter("appName", "DVR");//appName
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));

            mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.GETUSERINFO, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    String response = responseInfo.result;
                    // The page may be gone by the time the answer comes.
                    if (response == null || "".equals(response) || !isAdded()) {
                        return;
                    }
                     Log.e("response",response);
                    // The reply has the same shape as the cached string, so it can be stored as is
                    // and read back by setData.
                    UserInfoBean bean = GsonUtil.getBean(response, UserInfoBean.class);

                    if (1001 == bean.getErrCode()) {

                        // The raw reply is saved before setData runs, because setData reads shared
                        // preferences, not this bean.
                        SharedPreUtils.saveStringData(getContext(), "userinfo", response);
                        setData();

                        // Reads the list that setData has just refilled and stores the name under
                        // its own key.
                        SharedPreUtils.saveStringData(getContext(), "name", UserInfoListBeanList.get(0).getName());


                    } else {
                        // Any other code shows the server's message.
                        ToastUtil.showShort(mContext, bean.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failures are only logged; the rows keep showing the cached data.
                    Log.i(TAG, "onFailure: "+msg);
                }
            });


        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case below handles one stage of the avatar chain.
        Log.i(TAG, "onActivityResult: "+hasSdcard());
        switch (requestCode) {
            case PHOTO_REQUEST_CAMERA://照相
                // A cancelled or failed camera shot ends the chain here.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (hasSdcard()) {
                    Log.i(TAG, "onActivityResult: "+pictureUri);
                    // The URI the camera wrote to is passed on as the crop source.
                    crop(pictureUri);//调用剪切逻辑
                } else {
                    ToastUtil.showShort(getContext(),"cannot find sd card, cannot save pic");
                }

                break;
            case PHOTO_REQUEST_GALLERY://从相册选取
                // Only the presence of the result intent is checked here, not resultCode.
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }

                break;
            case PHOTO_REQUEST_CUT://上传头像处理
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap;
                    try {
                        // Decodes the file the crop screen wrote at imagePath and shows it at
                        // once, before the upload is answered; any exception is printed and the
                        // upload is skipped.
                        bitmap = BitmapFactory.decodeFile(imagePath);
                        image_avator.setImageBitmap(bitmap);
                        // updata headimage
                        String base64 = encodeImage(bitmap);
                        // The encoded image is sent to the server, and a success reply leads to a
                        // fresh user-info fetch.
                        updataHeadImage(base64);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }
        // Every request code is still handed to the base class after handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Avatar modification: crop the chosen image
    private void crop(Uri uri) {
        //根据地址创建文件
        Uri cropImageUri = Uri.parse("file:///sdcard///EvsanexDVR/upload/" + fileName + ".JPEG");
        //设置保存头像路径
        imagePath = Environment.getExternalStorageDirectory() + "/EvsanexDVR/upload/" + fileName + ".JPEG";
        // The crop output URI and imagePath both name fileName.JPEG under EvsanexDVR/upload; the
        // URI tells the crop screen where to write, the path is what is decoded afterwards.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with a 150 by 150 output gives a square avatar of 150 pixels per side,
        // scaled to fit.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);      //150
        intent.putExtra("outputY", 150);      //150
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        // With return-data false the picture is written to EXTRA_OUTPUT instead of coming back in
        // the result extras, which is why the cut result is decoded from imagePath.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }





    /**
     * Compresses the bitmap to JPEG at quality 100 into memory and Base64-encodes the bytes; every
     * 3 bytes become 4 characters, and the DEFAULT flag breaks lines at 76 characters and ends
     * with a newline.
     */
    public String encodeImage(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //将字节数组输出流转化为字节数组byte[]
        byte[] imagedata = baos.toByteArray();
        String strbm = Base64.encodeToString(imagedata,Base64.DEFAULT) ;
        return strbm;
    }

    /**
     * Posts the avatar with the stored cookie and type "avatar"; unlike getUserInfo it checks
     * neither the cookie nor the network first.
     */
    private void updataHeadImage(String base64) {

        String cookie = SharedPreUtils.getStringData(getContext(), "cookie", "");

        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key",cookie);
        // The prefix turns the Base64 text into a JPEG data URI.
        params.addBodyParameter("base64Img", "data:image/jpeg;base64," + base64);
        params.addBodyParameter("type","avatar");

        mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.SYNUSERINFO, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = responseInfo.result;
                if (response == null || "".equals(response)) {
                    return;
                }
                Log.e("response",response);
                final CommBean commBean = GsonUtil.getBean(response,CommBean.class);
                // A 1001 reply triggers getUserInfo, which rewrites the cached string and redraws
                // every row, the avatar included.
                if (commBean.getErrCode() == 1001) {
                    //取数据显示头像
                    getUserInfo();
                    //成功修改，重新从服务器取数据
                }
                // The toast is posted 10 ms later and shown only while the fragment is still
                // added: the upload-success label for 1001, otherwise the server's message.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            ToastUtil.showShort(getContext(), commBean.getErrCode() == 1001
                                    ? getResources().getString(R.string.label_uploadsuccess) : commBean.getMsg());
                        }

                    }

                }, 10);

            }

            // A failed upload is silent; the cropped picture stays on screen.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Used only to post the upload toast.
     */
    Handler handler = new Handler();
    @Override
    public void onResume() {
        super.onResume();
        // onStart has already drawn the cached data, so the old values show first and are replaced
        // once the server answers.
        getUserInfo();

    }
}
