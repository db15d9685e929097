/*
 * Receives an account identifier and a verification code from the launching intent, checks the two
 * new-password fields, and posts the new password to a server. The finish button takes the phone
 * path when the label_language string equals one fixed Chinese value, and the email path
 * otherwise. Each path reads the intent extras, validates the fields, then sends an asynchronous
 * POST. Its callback toasts the server's message and closes the screen on code 1001. The two paths
 * differ only in the extra key, the form field name and the URL constant, so a caller must supply
 * either "email" or "tel" together with "code".
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Intent;
import android.os.Bundle;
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
import com.evsanex.neekindvr.utils.MD5Util;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.ToastUtil;

/**
 * 修改的密码界面
 */
public class ResetPasswordActivity extends BaseActivity {

    private EditText edit_newpsw,edit_newpsw_agian;
    private TextView btn_finish;
    private LinearLayout register_left_icon;
    /**
     * Filled in again on every click from the intent and the text fields; on the phone path the
     * email field holds the phone number.
     */
    private String email,code,newpsw,newpsw_again;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    /**
     * Wires the back area to close the screen and the finish button to one of the two submit
     * paths.
     */
    private void initView(){
        register_left_icon = (LinearLayout)findViewById(R.id.register_left_icon);
        register_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_newpsw =(EditText) findViewById(R.id.forgetpass_edit_phone);
        edit_newpsw_agian =(EditText) findViewById(R.id.forgetpass_edit_agian);
        btn_finish =(TextView) findViewById(R.id.forgetpass_phone_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on which locale's resources are loaded: only a locale whose
                // label_language resolves to exactly this text gets the phone flow, and every
                // other locale uses the email flow.
                if(getResources().getString(R.string.label_language).equals("语言")){
                    getPhoneNewPsw();
                }else{
                    getEmailNewPsw();
                }

            }
        });

    }

    /**
     * Checks run in a fixed order (empty new password, empty confirmation, mismatch, then
     * network), and only the first failing check shows a toast. Nothing is sent unless all of them
     * pass.
     */
    private void getEmailNewPsw(){
        Intent it = getIntent();
        email  = it.getStringExtra("email");
        code  = it.getStringExtra("code");
        Log.i(TAG, "getEmailNewPsw: ====code===================== ");
        // Trimming means surrounding spaces are not part of the password, so "  abc1 " and "abc1"
        // count as equal, and an all-space entry is treated as empty.
        newpsw = edit_newpsw.getText().toString().trim();
        newpsw_again = edit_newpsw_agian.getText().toString().trim();
        if(newpsw == null || newpsw.isEmpty() || newpsw.length() == 0){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_forget_newpassword));
        }else if(newpsw_again == null || newpsw_again.isEmpty() || newpsw_again.length() == 0){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_forget_newpassword_agian));
        }else if(!newpsw.equals(newpsw_again)){
            ToastUtil.showShort(getApplication(),getResources().getString(R.string.label_forget_newpsw_error));
        }else{
            if(NetworkUtil.isNetworkAvailable(this)){
                RequestParams params = new RequestParams();
                params.addBodyParameter("email", email);
                params.addBodyParameter("action","edit");
                // The typed text is passed through MD5Util.MD5 and that result is sent as newpass.
                // The phone path does the same, so both paths must stay consistent with whatever
                // the server stores.
                params.addBodyParameter("newpass", MD5Util.MD5(newpsw));
                params.addBodyParameter("code",code);
                params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
                HttpUtils httpUtils = new HttpUtils();
                Log.e(TAG,"getEmailNewPsw: ===========================");
                String url = Http_URLs.FORGETPSW_SET_PASSWORD;
                // The request is asynchronous, and the callbacks that toast or finish arrive
                // later, possibly after the user has already left the screen.
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String response = responseInfo.result;
                        // A null or empty body is ignored silently: no toast is shown and the
                        // screen stays open.
                        if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                            Log.e(TAG,"adasfasdgfsd===  "+response);
                            if(response==null||"".equals(response)){
                                return;
                            }
                            // The body is parsed as a RegisterBean and its message is always
                            // shown. Only errCode 1001 closes the screen; any other code leaves it
                            // open so the user can edit and retry.
                            RegisterBean commBean = GsonUtil.getBean(response, RegisterBean.class);
                            ToastUtil.showShort(getApplicationContext(),commBean.getMsg());
                            if (commBean.getErrCode() == 1001) {
                                finish();
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG,"onFailure: "+msg);
                        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
                    }
                });
            }else{
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            }
        }
    }


    /**
     * Phone counterpart of getEmailNewPsw: reads the "tel" extra into the email field and posts it
     * as "tel" to CN_FORGETPSW_SET_PASSWORD. Validation, hashing and response handling are the
     * same.
     */
    private void getPhoneNewPsw(){
        Intent it = getIntent();
        email  = it.getStringExtra("tel");
        code  = it.getStringExtra("code");
        Log.i(TAG, "getEmailNewPsw: ====code===================== ");
        newpsw = edit_newpsw.getText().toString().trim();
        newpsw_again = edit_newpsw_agian.getText().toString().trim();
        if(newpsw == null || newpsw.isEmpty() || newpsw.length() == 0){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_forget_newpassword));
        }else if(newpsw_again == null || newpsw_again.isEmpty() || newpsw_again.length() == 0){
            ToastUtil.showShort(getApplication(), getResources().getString(R.string.label_forget_newpassword_agian));
        }else if(!newpsw.equals(newpsw_again)){
            ToastUtil.showShort(getApplication(),getResources().getString(R.string.label_forget_newpsw_error));
        }else{
            if(NetworkUtil.isNetworkAvailable(this)){
                RequestParams params = new RequestParams();
                params.addBodyParameter("tel", email);
                params.addBodyParameter("action","edit");
                params.addBodyParameter("newpass", MD5Util.MD5(newpsw));
                params.addBodyParameter("code",code);
                params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
                HttpUtils httpUtils = new HttpUtils();
                Log.e(TAG,"getEmailNewPsw: ==================dadaf=========");
                // Phone resets go to a separate URL constant from email resets.
                String url = Http_URLs.CN_FORGETPSW_SET_PASSWORD;
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String response = responseInfo.result;
                        if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                            Log.e(TAG,"adasfasdgfsd===  "+response);
                            if(response==null||"".equals(response)){
                                return;
                            }
                            RegisterBean commBean = GsonUtil.getBean(response, RegisterBean.class);
                            ToastUtil.showShort(getApplicationContext(),commBean.getMsg());
                            if (commBean.getErrCode() == 1001) {
                                finish();
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i(TAG,"onFailure: "+msg);
                        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
                    }
                });
            }else{
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.label_no_networks));
            }
        }
    }






}
