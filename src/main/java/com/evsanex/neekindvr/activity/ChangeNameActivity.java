/*
 * Lets the user edit a nickname, passed in through the "nickname" intent extra, while capping its
 * weighted length at MaxInput and showing how much room remains. initView fills the field and
 * attaches a TextWatcher that measures each edit with length(), trims input that runs over, and
 * refreshes the counter. Tapping the title bar's right text sends the trimmed name to the server
 * through synPostReply, which closes the screen once a parsable reply arrives. Tapping back only
 * hides the keyboard and closes.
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
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout lin_back;
    private TextView tv_title;
    private TextView tv_push;
    private InputMethodManager imm;
    private EditText edit_name;
    private TextView TV_inputNum;

    /**
     * Limit in weighted units as measured by length(), so the field holds up to 7 of the matched
     * Chinese characters or up to 14 other characters.
     */
    private int MaxInput = 7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }
    private void initView(){
        lin_back = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_change_name));
        tv_push = (TextView) findViewById(R.id.titlebar_right_tv);
        tv_push.setVisibility(View.VISIBLE);
        tv_push.setText(getResources().getString(R.string.label_complete));
        TV_inputNum = (TextView) findViewById(R.id.TV_inputNum);
        lin_back.setOnClickListener(this);
        tv_push.setOnClickListener(this);

        String nickname = getIntent().getStringExtra("nickname");
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_name.setText(nickname);
        // Shows the room left for the initial nickname; for example "abc" weighs ceil(1.5) = 2, so
        // the counter reads 7 - 2 = 5.
        TV_inputNum.setText(""+(int)(MaxInput-length(edit_name.getText().toString())));
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The weight comes back already rounded up, so a single half-unit character
                // already counts as a whole unit here.
                double InputNum = length(String.valueOf(s));
                Log.i(TAG, "afterTextChanged: "+InputNum);
                int selectionStart = edit_name.getSelectionStart();
                int selectionEnd = edit_name.getSelectionEnd();
                // 超出长度时删除刚输入的字符
                if(InputNum > MaxInput){
                    s.delete(selectionStart-1,selectionEnd);
                    // Writing the shortened text back runs this watcher again, and the cursor is
                    // then moved to the end of the text.
                    edit_name.setText(s);
                    edit_name.setSelection(edit_name.length());
                }
                // Recomputed from the field rather than from InputNum, so the count reflects the
                // text left after any trimming.
                TV_inputNum.setText(""+(int)(MaxInput-length(edit_name.getText().toString())));
            }
        });
    }
    public static double length(String value) {
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
// 获取字段值的长度，每个中文字符长度为1，其他字符为0.5
        for (int i = 0; i < value.length(); i++) {
// 获取一个字符
            String temp = value.substring(i, i + 1);
// 判断是否为中文字符
            if (temp.matches(chinese)) {
// 中文字符长度为1
                valueLength += 1;
            } else {
// 其他字符长度为0.5
                valueLength += 0.5;
            }
        }
//进位取整
        return Math.ceil(valueLength);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_icon:
                hideInput();
                finish();
                break;
            case R.id.titlebar_right_tv:
                // A name that is only whitespace counts as empty and is not sent.
                if(edit_name.getText().toString().trim().equals("")){
                    ToastUtil.showShort(this, getResources().getString(R.string.label_Name_Empty));
                }else{
                    synPostReply("name",""+edit_name.getText().toString().trim());
                }
                // 隐藏输入法软键盘
                View view = getWindow().peekDecorView();
                // The keyboard is hidden whether or not the name was sent.
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }
    /**
     * Posts one profile field as a key/value pair, with the stored cookie sent as "key" and the
     * current language check as "language". The activity finishes only when the reply is non-empty
     * and parses into a CommBean. An empty reply, an unparsable reply or a request failure leaves
     * the screen open with no message to the user.
     */
    private void synPostReply(final String key, final String value) {
        // Without a network the user is told so and nothing is sent.
        if (!NetworkUtil.isNetworkAvailable(ChangeNameActivity.this)) {
            ToastUtil.showShort(ChangeNameActivity.this, getResources().getString(R.string.label_no_networks));
            return;
        }
        // The cookie falls back to an empty string when none has been stored.
        final String cookie = SharedPreUtils.getStringData(this, "cookie", "");
        HttpUtils mHttpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", cookie);
        params.addBodyParameter("field", key);
        params.addBodyParameter("value", value);
        params.addBodyParameter("language",CheckLanguage.askLanguageCheck(this));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.SYNUSERINFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = responseInfo.result;
                if (response == null || "".equals(response)) {
                    return;
                }
                Log.e("response",response);
                CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                if (commBean == null|| "".equals(commBean)) {
                    return;
                }
                // The server's own message is shown, and the screen closes even if that message
                // reports an error.
                ToastUtil.showShort(ChangeNameActivity.this,commBean.getMsg() );
                finish();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure: "+msg);
            }
        });
    }
    // 隐藏键盘
    public void hideInput() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
