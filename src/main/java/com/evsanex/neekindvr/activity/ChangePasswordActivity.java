/*
 * Lets the signed-in user change their password by entering the old password once and the new
 * password twice. change() checks the three fields in order and stops at the first problem with a
 * message, then needs a network before it posts MD5 hashes of the old and new passwords, along
 * with the stored cookie and language, to the password endpoint. Whatever message the server
 * returns is shown. Error code 1001 sends the user to LoginActivity after a short delay. The
 * keyboard is hidden when the back button is tapped and again whenever the activity stops.
 */
package com.evsanex.neekindvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.MD5Util;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout lin_back;
    private TextView tv_title;
    private InputMethodManager imm;
    private EditText edit_old;
    private EditText edit_new;
    private EditText edit_newagian;
    private TextView tv_save;
    private String password_old;
    private String password_new;
    private String password_newagian;
    private String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }
    // 隐藏键盘
    public void hideInput() {
        // With no focused view there is no window token to pass, so the call is skipped.
        if (getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }
    private void initView(){
        lin_back = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        tv_save = (TextView) findViewById(R.id.titlebar_right_tv);
        tv_title.setText(getResources().getString(R.string.label_change_password));

        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.label_complete));
        lin_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        edit_old = (EditText) findViewById(R.id.edit_password_old);
        edit_new = (EditText) findViewById(R.id.edit_password_new);
        edit_newagian = (EditText) findViewById(R.id.edit_password_new_agian);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_icon:
                hideInput();
                finish();
                break;
            case R.id.titlebar_right_tv:
                change();
                break;
                default:
                    break;
        }
    }

    /**
     * The checks run in this order: old password present, new password present, new password
     * length between 6 and 18 characters, confirmation present, and confirmation equal to the new
     * password. Only the first failing check is reported. All values are trimmed first, so
     * whitespace-only input counts as empty, and spaces at either end are not part of the password
     * that gets hashed.
     */
    private void change() {
        final String cookie = SharedPreUtils.getStringData(getApplication(), "cookie", "");
        //获取原密码
        password_old =edit_old.getText().toString().trim();
        //新密码设置
        password_new =edit_new.getText().toString().trim();
        password_newagian =edit_newagian.getText().toString().trim();
        if (password_old==null||"".equals(password_old)){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_inputOldPassword));
            return;
        }
        if (password_new==null||"".equals(password_new)){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_inputNewPassword));
            return;
        }
        // The length is checked before the confirmation, so a new password that is too short is
        // reported even if the confirmation field is still empty.
        if(password_new.length()<6||password_new.length()>18){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_inputPasswordNumError));
            return;
        }
        if (password_newagian==null||"".equals(password_newagian)){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_inputNewPasswordAgain));
            return;
        }
        if(!password_new.equals(password_newagian)){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_inputPasswordNotSame));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            return;
        }
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", cookie);
        // Only MD5 digests of the passwords are sent; the plain text never goes into the request
        // body.
        params.addBodyParameter("pw", MD5Util.MD5(password_old));
        params.addBodyParameter("newpw", MD5Util.MD5(password_new));
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.EDITPW, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = responseInfo.result;
                if (response == null || "".equals(response)) {
                    return;
                }
                Log.e("change",response);
                CommBean bean = GsonUtil.getBean(response, CommBean.class);
                if (bean == null) {
                    return;
                }
                // The server message is shown for every parsable reply, whether it reports success
                // or failure.
                ToastUtil.showShort(getApplication(), bean.getMsg());
                // Only error code 1001 leads on to the login screen. Any other code leaves the
                // user on this screen with the fields still filled in.
                if(bean.getErrCode()==1001){
                    // The 500 ms delay gives the toast time to appear before this activity closes.
                    // The Handler posts to the looper of the thread that runs this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent=new Intent(ChangePasswordActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    },500);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure: "+msg);
            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // 隐藏输入法软键盘
        View view = getWindow().peekDecorView();
        // peekDecorView returns null if the window has no decor yet, and in that case there is
        // nothing to hide the keyboard from.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
