/*
 * Edits the user's signature, shows a live count of the characters left and uploads the result as
 * a profile field. initView fills the EditText from the "signature" intent extra and attaches a
 * TextWatcher that measures the text with length(), trims input beyond MaxInput and refreshes the
 * counter. The completion text in the title bar sends the trimmed text through synPostReply, which
 * posts it and closes the screen after a reply that can be parsed.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

public class ChangeSignatureActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_save;
    private TextView tv_title;
    private LinearLayout lin_back;
    private EditText ET_signature;
    /**
     * Fetched in onCreate before initView runs, so hideInput can use it when the back area is
     * tapped.
     */
    private android.view.inputmethod.InputMethodManager imm;  //关闭软键盘使用
    private TextView TV_inputNum;
    private CharSequence tempInput;
    /**
     * Limit in units of length(): for example 30 Chinese characters, 60 other characters, or 20
     * Chinese plus 20 others.
     */
    private int MaxInput = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_change_signature);
        /*隐藏键盘用*/
        imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        initView();

    }

    /**
     * Returns early when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideInput() {
        if (getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initView() {

        lin_back = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        tv_title = (TextView)findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_change_signature));
        tv_save = (TextView)findViewById(R.id.titlebar_right_tv);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.label_complete));
        lin_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);


        String signature = getIntent().getStringExtra("signature");
        ET_signature = (EditText) findViewById(R.id.ET_signature);
        ET_signature.setText(signature);
        // Places the cursor after the preloaded text so that typing continues at its end.
        ET_signature.setSelection(ET_signature.length()); //输入光标在最右

        //显示并监听减少输入
        TV_inputNum = (TextView)findViewById(R.id.TV_inputNum);

        // The counter shows MaxInput minus the rounded-up length; a 10-letter Latin signature
        // counts 5, so the counter shows 25.
        TV_inputNum.setText("" + (int) (MaxInput - length(ET_signature.getText().toString())));

        ET_signature.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tempInput = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double InputNum;
                // Uses the same weighting as the counter, so the limit and the displayed number
                // agree.
                InputNum =  length(String.valueOf(s));

                Log.i(TAG, "afterTextChanged: " + InputNum);
                int selectionStart = ET_signature.getSelectionStart();
                int selectionEnd = ET_signature.getSelectionEnd();
                // When the text is over the limit, the range from one character before the cursor
                // to the selection end is removed. setText then fires this watcher again on the
                // shortened text, so the check repeats, and the cursor is moved back to the end.
                if (InputNum > MaxInput) { // 超出上限时删除光标前刚输入的字符
                    s.delete(selectionStart - 1, selectionEnd);
                    ET_signature.setText(s);
                    ET_signature.setSelection(ET_signature.length()); //输入光标在最右

                }
                // Recomputed from the EditText rather than from s, so the number reflects the text
                // after any deletion above.
                TV_inputNum.setText(""+ (int) (MaxInput - length(ET_signature.getText().toString())));//更新显示输入数字

            }
        });
    }

    /**
     * 计算字数，一个汉字计为1，其他字符计为0.5，结果向上取整
     *
     */
    public static  double length(String value) {
            // Only chars in U+4E00 to U+9FA5 add 1, so Chinese punctuation and full-width symbols
            // add 0.5. For example, "ab" gives 1, "abc" gives 1.5 rounded to 2, "你好a" gives 2.5
            // rounded to 3, and an empty string gives 0, so the counter shows the full 30.
            double valueLength = 0;
            String chinese = "[\u4e00-\u9fa5]";
            for (int i = 0; i < value.length(); i++) {
                    String temp = value.substring(i, i + 1);
                    if (temp.matches(chinese)) {
                            valueLength += 1; //中文字符长度为1
                    } else {
                            valueLength += 0.5;  //其他字符长度为0.5
                    }
            }
            return Math.ceil(valueLength);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                // Hides the keyboard through the focused view's token before the activity closes.
                hideInput();
                finish();
                break;
            case R.id.titlebar_right_tv:
                // The request is queued asynchronously; the keyboard is hidden right after, and
                // the screen closes only from the success callback.
                synPostReply("signature",ET_signature.getText().toString().trim());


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
     * Posts one field to Http_URLs.SYNUSERINFO with the stored "cookie" preference as "key" (empty
     * if missing), plus "field" and "value". With no network, only a toast appears.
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
                    // A null or empty body shows nothing and leaves the activity open.
                    if (response != null && !"".equals(response)) {
                        Log.e("response", response);
                        CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                        // A parsed CommBean shows its msg and closes the screen; if the parse
                        // gives null, the generic error toast is shown.
                        if (commBean != null && !"".equals(commBean)) {
                            ToastUtil.showShort(ChangeSignatureActivity.this, commBean.getMsg());
                            finish();

                        } else {
                            ToastUtil.showShort(ChangeSignatureActivity.this, "upload info error");
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // The failure message is logged before the toast, and the screen stays open
                    // for another attempt.
                    Log.e("response", "onFailure: " + msg);
                    ToastUtil.showShort(ChangeSignatureActivity.this, "upload info error");
                }
            });
        }
    }


}
