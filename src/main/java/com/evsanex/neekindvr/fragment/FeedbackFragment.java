/*
 * Collects free-text feedback and a contact (phone number or email) and posts them to the feedback
 * endpoint. The title-bar "complete" button reads both fields, checks the contact with the nested
 * CheckPhone validators, and then calls Feedback, which sends a POST tagged with the stored login
 * cookie. The button stays disabled while a request is in flight and is re-enabled on every path
 * that ends without one. CheckPhone is a static helper of regex checks for mainland mobile numbers
 * and emails. sendEmail and commit give other ways to deliver the same text, through SMTP or
 * through an email app chooser.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evsanex.neekindvr.Email.MailSenderInfo;
import com.evsanex.neekindvr.Email.SimpleMailSender;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackFragment extends BaseFragment {
    private View view;

    private TextView tv_title, tv_commit;
    private LinearLayout image_left;
    private EditText edit_content;
    /**
     * 邮箱
     */
    private EditText edit_email;
    /**
     * Captured in onCreate from the host activity and used by initView to reach the input-method
     * service.
     */
    private Context mContext;
    private InputMethodManager imm;
    private TextView tvSave;
    /**
     * Trimmed contact string from the last submit attempt; sendEmail uses it as the mail subject.
     */
    private String email;
    /**
     * Raw feedback text from the last submit attempt; sendEmail and commit both read it as the
     * message body, so they only carry content after a submit tap has set it.
     */
    private String reuslt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mContext is already set when initView calls
        // getSystemService.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // initView finds widgets through the view field, so it must run after the inflate above
        // has assigned it.
        initView();
        return view;
    }

    @Override
    public  void initView() {
        imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(R.string.label_mine_feedback);
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        tvSave = (TextView) view.findViewById(R.id.titlebar_right_tv);
        tvSave.setText(R.string.label_complete);
        tvSave.setVisibility(View.VISIBLE);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using this fragment's window token before the activity
                // closes, so the keyboard does not stay on screen.
                imm.hideSoftInputFromWindow(view
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                getActivity().finish();
            }
        });
        edit_content = (EditText) view.findViewById(R.id.activity_feedback_content);
        edit_email = (EditText) view.findViewById(R.id.feedback_email);
        tv_commit = (TextView) view.findViewById(R.id.feedback_commit);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reuslt = edit_content.getText().toString();
                // getText().toString() never yields null, so in practice only the empty check
                // matters; an empty body shows the empty-feedback toast and leaves the button
                // enabled.
                if (reuslt != null && reuslt.length() != 0) {
                    // Disabled to block repeat taps; it is re-enabled when the contact is invalid,
                    // when no cookie is stored, and in both HTTP callbacks.
                    tvSave.setEnabled(false);
                    //验证邮箱是否合法
                    email = edit_email.getText().toString().trim();
                    if (CheckPhone.isPhoneCallNum(email)) {
                        //提交反馈
                        Feedback(reuslt, email);
                    } else if (CheckPhone.checkEmail(email)) {
                        //提交反馈
                        Feedback(reuslt, email);
                    } else {
                        tvSave.setEnabled(true);
                        ToastUtil.showShort(getActivity(),
                                getResources().getString(R.string.label_FeedbackEmailEmpty));
                    }
                } else {
                    ToastUtil.showShort(getActivity(),
                            getResources().getString(R.string.label_FeedbackEmpty));
                }

            }
        });

    }

    /**
     * Builds SMTP settings (port 25, authentication on) with the contact as subject and the
     * feedback text as body, and hands them to SimpleMailSender.sendTextMail.
     */
    private void sendEmail() {
        MailSenderInfo mailInfo = new MailSenderInfo();
        mailInfo.setMailServerHost("smtp.sina.com");
        mailInfo.setMailServerPort("25");
        mailInfo.setValidate(true);
        mailInfo.setUserName("sender@mail.example");
        mailInfo.setPassword("PASSWORD_PLACEHOLDER");
        mailInfo.setFromAddress("sender@mail.example");
        mailInfo.setToAddress("sender@mail.example");
        mailInfo.setSubject(email);
        mailInfo.setContent(reuslt);
        SimpleMailSender sms = new SimpleMailSender();
        sms.sendTextMail(mailInfo);
    }

    /**
     * Builds an ACTION_SEND intent with a fixed recipient, a CC, a subject and the feedback text
     * as body, then lets the user pick a sending app through a chooser titled with the
     * label_FeedbackToSend string.
     */
    private void commit(){
        String addr="support@vendor.example";
        String reciver[]={addr};
        String sbuject[]={"test"};
        String Cc="cc";
        String body=reuslt;
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setType("plain/text");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
        myIntent.putExtra(Intent.EXTRA_CC, Cc);
        myIntent.putExtra(Intent.EXTRA_SUBJECT, sbuject);
        myIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(myIntent, getResources().getString(R.string.label_FeedbackToSend)));
    }

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment; it reads the "value" string from each message's data bundle.
     */
    Handler handler = new Handler() {
        // 重写消息处理函数
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String value = msg.getData().getString("value");
        }
    };
    /**
     * Calls commit() and then posts a message to handler whose bundle carries the request-result
     * label under the key "value".
     */
    Runnable newwortkTask = new Runnable() {
        @Override
        public void run() {
            commit();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("value", getResources().getString(R.string.label_requestResult));
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };
    /**
     * Sends content and contact as the "content" and "contact" body parameters of an xUtils POST,
     * with the saved login cookie as "key"; the result is reported through a toast, and the
     * activity closes on a specific server code.
     */
    private void Feedback(String content, String email) {
        String cookie = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "cookie", "");
        // An empty cookie, the default when none is saved, means no login, so the user is asked to
        // log in and the button is re-enabled without any request being made.
        if(cookie.equals("")){
            ToastUtil.show(MyApplication.getAppContext(), getResources().getString(R.string.label_pls_login));
            tvSave.setEnabled(true);
        }else {
            HttpUtils mHttpUtils = new HttpUtils();
            RequestParams params = new RequestParams();

            params.addBodyParameter("contact", email);
            params.addBodyParameter("content", content);
            params.addBodyParameter("key", cookie);
            String https = Http_URLs.SYNAVISE_FEEDBACK;
            mHttpUtils.send(HttpRequest.HttpMethod.POST, https, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Re-enabled first, so the button is usable again whatever the response
                    // contains.
                    tvSave.setEnabled(true);
                    String response = responseInfo.result;
                    // A null or empty body skips parsing entirely, and no toast is shown in that
                    // case.
                    if (response != null && !"".equals(response)) {
                        Log.e("response", response);
                        CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, commBean.getMsg());
                        Log.i(TAG, "onSuccess: " + commBean.getMsg());
                        // The activity is closed only when errCode is 1001; the getActivity()
                        // check covers a fragment that was detached while the request was running.
                        if (commBean.getErrCode() == 1001 && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request only logs the message and re-enables the button; the user
                    // sees no toast.
                    tvSave.setEnabled(true);
                    Log.i(TAG, "onFailure: " + msg);
                }
            });
        }
    }
    /**
     * Static regex checks for contact strings. Every phone check returns false for null or blank
     * input before any pattern runs.
     */
    public static class CheckPhone {
        private static final String CHINA_MOBILE_PATTERN = "(^1(3[4-9]|4[7]|5[0-27-9]|7[8]|8[2-478])\\d{8}$)|(^1705\\d{7}$)";
        private static final String CHINA_TELECOM_PATTERN = "(^1(33|53|77|8[019])\\d{8}$)|(^1700\\d{7}$)";
        private static final String CHINA_UNICOM_PATTERN = "(^1(3[0-2]|4[5]|5[56]|7[6]|8[56])\\d{8}$)|(^1709\\d{7}$)";
        /**
         * Matches 11 digits that start with 1 and have 3, 4, 5, 7 or 8 as the second digit, e.g.
         * "15912345678" passes and "16912345678" fails.
         */
        private static final String PHONE_CALL_PATTERN = "^1[34578]\\d{9}$";

        /**
         * 中国大陆手机号码.
         */
        public static boolean isPhoneCallNum(String str) {
            Log.i("ggg", "isPhoneCallNum: ");
            boolean flag = false;
            // The blank check uses a trimmed copy, but the untrimmed string is matched, so a
            // number with surrounding spaces fails the anchored pattern.
            if (str != null && !str.trim().equals("")) {
                flag = match(PHONE_CALL_PATTERN, str);
            }
            Log.e("ggg", "isPhoneCallNum: ");
            return flag;
        }

        /**
         * 中国电信手机号码.
         */
        public static boolean isChinaTelecomPhoneNum(String str) {
            boolean flag = false;
            if (str != null && !str.trim().equals("")) {
                flag = match(CHINA_TELECOM_PATTERN, str);
            }
            return flag;
        }

        /**
         * 中国联通手机号码.
         */
        public static boolean isChinaUnicomPhoneNum(String str) {
            boolean flag = false;
            if (str != null && !str.trim().equals("")) {
                flag = match(CHINA_UNICOM_PATTERN, str);
            }
            return flag;
        }

        /**
         * 中国移动手机号码.
         */
        public static boolean isChinaMobilePhoneNum(String str) {
            boolean flag = false;
            if (str != null && !str.trim().equals("")) {
                flag = match(CHINA_MOBILE_PATTERN, str);
            }
            return flag;
        }

        /**
         * 中国大陆手机号码.
         */
        public static boolean isPhoneNum(String str) {
            boolean flag = false;
            // Accepts either one number or a list separated by commas, 、 or spaces; a list passes
            // only if every piece matches one of the four number patterns.
            if (str != null && !str.trim().equals("")) {
                //这个是用于判断 是否是用 逗号,或者 、分隔开下面分几个步骤1：先去 ,和、号，首先查找 ，是否存在。
                int code = str.indexOf(",");
                int dun_sign = str.indexOf("、");
                // The space search runs on the trimmed string, so leading or trailing spaces alone
                // do not count as a separator.
                int sapce = str.trim().indexOf(" ");//中间有空格
                if (code == -1 && dun_sign == -1 && sapce == -1) {
                    //如果没有分隔符号的数据。
                    str = str.trim();
                    flag = isPhoneCallNum(str) || isChinaTelecomPhoneNum(str) || isChinaUnicomPhoneNum(str) || isChinaMobilePhoneNum(str);
                } else {
                    //如果是逗号分隔的数据
                    if (dun_sign != -1)//如果有顿号 替换掉
                        str = str.replaceAll("、", ",");
                    if (sapce != -1)//如果有空格 替换掉
                        str = str.replaceAll(" ", ",");
                    // split drops trailing empty strings, so "13812345678," passes, while an empty
                    // piece between two adjacent separators matches no pattern and makes the
                    // result false.
                    String[] RecNumList = str.split(",");
                    for (String PhoneNum : RecNumList) {
                        PhoneNum = PhoneNum.trim();
                        //下面其中有一个不是电话号码  直接返回false。
                        if (!(CheckPhone.isPhoneCallNum(PhoneNum) || CheckPhone.isChinaTelecomPhoneNum(PhoneNum) || CheckPhone.isChinaUnicomPhoneNum(PhoneNum) || CheckPhone.isChinaMobilePhoneNum(PhoneNum))) {
                            // flag is still false here, so the first piece that fails rejects the
                            // whole list.
                            return flag;
                        }
                    }
                    flag = true;
                }
            }
            return flag;
        }

        /**
         * 验证email.
         */
        public static boolean checkEmail(String email) {
            boolean flag = false;
            try {
                String check = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(email);
                flag = matcher.matches();
            } catch (Exception e) {
                // A null email makes matcher() throw; the exception is caught here and the check
                // reports false.
                flag = false;
            }
            return flag;
        }

        /**
         * match
         */
        private static boolean match(String pat, String str) {
            Pattern pattern = Pattern.compile(pat);
            Matcher match = pattern.matcher(str);
            // find() looks for a match anywhere in the string, but every pattern passed in is
            // anchored with ^ and $, so in effect the whole string has to match.
            return match.find();
        }
    }
}
