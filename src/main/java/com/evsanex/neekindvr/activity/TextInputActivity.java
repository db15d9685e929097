/*
 * Lets the user edit a short caption and returns it to the caller. Text comes in as the "content"
 * extra, and only its first two newline-separated pieces are kept. Two text watchers run on the
 * same field: an anonymous one cuts any insertion that would push the UTF-8 size to the byte
 * limit, and the activity itself shows a toast when one change inserts more than 36 characters. On
 * confirm it returns the whole trimmed text plus the laid-out lines in "text1" and "text2". On
 * back it returns an empty "text" only when the field is empty.
 */
package com.evsanex.neekindvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.impl.Constants;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

public class TextInputActivity extends BaseActivity implements TextWatcher {
    private ImageView ivBack;
    private TextView tvOk;
    private EditText etText;
    private String mContent;
    private InputMethodManager imm;
    private int mHeight;
    /**
     * First laid-out line of the field, filled by getEditTextEachLineContent just before the
     * result is sent.
     */
    private String line1;
    /**
     * Filled on each later laid-out line, so it ends up holding the last one; it keeps its earlier
     * value when the text fits on one line.
     */
    private String line2;
    /**
     * UTF-8 byte budget: the truncating watcher accepts a text only while its encoded length is
     * strictly below this value.
     */
    private int byteLength=109;

    /**
     * 初始化变量
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        String s = getIntent().getStringExtra("content");
        if (s != null) {
            // The pieces are joined without the newline, e.g. "ab\ncd\nef" becomes "abcd".
            String [] strings = s.split("\n");
            if (strings == null){
                mContent = s;
            }else {
                if (strings.length > 1) {
                    mContent = strings[0]+strings[1];
                } else {
                    mContent = strings[0];
                }
            }
        }
        // mContent must be set before initView, which copies it into the field.
        initView();
        initClickEvent();
    }

    /**
     * 初始化事件
     */
    private void initClickEvent() {
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses the trimmed text, so input made only of spaces counts
                // as empty.
                String text = etText.getText().toString().trim();
                if (TextUtils.isEmpty(text) ){
                    ToastUtil.show(TextInputActivity.this,"请输入文字");
                }else {
                    // Reads the field's Layout, so it runs here while the view is still laid out,
                    // before finish.
                    getEditTextEachLineContent();
                    hideInput();
                    Intent intent = new Intent();
                    // "text" is trimmed, while "text1" and "text2" are raw layout slices and may
                    // keep trailing spaces or newlines.
                    intent.putExtra("text",etText.getText().toString().trim());
                    intent.putExtra("text1",line1);
                    intent.putExtra("text2",line2);
                    TextInputActivity.this.setResult(Constants.RESULT_CODE_TEXT_INPUT,intent);
                    finish();
                }


            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                Intent intent = new Intent();
                String s1 = etText.getText().toString().trim();
                // A result is set only for empty text; otherwise none is set, so the caller gets
                // Android's default canceled result.
                if (TextUtils.isEmpty(s1)) {
                    intent.putExtra("text", "");
                    TextInputActivity.this.setResult(Constants.RESULT_CODE_TEXT_INPUT, intent);
                }
                TextInputActivity.this.finish();
            }
        });
        // Registers the activity as a second watcher beside the byte-limit one added in initView.
        etText.addTextChangedListener(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvOk = (TextView) findViewById(R.id.tv_Ok);
        etText = (EditText) findViewById(R.id.et_text);
        // The text is set before the byte-limit watcher is attached, so the initial content is not
        // truncated.
        etText.setText(mContent);
        // 按 UTF-8 字节数限制输入长度，超出部分截掉
        etText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Deletions (count 0) never need trimming.
                if (s == null || count <= 0) {
                    return;
                }
                try {
                    if (byteLength > 0) {
                        int cnt = count;
                        String result;// 截断之后的字符串
                        while(true) {
                            // Keeps only the first cnt of the count inserted characters. For
                            // example, with 105 bytes already present and three 3-byte characters
                            // appended, cnt 3 gives 114, cnt 2 gives 111, and cnt 1 gives 108,
                            // which is accepted.
                            result = s.toString().substring(0, start + cnt) + s.toString().substring(start + count);
                            byte[] bytes = result.getBytes("utf-8");
                            if (bytes.length < byteLength) {
                                break;
                            }
                            if ((cnt--) <= 0) {
                                break;
                            }
                        }

                        // setText re-fires this watcher, but the new text already fits, so the
                        // second pass changes nothing and the recursion stops.
                        if (!result.equals(s.toString())) {
                            TextInputActivity.this.etText.setText(result);
                            // Places the cursor right after the characters that were kept.
                            TextInputActivity.this.etText.setSelection(start + cnt);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //隐藏软键盘
    public void hideInput() {
        // With no focused view there is no window token to hide the keyboard from.
        if (getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 一次输入的字数超过范围时提示
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only warns; the insertion itself is left as typed.
        if (count > 36) {
            ToastUtil.show(this,"字数超过范围");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //获取每一行的内容
    private void getEditTextEachLineContent() {
        Layout layout = etText.getLayout();
        String text = etText.getText().toString();
        int lineStart = 0;
        int lineEnd = 0;
        for (int i = 0; i<etText.getLineCount();++i){
            // getLineEnd gives the offset just past line i, so consecutive substrings cover the
            // whole text with no gaps.
            lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            lineStart = lineEnd;
            if(i == 0){
                line1 = line;
            }else {
                line2 = line;
            }
        }
    }

}
