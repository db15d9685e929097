/*
 * Runs a sign-up screen with two flows, chosen by comparing the localized label_language string
 * with a fixed literal. When it matches, a phone number and SMS code are posted to the phone
 * endpoints and the password row is hidden. Otherwise an email, code and password go to the email
 * endpoints. Tapping the code button validates the input, starts a 60-second countdown through
 * timeRunnable on handler, and posts the request; GetCodeFailed stops the countdown when the
 * server rejects the request or it fails. Tapping next validates the fields and posts the
 * registration, then opens LoginActivity (email) or MainActivity (phone) when the reply's errCode
 * is 1001.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.evsanex.neekindvr.model.RegisterBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.MD5Util;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ValidationUtil;

/**
 * Acts as the click listener for the back area, code button, password toggle, next button and
 * agreement row, and onClick dispatches on the view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout LL_reg_left_icon;
    private EditText edit_email;
    private EditText edit_code, edit_password;
    private TextView tv_code;
    private TextView btn_next;
    private ImageView register_password_lock;
    /**
     * Read from the inputs just before each request; in the phone flow, email holds the phone
     * number typed into the same field.
     */
    private String code, email, password;
    /**
     * True while the password is shown as plain text; it flips on each tap of the lock icon.
     */
    private Boolean isHindPasswordFlag = false;
    private TextView tvGetCodeTime;
    /**
     * Seconds left in the resend countdown; -1 is the idle value, and 60 is set when a code is
     * requested.
     */
    private int getCodeTime = -1;
    /**
     * Created along with the activity, so timeRunnable runs on that thread and can update the
     * views directly.
     */
    private Handler handler = new Handler();
    /**
     * Password row, hidden in the phone flow because that flow sends no password.
     */
    private LinearLayout llSetPwd;
    private TextView tvLine;
    private CheckBox checkBox;
    private ConstraintLayout evsanexUserAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Uses the same literal comparison as onClick, so the visible fields match the flow the
        // buttons will use.
        if (getResources().getString(R.string.label_language).equals("语言")) {
            llSetPwd.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        } else {
            llSetPwd.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up every view and wires the listeners; it must run before the language check in
     * onCreate, which reads llSetPwd and tvLine.
     */
    private void initView() {
        edit_email = (EditText) findViewById(R.id.register_edit_phone);
        edit_code = (EditText) findViewById(R.id.register_edit_authcode);
        edit_password = (EditText) findViewById(R.id.register_edit_password);
        register_password_lock = (ImageView) findViewById(R.id.register_password_lock);
        register_password_lock.setOnClickListener(this);
        tv_code = (TextView) findViewById(R.id.reister_getauthcode);
        tvGetCodeTime = (TextView) findViewById(R.id.tv_get_code_time);
        btn_next = (TextView) findViewById(R.id.register_next);
        tv_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        LL_reg_left_icon = (LinearLayout) findViewById(R.id.LL_reg_left_icon);
        LL_reg_left_icon.setOnClickListener(this);
        llSetPwd = (LinearLayout) findViewById(R.id.ll_set_pwd);
        tvLine = (TextView) findViewById(R.id.tv_line);

        checkBox = (CheckBox) findViewById(R.id.cb_agree);
        evsanexUserAgreement = (ConstraintLayout) findViewById(R.id.cl_evsanex_user_agreement);
        evsanexUserAgreement.setOnClickListener(this);
        // Next stays enabled only while the agreement box is checked, and unchecking it disables
        // the button again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_next.setEnabled(isChecked);
            }
        });
    }

    /**
     * Checks email, code, password length and network in that order, stopping at the first failure
     * with a toast, and only then posts the registration.
     */
    private void EmailNext() {
        code = edit_code.getText().toString().trim();
        password = edit_password.getText().toString().trim();
        email = edit_email.getText().toString().trim();
        // An empty email shows the enter-email toast; a non-empty one must also pass
        // ValidationUtil.isEmail.
        if (email != null && (!email.equals(""))) {
            if (email.length() <= 0) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_email));
                return;
            }
            if (!ValidationUtil.isEmail(email)) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_email_format_error));
                return;
            }
        } else {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_email));
            return;
        }
        if ("".equals(code) || code == null) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_code_null));
            return;
        }
        if (password != null) {
            // After trimming, the password length must lie in 6..15: "abc12" (5 characters) is
            // rejected, while a 15-character password passes.
            if (password.length() < 6 || password.length() > 15) {
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_password));
                return;
            }
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            return;
        }
        // Repeats the earlier checks as one guard before the request is built.
        if (ValidationUtil.isEmail(email) && (code != null) && password.length() > 5 && password.length() <= 15) {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("email", email);
            params.addBodyParameter("type", "email");
            params.addBodyParameter("code", code);
            params.addBodyParameter("action", "register");
            // Only the MD5 digest of the password goes into the request body, not the typed text.
            params.addBodyParameter("password", MD5Util.MD5(password));
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));//添加语言标识
            http.send(HttpRequest.HttpMethod.POST, Http_URLs.REGISTER, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A null or empty body is ignored; otherwise GsonUtil parses it into
                    // RegisterBean, and its msg is shown whatever the errCode.
                    if (!(responseInfo.result == null) && !"".equals(responseInfo.result)) {
                        Log.e("RegisterActivity", responseInfo.result);
                        RegisterBean commBean = GsonUtil.getBean(responseInfo.result, RegisterBean.class);
                        ToastUtil.show(RegisterActivity.this, commBean.getMsg());
                        // Only errCode 1001 opens LoginActivity; finish removes this screen so
                        // back does not return to it.
                        if (commBean.getErrCode() == 1001) {
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.e(TAG, "onFailure: " + s);
                    ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
                }
            });
        }
    }

    /**
     * Phone registration: the email field must hold exactly 11 characters with no '@', the code
     * must be present and the network up, and then tel, code and language are posted without any
     * password.
     */
    private void PhoneNext() {
        code = edit_code.getText().toString().trim();
        email = edit_email.getText().toString().trim();
        // For example, "12345678901" (11 characters) passes, while "123" or any text containing
        // '@' shows the enter-email toast.
        if (email == "" || email == null || email.contains("@") || email.length() != 11) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_email));
            return;
        }
        if ("".equals(code) || code == null) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_code_null));
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            return;
        }
        if (code != null) {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("tel", email);
            params.addBodyParameter("code", code);
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));//添加语言标识
            http.send(HttpRequest.HttpMethod.POST, Http_URLs.cn_reg_register, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (!(responseInfo.result == null) && !"".equals(responseInfo.result)) {
                        RegisterBean commBean = GsonUtil.getBean(responseInfo.result, RegisterBean.class);
                        ToastUtil.showShort(getApplicationContext(), commBean.getMsg());
                        // On errCode 1001, the returned cookie and a LoginSuccess flag of "1" are
                        // saved in shared preferences before MainActivity opens, so the user lands
                        // in the app without the login screen.
                        if (commBean.getErrCode() == 1001) {
                            String cookie = commBean.getCookie();
                            SharedPreUtils.saveStringData(RegisterActivity.this, "cookie", cookie);
                            SharedPreUtils.saveStringData(getApplicationContext(), "LoginSuccess", "1");
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.i(TAG, "onFailure: " + s);
                }
            });
        }
    }

    /**
     * Requests an email code; only the network check and the format check below run before the
     * countdown starts.
     */
    private void getEmailCode() {
        email = edit_email.getText().toString().trim();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            return;
        }
        // An empty input is not rejected here; only a non-empty, malformed one is
        if (email != null && (!email.equals("")) && email.length() > 0
                && !ValidationUtil.isEmail(email) && !ValidationUtil.isMobileNO(email)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_email_format_error));
            return;
        }
        // The countdown starts before the reply arrives, so the code button is hidden at once and
        // cannot be tapped again during the wait; GetCodeFailed undoes this if the request does
        // not succeed.
        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_requestCode));
        getCodeTime = 60;
        tv_code.setVisibility(View.GONE);
        tvGetCodeTime.setVisibility(View.VISIBLE);
        // post runs the first tick right away, which shows 59.
        handler.post(timeRunnable);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", email);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));//添加语言标识
        http.send(HttpRequest.HttpMethod.POST, Http_URLs.en_reg_getcode, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!(responseInfo.result == null) && !"".equals(responseInfo.result)) {
                            Log.e("reasdasd", responseInfo.result);
                            RegisterBean commBean = GsonUtil.getBean(responseInfo.result, RegisterBean.class);
                            ToastUtil.showShort(RegisterActivity.this, commBean.getMsg());
                            // A 1001 reply enables the password field; any other errCode resets
                            // the countdown so the user can ask again.
                            if (commBean.getErrCode() == 1001) {
                                edit_password.setEnabled(true);
                            } else {
                                GetCodeFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e(TAG, "onFailure: " + s);
                        GetCodeFailed();
                    }
                });

    }

    /**
     * Phone variant: it only checks that the field holds exactly 11 characters before starting the
     * same countdown and posting tel to the phone code endpoint.
     */
    private void getPhoneCode() {
        email = edit_email.getText().toString().trim();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            return;
        }
        if (email.length() != 11) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_phone_format_error));
            return;
        }
        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_register_requestCode));
        getCodeTime = 60;
        tv_code.setVisibility(View.GONE);
        tvGetCodeTime.setVisibility(View.VISIBLE);
        handler.post(timeRunnable);


        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", email);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));//添加语言标识
        http.send(HttpRequest.HttpMethod.POST, Http_URLs.cn_reg_getcode, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!(responseInfo.result == null) && !("".equals(responseInfo.result))) {
                            Log.e("reasdasd", responseInfo.result);
                            RegisterBean commBean = GsonUtil.getBean(responseInfo.result, RegisterBean.class);
                            ToastUtil.showShort(getApplicationContext(), commBean.getMsg());
                            // Unlike the email variant, a 1001 reply leaves the password field
                            // alone; only another errCode or a transport failure resets the
                            // countdown.
                            if (commBean.getErrCode() != 1001) {
                                GetCodeFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i(TAG, "onFailure: " + s);
                        GetCodeFailed();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LL_reg_left_icon:
                finish();
                break;
            case R.id.reister_getauthcode:
                // Chooses between the phone and email code request by the same literal comparison
                // as onCreate.
                if (getResources().getString(R.string.label_language).equals("语言")) {
                    getPhoneCode();
                } else {
                    getEmailCode();
                }
                break;
            case R.id.register_password_lock:
                // Each tap switches between the visible and hidden password input types and the
                // matching lock icon.
                isHindPasswordFlag = !isHindPasswordFlag;
                if (isHindPasswordFlag) {
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    register_password_lock.setImageResource(R.mipmap.login_password_lock_check);
                } else {
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    register_password_lock.setImageResource(R.mipmap.login_password_lock_normal);
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // typed text.
                Editable etable = edit_password.getText();
                Selection.setSelection(etable, etable.length());
                break;
            case R.id.register_next:
                if (getResources().getString(R.string.label_language).equals("语言")) {
                    PhoneNext();
                } else {
                    EmailNext();
                }
                break;
            case R.id.cl_evsanex_user_agreement:
                Intent intent = new Intent(this, LinkWebsiteActivity.class);
                String uri;
                // When askLanguageCheck returns "en", the English agreement is chosen; any other
                // value gets the CN one. LinkWebsiteActivity receives the address under "uri" and
                // the title under "webtitle".
                if (CheckLanguage.askLanguageCheck(this).equals("en")) {
                    uri = Http_URLs.APPS_AGREEMENT_EN;
                } else {
                    uri = Http_URLs.APPS_AGREEMENT_CN;
                }
                intent.putExtra("uri", uri);
                intent.putExtra("webtitle", getString(R.string.evsanex_user_agreement));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the countdown stops posting and touching views once the
        // activity is gone.
        handler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }


    /**
     * Countdown tick: it decrements first, then shows the number, and reposts itself after one
     * second while the value is 0 or more. Starting from 60, it shows 59 at once and reaches 0
     * after 59 seconds. The next tick takes it to -1, hides the countdown and shows the code
     * button again, leaving getCodeTime at the idle value.
     */
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            getCodeTime--;
            tvGetCodeTime.setText(getCodeTime + getResources().getString(R.string.reacquire_code));
            if (getCodeTime >= 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
                tvGetCodeTime.setVisibility(View.GONE);
                tv_code.setVisibility(View.VISIBLE);
                tvGetCodeTime.setText(getResources().getString(R.string.reacquire_code));
            }
        }
    };


    /**
     * Ends the countdown early and restores the code button; setting -1 matches the idle value a
     * finished countdown leaves behind, and the label is reset to its text without a number.
     */
    private void GetCodeFailed() {
        getCodeTime = -1;
        handler.removeCallbacks(timeRunnable);
        tvGetCodeTime.setVisibility(View.GONE);
        tv_code.setVisibility(View.VISIBLE);
        tvGetCodeTime.setText(getResources().getString(R.string.reacquire_code));
    }

}
