/*
 * Shows daily sign-in progress in a seven-column grid with the signed-day count and credit total,
 * and lets the user sign in once per day. onCreateView makes the activity window draw under the
 * status bar, binds views, wires clicks, builds the adapter and fetches the current state with a
 * GET. A successful fetch shows the counts, caches them in shared preferences and enables or
 * disables the sign button. A failed fetch rebuilds the same state from the cache and from the
 * stored sign day. The sign button sends another GET; on success it stores the sign date,
 * refetches and shows a success dialog held in a static field that onDestroy clears.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.LinkWebsiteActivity;
import com.evsanex.neekindvr.adapter.KbSignAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.model.SignBean;
import com.evsanex.neekindvr.model.SignBeanInfo;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.DisplayUtil;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KBSignFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View view;

    private LinearLayout llBack;
    private TextView TVtitle;
    private RecyclerView signRecyclerview;
    private KbSignAdapter adapter;
    private ImageView leftMenu;
    private ImageView rightMenu;
    private ImageView rightMenuEn;
    private TextView tvSign;
    private TextView tvSignCount;
    private TextView tvKbCount;
    private TextView tvDaySignIn;
    /**
     * Number of signed days handed to the adapter; zero until a response or the cached SIGNINDAY
     * value sets it.
     */
    private int count;
    private Intent intent;
    /**
     * Static, so one success dialog is tracked across instances; onDestroy dismisses and clears
     * it.
     */
    public static Dialog failedDialog;
    private Handler mHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation because it changes the host activity's window so content draws
        // under the status bar; initThisView then pushes the title bar down by the status bar
        // height.
        fullScreen();
        view = inflater.inflate(R.layout.fragment_kbsign, container, false);
        // Order matters: initThisView binds the views that setListener and initAdapter use, and
        // initAdapter creates the adapter that the initData callbacks update.
        initThisView();
        setListener();
        initAdapter();
        initData();
        return view;
    }

    private void initData() {
        String cookie = SharedPreUtils.getStringData(mContext, "cookie", "");
        HttpUtils httpUtils = new HttpUtils();
        // Zero expiry keeps the xUtils HTTP cache from answering this GET, so the refetch after
        // signing returns fresh counts.
        httpUtils.configCurrentHttpCacheExpiry(0);
        String url = Http_URLs.GETSIGNIN + "?key=" + cookie + "&language=" + CheckLanguage.askLanguageCheck(mContext);
        // the session key is masked in the log output
        Log.i(TAG, "initData: " + url.replace("key=" + cookie, "key=***"));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i(TAG, "initData=onSuccess: " + result);
                SignBeanInfo signBeanInfo = GsonUtil.getBean(result, SignBeanInfo.class);
                Log.e(TAG, "initData=onSuccess: " + signBeanInfo);
                if (signBeanInfo != null) {
                    // On 1001 the counts are shown and saved to shared preferences, which the
                    // failure path below reads back when the request cannot complete.
                    if (signBeanInfo.getErrCode().equals("1001")) {
                        String signinCount = signBeanInfo.getData().getSigninCount();
                        String kcoin = signBeanInfo.getData().getKcoin();
                        String signDay = signBeanInfo.getData().getSign();
                        tvSignCount.setText(signinCount);
                        tvKbCount.setText(kcoin);
                        count = Integer.parseInt(signDay);
                        SharedPreUtils.saveStringData(mContext, "SIGNINCOUNT", signinCount);
                        SharedPreUtils.saveStringData(mContext, "KCOINCOUNT", kcoin);
                        SharedPreUtils.saveStringData(mContext, "SIGNINDAY", signDay);
                        // Status 1 enables the button with click_to_sign. Any other value shows
                        // signed_today and disables it, so the button cannot be clicked again
                        // until a fetch reports status 1.
                        if (signBeanInfo.getData().getSigninStatus() == 1) {
                            tvSign.setText(mContext.getString(R.string.click_to_sign));
                            tvSign.setEnabled(true);
                        } else {
                            tvSign.setText(mContext.getString(R.string.signed_today));
                            tvSign.setEnabled(false);
                        }
                        adapter.setCount(count);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(mContext, signBeanInfo.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "onFailure:initData " + msg);
                // Offline fallback compares the day saved in SIGNTIME by a successful sign-in with
                // today, both as yyyyMMdd. No saved day, or a saved day that differs from today,
                // enables the button; the same day disables it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String signTime = SharedPreUtils.getStringData(mContext, "SIGNTIME", "");
                String currentTime = sdf.format(new Date());
                try {
                    if (signTime.equals("")) {
                        tvSign.setText(mContext.getString(R.string.click_to_sign));
                        tvSign.setEnabled(true);
                    } else {
                        Date sign = sdf.parse(signTime);
                        Date current = sdf.parse(currentTime);
                        if (!sign.equals("") && !sign.equals(current)) {
                            tvSign.setText(mContext.getString(R.string.click_to_sign));
                            tvSign.setEnabled(true);

                        } else {
                            tvSign.setText(mContext.getString(R.string.signed_today));
                            tvSign.setEnabled(false);
                        }
                    }
                    // Cached counts fill the views; SIGNINDAY defaults to "0", so the grid shows
                    // no signed days before any successful fetch. A SIGNTIME that does not parse
                    // as yyyyMMdd jumps to the catch and skips these updates.
                    tvSignCount.setText(SharedPreUtils.getStringData(mContext, "SIGNINCOUNT", ""));
                    tvKbCount.setText(SharedPreUtils.getStringData(mContext, "KCOINCOUNT", ""));
                    count = Integer.parseInt(SharedPreUtils.getStringData(mContext, "SIGNINDAY", "0"));
                    adapter.setCount(count);
                    adapter.notifyDataSetChanged();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initAdapter() {
        adapter = new KbSignAdapter(mContext, count);
        // Seven columns per row; the adapter starts with the current count and is updated later
        // through setCount.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 7);
        signRecyclerview.setLayoutManager(gridLayoutManager);
        // The grid does not take nested scroll gestures itself.
        signRecyclerview.setNestedScrollingEnabled(false);
        signRecyclerview.setAdapter(adapter);
    }

    private void setListener() {
        llBack.setOnClickListener(this);
        leftMenu.setOnClickListener(this);
        rightMenu.setOnClickListener(this);
        rightMenuEn.setOnClickListener(this);
        tvSign.setOnClickListener(this);
    }

    private void initThisView() {
        View titleView = view.findViewById(R.id.activity_actionbar);
        // The cast requires the title bar's layout params to be ConstraintLayout params. The top
        // margin equals the status bar height because fullScreen lets content draw under the bar.
        ConstraintLayout.LayoutParams topView=(ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        topView.setMargins(0, ScreenUtil.getStateHeight(mContext),0,0);
        titleView.setLayoutParams(topView);
        Log.i(TAG, "initThisView: "+titleView.getHeight()+"   "+ScreenUtil.getStateHeight(mContext)+"   "+DisplayUtil.px2dip(mContext,ScreenUtil.getStateHeight(mContext)));

        llBack = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        TVtitle = (TextView) view.findViewById(R.id.titlebar_name);
        TVtitle.setText(mContext.getString(R.string.my_kb));

        leftMenu = (ImageView) view.findViewById(R.id.iv_left_guize);
        rightMenu = (ImageView) view.findViewById(R.id.iv_right_guize);
        rightMenuEn = (ImageView) view.findViewById(R.id.iv_qiandao_guize_yingwen);
        tvSign = (TextView) view.findViewById(R.id.tv_sign_btn);
        tvSignCount = (TextView) view.findViewById(R.id.tv_sign_count);
        tvKbCount = (TextView) view.findViewById(R.id.tv_sign_kb_count);
        tvDaySignIn = (TextView) view.findViewById(R.id.tv_day_sign_in);
        signRecyclerview = (RecyclerView) view.findViewById(R.id.sign_recyclerview);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so text sizes and the visible rule images follow the language
        // reported at that moment. "en" shows the single English rules image; any other value
        // shows the two other rule images.
        if (CheckLanguage.askLanguageCheck(mContext).equals("en")) {
            tvDaySignIn.setTextSize(25f);
            tvSign.setTextSize(18f);
            leftMenu.setVisibility(View.GONE);
            rightMenu.setVisibility(View.GONE);
            rightMenuEn.setVisibility(View.VISIBLE);
        } else {
            tvDaySignIn.setTextSize(35f);
            tvSign.setTextSize(23f);
            leftMenu.setVisibility(View.VISIBLE);
            rightMenu.setVisibility(View.VISIBLE);
            rightMenuEn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                getActivity().finish();
                break;
            case R.id.tv_sign_btn:
                SignBtn();
                break;
            // The left and right rule images both open APPS_RULE_CN; only the English image opens
            // APPS_RULE_EN.
            case R.id.iv_left_guize:
                intent = new Intent(mContext, LinkWebsiteActivity.class);
                intent.putExtra("uri", Http_URLs.APPS_RULE_CN);
                intent.putExtra("webtitle", mContext.getString(R.string.exchange_rules));
                startActivity(intent);
                break;
            case R.id.iv_right_guize:
                intent = new Intent(mContext, LinkWebsiteActivity.class);
                intent.putExtra("uri", Http_URLs.APPS_RULE_CN);
                intent.putExtra("webtitle", mContext.getString(R.string.exchange_rules));
                startActivity(intent);
                break;
            case R.id.iv_qiandao_guize_yingwen:
                intent = new Intent(mContext, LinkWebsiteActivity.class);
                intent.putExtra("uri", Http_URLs.APPS_RULE_EN);
                intent.putExtra("webtitle", mContext.getString(R.string.exchange_rules));
                startActivity(intent);
                break;
        }
    }

    private void SignBtn() {
        String cookie = SharedPreUtils.getStringData(mContext, "cookie", "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        String url = Http_URLs.SIGNIN_KB + "?key=" + cookie + "&language=" + CheckLanguage.askLanguageCheck(mContext);
        // the session key is masked in the log output
        Log.i(TAG, "SignBtn: " + url.replace("key=" + cookie, "key=***"));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i(TAG, "SignBtn=onSuccess: " + result);
                SignBean signBean = GsonUtil.getBean(result, SignBean.class);
                Log.e(TAG, "SignBtn=onSuccess: " + signBean);
                if (signBean != null) {
                    if (signBean.getErrCode().equals("1001")) {
                        // The returned sign date feeds the offline check in initData's failure
                        // path. initData then refreshes the counts and button state, and the
                        // success dialog is shown.
                        SharedPreUtils.saveStringData(mContext, "SIGNTIME", signBean.getSignDateline());
                        initData();
                        ShowSelectTimeDialog();
                    } else {
                        ToastUtil.show(mContext, signBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure is only logged and leaves the button as it was.
                Log.e(TAG, "onFailure:SignBtn " + msg);
            }
        });

    }

    private void ShowSelectTimeDialog() {
        // The callback can arrive after the fragment is detached, when getActivity is null; then
        // no dialog is built.
        if (getActivity() != null) {
            Log.i(TAG, "ShowSelectTimeDialog: ");
            // Each success replaces the static reference with a new dialog, which the cancel text
            // or a touch outside dismisses.
            failedDialog = new Dialog(mContext, R.style.NormalDialogStyle);
            View dialogView = View.inflate(mContext, R.layout.fragment_kbsign_sign_success, null);
            TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            failedDialog.setContentView(dialogView);
            failedDialog.setCanceledOnTouchOutside(true);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failedDialog.dismiss();
                }
            });
            // Showing a dialog on a finishing activity can throw while attaching its window, so it
            // is skipped then.
            if (!getActivity().isFinishing()) {
                failedDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing and clearing the static dialog keeps it from outliving this fragment.
        if (failedDialog != null) {
            failedDialog.dismiss();
            failedDialog = null;
        }

    }

    /**
     * On Lollipop and later, the layout flags let content extend under the status bar, and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor make it transparent. KitKat uses
     * the translucent status flag instead, and older versions are left unchanged.
     */
    public void fullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                  window.setStatusBarColor(Color.TRANSPARENT);

            } else {//透明状态栏
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }

        }
    }
}
