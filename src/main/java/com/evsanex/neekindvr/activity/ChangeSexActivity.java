/*
 * Lets the user pick one of two gender labels and uploads the choice to the server. initView wires
 * the title bar and the two label rows, shows the tick that matches the "gender" intent extra, and
 * keeps the current choice in the gender field. Tapping the save text passes that field to
 * synPostReply, which posts it as a key/field/value form and closes the screen once the server
 * returns a reply that can be parsed.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

public class ChangeSexActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_save;
    private TextView tv_title;
    private LinearLayout lin_back;

    private TextView TV_man,TV_girl;
    private ImageView IV_man_imageview,IV_girl_imageview;
    /**
     * Holds the trimmed text of the last tapped label, or the intent extra until a label is
     * tapped; this exact string is what gets uploaded.
     */
    private String gender="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sex);
        initView();

    }

    private void initView() {
        lin_back = (LinearLayout) findViewById (R.id.titlebar_left_icon);
        tv_title = (TextView)findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_change_Sex));
        tv_save = (TextView)findViewById(R.id.titlebar_right_tv);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.label_saves));
        lin_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        TV_man = (TextView) findViewById (R.id.TV_man);
        // trim() strips these padding spaces wherever the label text is compared or stored, so
        // they widen only the tap area and leave the gender value unchanged.
        TV_man.append("                     ");  // 用空格扩大点击范围
        // The listener reads IV_man_imageview, which is assigned a few lines below; that works
        // because no click can arrive before initView has returned.
        TV_man.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                IV_man_imageview.setVisibility(View.VISIBLE);
                IV_girl_imageview.setVisibility(View.GONE);
                gender = TV_man.getText().toString().trim();


            }
        });

        IV_man_imageview = (ImageView) findViewById (R.id.IV_man_imageview);

        TV_girl = (TextView) findViewById (R.id.TV_girl);
        TV_girl.append("                    ");
        TV_girl.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                IV_man_imageview.setVisibility(View.GONE);
                IV_girl_imageview.setVisibility(View.VISIBLE);
                gender = TV_girl.getText().toString().trim();

            }
        });
        IV_girl_imageview = (ImageView) findViewById (R.id.IV_girl_imageview);

        // The extra is compared with the trimmed label texts. If it matches neither, no tick is
        // changed here and gender still holds the extra, so saving without a tap resends it as it
        // was.
        gender = getIntent().getStringExtra("gender");
        if(gender.equals(TV_man.getText().toString().trim()))
        {
            IV_man_imageview.setVisibility(View.VISIBLE);
        }
        else if(gender.equals(TV_girl.getText().toString().trim()))
        {
            IV_girl_imageview.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                finish();
                break;
            case R.id.titlebar_right_tv:
                // The upload is asynchronous, so the keyboard is hidden right away, before any
                // reply arrives; the screen closes later, and only from the success callback.
                synPostReply("gender",gender);
                /*为关闭输入法做准备拿到全局的view*/
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }



    /**
     * Sends one profile field to Http_URLs.SYNUSERINFO. The stored "cookie" preference (empty
     * string if absent) goes as "key", the field name as "field" and the new text as "value". With
     * no network, only a toast is shown and nothing is sent.
     */
    private void synPostReply(String key, String value) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(this, getResources().getString(R.string.label_no_networks));
        } else {
            String cookie = SharedPreUtils.getStringData(this, "cookie", "");
            HttpUtils mHttpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("key", cookie);
            params.addBodyParameter("field", key);
            params.addBodyParameter("value", value);
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.SYNUSERINFO, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String response = responseInfo.result;
                    // A null or empty body leaves the activity open and shows no message.
                    if (response != null && !"".equals(response)) {
                        Log.e("response", response);
                        // If the reply parses into a CommBean, its msg is shown and the activity
                        // finishes; if the parse gives null, the generic error toast is shown
                        // instead.
                        CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                        if (commBean != null && !"".equals(commBean)) {
                            ToastUtil.showShort(ChangeSexActivity.this, commBean.getMsg());
                            finish();

                        } else {
                            ToastUtil.showShort(ChangeSexActivity.this, "upload info error");
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures only show a toast, and the screen stays open so the user
                    // can save again.
                    ToastUtil.showShort(ChangeSexActivity.this, "upload info error");
                }
            });
        }
    }



}
