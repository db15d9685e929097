/*
 * Drives a login screen that signs a user in either with an account and password or with a phone
 * number and a texted verification code, then stores the session. onCreate picks which form is
 * shown by comparing the label_language resource against a literal, and onClick routes every tap
 * to mode switching, password visibility, code requests, login or navigation. Both login paths
 * POST to the same LOGIN endpoint with a different "type"; when errCode is 1001 they save a login
 * flag, cookie and uid in shared preferences, set LOGIN_RESULT with the raw response, start
 * getUserInfo and finish. Requesting a code starts a one-second countdown on a Handler, which
 * GetCodeFailed and onDestroy cancel.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.model.FastLoginBean;
import com.evsanex.neekindvr.model.LoginBean;
import com.evsanex.neekindvr.model.UserInfoBean;
import com.evsanex.neekindvr.model.UserInfoListBean;
import com.evsanex.neekindvr.model.YanZhengMaBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.MD5Util;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView IvBack;
    private EditText edit_email;
    private EditText edit_password;
    private LinearLayout linear_regsiter;
    private LinearLayout linear_forget;
    private TextView btn_login;
    /**
     * Last password or verification code read from the form. It is static, so every LoginActivity
     * instance shares it, and normalLogin reads it again inside its success callback to store its
     * hash.
     */
    private static String code;
    private ImageView login_btn_showpsw;
    /**
     * True while the password field shows plain text; each tap on login_btn_showpsw flips it.
     */
    private Boolean isHindPasswordFlag = false;
    /**
     * Trimmed text of the username field. It is an account name for password login and a phone
     * number for fast login and code requests; static like code.
     */
    private static String email;
    private TextView tvFastLogin;
    private TextView tvTitle;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvGetCodeTime;
    /**
     * Result code passed to setResult on a successful login, so the launching activity can tell a
     * completed login from a plain back press.
     */
    public static final int LOGIN_RESULT = 111;
    /**
     * Replaced by the parsed response in normalLogin, so after a login it holds the latest server
     * reply, not necessarily the shared singleton.
     */
    LoginBean mLoginBeanInstance = LoginBean.getInstance();
    /**
     * Seconds left in the resend countdown. -1 means no countdown is running, which is both the
     * start value and what GetCodeFailed resets it to.
     */
    private int getCodeTime = -1;
    /**
     * Created with no Looper argument while the activity is built, so it posts to the main thread
     * and the countdown may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * 1 selects the verification-code form and 0 the password form. It starts at 1 to match
     * onCreate, which shows the code form when the language label matches; in the other branch it
     * stays 1 but is never consulted, because activity_login then always calls normalLogin.
     */
    private int loginStyle = 1;
    private LinearLayout llFastLogin;
    private LinearLayout llPwdLogin;
    private static List<UserInfoListBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        String labelLanguage = getResources().getString(R.string.label_language);
        // The literal comparison decides which layout to show: a match shows the mode toggle and
        // the code form, anything else hides the toggle and shows only the password form with its
        // own title and button text.
        if(labelLanguage.equals("语言")) {
            tvFastLogin.setVisibility(View.VISIBLE);
            llFastLogin.setVisibility(View.VISIBLE);
            llPwdLogin.setVisibility(View.GONE);
        } else {
            tvFastLogin.setVisibility(View.GONE);
            tvTitle.setText(getResources().getString(R.string.label_mine_person));
            btn_login.setText(getResources().getString(R.string.label_login));
            llFastLogin.setVisibility(View.GONE);
            llPwdLogin.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        IvBack = (ImageView) findViewById(R.id.iv_denglu_delete);
        IvBack.setOnClickListener(this);
        edit_email = (EditText) findViewById(R.id.login_edit_username);
        edit_password = (EditText) findViewById(R.id.login_edit_password);
        login_btn_showpsw = (ImageView) findViewById(R.id.login_btn_showpsw);
        login_btn_showpsw.setOnClickListener(this);
        btn_login = (TextView) findViewById(R.id.activity_login);
        linear_regsiter = (LinearLayout) findViewById(R.id.login_regster_lin);
        linear_forget = (LinearLayout) findViewById(R.id.login_forget_lin);
        btn_login.setOnClickListener(this);
        linear_regsiter.setOnClickListener(this);
        linear_forget.setOnClickListener(this);
        tvFastLogin = (TextView) findViewById(R.id.tv_fast_login);
        tvFastLogin.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etCode = (EditText) findViewById(R.id.et_code);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        tvGetCodeTime = (TextView) findViewById(R.id.tv_get_code_time);
        tvGetCode.setOnClickListener(this);
        llPwdLogin = (LinearLayout) findViewById(R.id.ll_pwd_login);
        llFastLogin = (LinearLayout) findViewById(R.id.ll_fast_login);
    }

    /**
     * Validates the account and password fields, then posts a type-1 login; every outcome is
     * reported to the user as a toast.
     */
    private void normalLogin() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
        } else {
            // trim() strips surrounding spaces, so input made only of spaces counts as empty in
            // the checks below.
            email = edit_email.getText().toString().trim();
            code = edit_password.getText().toString().trim();
            if (email == null || "".equals(email) || email.length() == 0) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_error));
            } else if (code == null || "".equals(code) || code.length() == 0) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_login_password));
            } else if (code.length() < 6 || code.length() > 15) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_password));
            } else {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("username", email);
                params.addBodyParameter("type", "1");
                // Only the MD5 hash of the password goes into the request body; the same hash is
                // stored under "code" on success.
                params.addBodyParameter("password", MD5Util.MD5(code));
                params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
                httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.LOGIN, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i(TAG, "onSuccess: " + responseInfo.result);
                        String response = responseInfo.result;
                        if (response != null) {
                            //解析json数据
                            mLoginBeanInstance = GsonUtil.getBean(response, LoginBean.class);
                            //显示提示消息
                            ToastUtil.showShort(getApplicationContext(), mLoginBeanInstance.getMsg());
                            // 1001 is the only errCode treated as success; any other value shows
                            // the server message and leaves the screen open so the user can retry.
                            if (mLoginBeanInstance.getErrCode() == 1001) {
                                SharedPreUtils.saveStringData(getApplicationContext(), "LoginSuccess", "1");
                                Intent intent = new Intent();
                                intent.putExtra("response", response);
                                // The result is set before finish so it reaches the caller once
                                // this activity closes.
                                setResult(LOGIN_RESULT, intent);
                                // The profile request is fired without waiting; the saves and
                                // finish below run right away, and its own callback stores the
                                // profile later if the server returns one.
                                getUserInfo(mLoginBeanInstance.getCookie());
                                SharedPreUtils.saveStringData(getApplicationContext(), "code", MD5Util.MD5(code));
                                SharedPreUtils.saveStringData(getApplicationContext(), "cookie", mLoginBeanInstance.getCookie());
                                SharedPreUtils.saveStringData(getApplicationContext(), "uid", mLoginBeanInstance.getUid());
                                SharedPreUtils.saveStringData(getApplicationContext(), "msg", mLoginBeanInstance.getMsg());
                                SharedPreUtils.saveIntData(getApplicationContext(), "errCode", mLoginBeanInstance.getErrCode());
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i(TAG, "onFailure: " + s);
                        // Any transport failure is shown as the no-network message, whatever the
                        // actual cause.
                        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
                    }
                });
            }
        }
    }

    /**
     * Validates the phone number and the texted code, then posts a type-2 login carrying the phone
     * under "tel".
     */
    private void fastLogin() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
        } else {
            email = edit_email.getText().toString().trim();
            code = etCode.getText().toString().trim();
            if (email == null || "".equals(email) || email.length() == 0) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_error));
            } else if (code == null || "".equals(code) || code.length() != 6) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_login_yan_zheng_ma));
            } else {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("tel", email);
                params.addBodyParameter("code", code);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
                httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.LOGIN, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i(TAG, "onSuccess: " + responseInfo.result);
                        String response = responseInfo.result;
                        if (response != null) {
                            FastLoginBean mFastLoginBean;
                            mFastLoginBean = GsonUtil.getBean(response, FastLoginBean.class);
                            ToastUtil.showShort(getApplicationContext(), mFastLoginBean.getMsg());
                            // On success this path saves the flag, cookie and uid but, unlike
                            // normalLogin, no password hash, message or errCode.
                            if (mFastLoginBean.getErrCode() == 1001) {
                                SharedPreUtils.saveStringData(getApplicationContext(), "LoginSuccess", "1");
                                SharedPreUtils.saveStringData(getApplicationContext(), "cookie", mFastLoginBean.getCookie());
                                SharedPreUtils.saveStringData(getApplicationContext(), "uid", mFastLoginBean.getUid());
                                Intent intent = new Intent();
                                intent.putExtra("response", response);
                                setResult(LOGIN_RESULT, intent);
                                getUserInfo(mFastLoginBean.getCookie());
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request is only logged here; no toast is shown.
                        Log.i(TAG, "onFailure: " + s);
                    }
                });
            }
        }
    }

    /**
     * Fetches the logged-in user's profile and caches the raw JSON in shared preferences under
     * "userinfo".
     */
    private void getUserInfo(String cookie) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The session cookie is sent as a body parameter named "Cookie" with the value "key="
        // followed by the cookie, for example "key=abc" for cookie "abc".
        params.addBodyParameter("Cookie", "key=" + cookie);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.GETUSERINFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                String response = responseInfo.result;
                // An empty or null reply leaves any earlier cached profile untouched.
                if (response == null || response.isEmpty()) {
                    return;
                }else {
                    Log.e("response",response);
                    UserInfoBean userInfoBean;
                    userInfoBean = GsonUtil.getBean(response, UserInfoBean.class);
                    // The profile is cached only when the reply's errCode is 1001; other replies
                    // are parsed and dropped.
                    if(userInfoBean.getErrCode()==1001){
                        SharedPreUtils.saveStringData(getApplication(),"userinfo",response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i(TAG, "onFailure: " + s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_denglu_delete:
                finish();
                break;
            case R.id.tv_fast_login:
                // Toggles between the two login modes; each branch sets the title, toggle text,
                // button label and loginStyle, then hideAndDisplay swaps the visible form.
                if (loginStyle == 0) {
                    tvTitle.setText("快捷登录");
                    tvFastLogin.setText("密码登录");
                    loginStyle = 1;
                    btn_login.setText(getResources().getString(R.string.label_fast_login));
                    hideAndDisplay(loginStyle);
                } else if (loginStyle == 1) {
                    tvTitle.setText("密码登录");
                    tvFastLogin.setText("快捷登录");
                    loginStyle = 0;
                    btn_login.setText(getResources().getString(R.string.label_login));
                    hideAndDisplay(loginStyle);
                }
                break;
            case R.id.login_btn_showpsw:
                // Flips the flag first so the branch below applies the new state: true shows plain
                // text with the checked icon, false masks the text again.
                isHindPasswordFlag = !isHindPasswordFlag;
                if (isHindPasswordFlag) {
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    login_btn_showpsw.setImageResource(R.mipmap.login_password_lock_check);//按下显示明文
                } else {
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    login_btn_showpsw.setImageResource(R.mipmap.login_password_lock_normal);//默认隐藏密码
                }
                // After the input type changes, the cursor is placed after the last character so
                // the user can keep typing at the end.
                Editable etable = edit_password.getText();
                Selection.setSelection(etable, etable.length());
                break;
            case R.id.tv_get_code:
                getPhoneCode();
                break;
            case R.id.activity_login:
                String labelLanguage = getResources().getString(R.string.label_language);
                // Only when the language label matches does loginStyle choose the path: 0 for
                // password login, 1 for code login.
                if(labelLanguage.equals("语言")) {
                    if (loginStyle == 0) {
                        normalLogin();
                    } else if (loginStyle == 1) {
                        fastLogin();
                    }
                } else {
                    normalLogin();
                }
                break;
            case R.id.login_regster_lin:
                //跳转去注册页面
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_forget_lin:
                //跳转去找回密码
                Intent intent_forget = new Intent(this, RetrievePasswordActivity.class);
                startActivity(intent_forget);
                break;
        }

    }

    /**
     * The parameter hides the field of the same name; callers pass the value they have just set,
     * and any value other than 0 or 1 changes nothing.
     */
    private void hideAndDisplay(int loginStyle) {
        if (loginStyle == 1) {
            llFastLogin.setVisibility(View.VISIBLE);
            llPwdLogin.setVisibility(View.GONE);
        } else if (loginStyle == 0) {
            llPwdLogin.setVisibility(View.VISIBLE);
            llFastLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the phone number, starts the resend countdown and asks the server to text a
     * verification code.
     */
    private void getPhoneCode() {
        email = edit_email.getText().toString().trim();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
        } else if (email.length() != 11) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_phone_format_error));
        } else {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_requestCode));
            // The countdown starts before the request is sent, so the get-code button is hidden at
            // once, which keeps it from being tapped again while the request is pending.
            getCodeTime = 60;
            tvGetCode.setVisibility(View.GONE);
            tvGetCodeTime.setVisibility(View.VISIBLE);
            handler.post(timeRunnable);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("tel", email);
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
            httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.fast_login_getcode, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i(TAG, "onSuccess: " + responseInfo.result);
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        YanZhengMaBean commBean = GsonUtil.getBean(responseInfo.result, YanZhengMaBean.class);
                        ToastUtil.showShort(getApplicationContext(), commBean.getMsg());
                        // Any errCode other than 1001 shows the server message and restores the
                        // get-code button through GetCodeFailed.
                        if (commBean.getErrCode() != 1001) {
                            GetCodeFailed();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.i(TAG, "onFailure: " + s);
                    // A transport failure restores the button the same way as a rejected request.
                    GetCodeFailed();

                }
            });

        }
    }

    //获取验证码倒计时
    Runnable timeRunnable = new Runnable() {
        // Each tick decrements first and then shows the value: starting from 60 the first run
        // shows 59, ticks continue every second down to 0, and the run that reaches -1 stops
        // posting and brings back the get-code button.
        @Override
        public void run() {
            getCodeTime--;

            String getAginTime = getCodeTime + getResources().getString(R.string.reacquire_code);
            tvGetCodeTime.setText(getAginTime);
            // The repost is skipped only once the counter goes below zero, which ends the loop.
            if (getCodeTime >= 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
                tvGetCodeTime.setVisibility(View.GONE);
                tvGetCode.setVisibility(View.VISIBLE);
                tvGetCodeTime.setText(getResources().getString(R.string.reacquire_code));
            }
        }
    };

    /**
     * Hides the soft keyboard whenever the screen stops being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // peekDecorView returns null when the window has no decor view yet, so the keyboard is
        // only dismissed when a window token exists.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed before destruction so the runnable cannot update views of a
        // destroyed activity.
        handler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    //验证码获取失败
    private void GetCodeFailed() {
        getCodeTime = -1;
        handler.removeCallbacks(timeRunnable);
        tvGetCodeTime.setVisibility(View.GONE);
        tvGetCode.setVisibility(View.VISIBLE);
        tvGetCodeTime.setText(getResources().getString(R.string.reacquire_code));
    }
}
