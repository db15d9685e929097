/*
 * First step of password recovery: requests a verification code for a phone number or email, runs
 * a 60-second resend countdown, and forwards the identifier and the entered code to
 * ResetPasswordActivity. One click handler routes both "get code" and "next" to a phone or an
 * email variant, using the same label_language check as the reset screen. The countdown state is
 * getCodeTime, advanced by a Handler that reposts timeRunnable; GetCodeFailed and onDestroy stop
 * it. The code is not checked on this screen; it is passed on as an extra and posted later
 * together with the new password.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.model.RegisterBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ValidationUtil;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_name;
    private EditText edit_code;
    private TextView tv_getcode;
    private TextView btn_next;
    private LinearLayout LL_register_left_icon;
    private TextView tvGetCodeTime;
    /**
     * -1 means no countdown is running. A code request sets it to 60, and each tick of
     * timeRunnable decrements it.
     */
    private int getCodeTime = -1;
    /**
     * Created with the activity, so ticks are delivered on the thread that built it, the one
     * allowed to touch these views.
     */
    private Handler handler = new Handler();
    /**
     * Static, so the values are shared by every instance of this class and outlive the activity.
     * The validations and the email request read name through the class name.
     */
    private static String name, code,phoneNum,phoneCode;

    /**
     * Each tick decrements first and then displays. After the counter is set to 60 and posted, the
     * label shows 59, 58 … 0 at one-second steps. The tick after 0 takes it to -1, hides the
     * label, brings back the get-code button and resets the label text.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            getCodeTime--;
            tvGetCodeTime.setText(getCodeTime + getResources().getString(R.string.reacquire_code));
            if (getCodeTime >= 0) {
                handler.postDelayed(this, 1000);
            } else {
                // Clears any pending copy of the tick so none can keep running once the count has
                // passed zero.
                handler.removeCallbacks(timeRunnable);
                tvGetCodeTime.setVisibility(View.GONE);
                tv_getcode.setVisibility(View.VISIBLE);
                tvGetCodeTime.setText(getResources().getString(R.string.reacquire_code));
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        initView();
    }



    /**
     * Binds the views; the back area and both buttons share this activity's onClick.
     */
    private void initView(){
        edit_name = (EditText)findViewById(R.id.forgetpass_edit_phone);
        edit_code = (EditText)findViewById(R.id.forgetpass_edit_yzm);
        tv_getcode = (TextView)findViewById(R.id.btn_forgetpass_getphone_yzm);
        tvGetCodeTime = (TextView)findViewById(R.id.tv_get_code_time);
        btn_next = (TextView)findViewById(R.id.forgetpass_phone);
        tv_getcode.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        LL_register_left_icon =(LinearLayout) findViewById(R.id.LL_register_left_icon);
        LL_register_left_icon.setOnClickListener(this);


    }

    /*
       get code
    */
    private void getPhoneCode()
    {
        // The number is accepted on length alone: exactly 11 characters after trimming, with no
        // digit check here, so a 10-character entry is rejected. The network is checked first, so
        // when offline the user sees the no-network message even if the number is also wrong.
        phoneNum = edit_name.getText().toString().trim();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
        } else if (phoneNum.length() != 11) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_phone_format_error));
        }else{
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_requestCode));
            //开启倒计时显示
            getCodeTime = 60;
            tv_getcode.setVisibility(View.GONE);
            tvGetCodeTime.setVisibility(View.VISIBLE);
            // post rather than postDelayed, so the first tick runs right away and shows 59.
            handler.post(timeRunnable);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("tel", phoneNum);
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
            String url = Http_URLs.CN_FORGETPSW;
            httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        Log.e("reasdasd",responseInfo.result);
                        RegisterBean commBean = GsonUtil.getBean(responseInfo.result, RegisterBean.class);
                        ToastUtil.showShort(getApplicationContext(), commBean.getMsg());
                        // 1001 enables the code field. Any other code cancels the countdown at
                        // once after the server's message has been toasted. An empty body does
                        // neither, and the countdown simply runs out.
                        if (commBean.getErrCode() == 1001) {
                            edit_code.setEnabled(true);
                        }else {
                            GetCodeFailed();
                        }
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG,"onFailure: "+msg);
                    GetCodeFailed();
                }
            });
        }
    }

    /**
     * Checks the network first and returns early. The identifier passes if ValidationUtil accepts
     * it as either an email or a mobile number, but it is always posted as the "email" field to
     * FORGETPSW. The code field is read here but not sent.
     */
    private void getEmailCode(){
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            return;
        }
        name = edit_name.getText().toString().trim();
        code = edit_code.getText().toString().trim();
        if (name == null || name.length() == 0 || (!ValidationUtil.isEmail(name) && !ValidationUtil.isMobileNO(RetrievePasswordActivity.name))) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_error));
        } else {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_requestCode));
            //开启倒计时显示
            getCodeTime = 60;
            tv_getcode.setVisibility(View.GONE);
            tvGetCodeTime.setVisibility(View.VISIBLE);
            // Same countdown start as the phone path; the callbacks below reset it on any failure.
            handler.post(timeRunnable);
            // 执行验证码请求操作--请求验证码
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("email", RetrievePasswordActivity.name);
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
            Log.i(TAG, "getEmailCode: " + RetrievePasswordActivity.name);
            String url = Http_URLs.FORGETPSW;
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        Log.e("reasdasd",responseInfo.result);
                        RegisterBean commBean = GsonUtil.getBean(responseInfo.result, RegisterBean.class);
                        ToastUtil.showShort(getApplicationContext(), commBean.getMsg());
                        if (commBean.getErrCode() == 1001) {
                            edit_code.setEnabled(true);
                        } else {
                            GetCodeFailed();
                        }
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, "onFailure: " + msg);
                    GetCodeFailed();
                }
            });
        }
    }

    /**
     * Validates the identifier the same way getEmailCode does, then requires a non-empty code,
     * then a network. It sends no request itself: it starts ResetPasswordActivity with the "email"
     * and "code" extras and finishes, so Back from the next screen does not return here.
     */
    private void EmailNext(){
        name = edit_name.getText().toString().trim();
        code = edit_code.getText().toString().trim();
        if (name == null || name.length() == 0 || (!ValidationUtil.isEmail(name) && !ValidationUtil.isMobileNO(RetrievePasswordActivity.name))) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_error));
            //验证码不能为空
        } else if (code == null || "".equals(code)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_code_null));
        } else {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
                return;
            }
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("email",name);
            intent.putExtra("code",code);
            Log.i(TAG, "EmailNext: -====================================== code ");
            startActivity(intent);
            // Finishing here also drops this screen's pending countdown ticks through onDestroy.
            finish();
        }
    }

    /**
     * The identifier test only rejects a non-empty value that is neither an email nor a mobile
     * number, so an empty identifier passes on to the code check. A successful pass forwards the
     * identifier under the "tel" extra, which the reset screen reads on its phone path.
     */
    private void PhoneNext(){
        name = edit_name.getText().toString().trim();
        code = edit_code.getText().toString().trim();
        if (name != null && name != "" && name.length() > 0 && !ValidationUtil.isEmail(name) && !ValidationUtil.isMobileNO(RetrievePasswordActivity.name)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_error));
            //验证码不能为空
        } else if (code == null || "".equals(code)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_code_null));
        } else {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
                return;
            }
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("tel",name);
            intent.putExtra("code",code);
            Log.i(TAG, "EmailNext: -====================================== code ");
            startActivity(intent);
            finish();
        }
    }





    /**
     * Routes clicks by view id; the get-code and next buttons both pick their variant with the
     * label_language check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LL_register_left_icon:
                finish();
                break;
            case R.id.btn_forgetpass_getphone_yzm:
                if(getResources().getString(R.string.label_language).equals("语言")){
                    getPhoneCode();
                }else{
                    getEmailCode();
                }
                break;
            case R.id.forgetpass_phone:
                if(getResources().getString(R.string.label_language).equals("语言")){
                    PhoneNext();
                }else{
                    EmailNext();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so timeRunnable cannot update views of a destroyed activity.
        handler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    /**
     * Returns the countdown to idle at once, with the same end state as the tick that reaches -1:
     * counter at -1, no pending ticks, label hidden and reset, button visible.
     */
    private void GetCodeFailed() {
        getCodeTime = -1;
        handler.removeCallbacks(timeRunnable);
        tvGetCodeTime.setVisibility(View.GONE);
        tv_getcode.setVisibility(View.VISIBLE);
        tvGetCodeTime.setText(getResources().getString(R.string.reacquire_code));

    }


}
