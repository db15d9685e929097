/*
 * Shows the user's credit total and sends a sign-in request as soon as its view is created.
 * onCreateView inflates the layout and shows or hides the credit and sign views according to the
 * label_language resource. initView then binds the views, wires the back and sign clicks, and
 * seeds the total from the user info JSON cached in shared preferences. The sign click posts the
 * stored cookie and language to the sign-in endpoint and updates the total and sign text from the
 * response. coinCount and isfirst are shared between the cached seed and the first response, so
 * initView must run before the first click.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.SignInBean;
import com.evsanex.neekindvr.model.UserInfoBean;
import com.evsanex.neekindvr.model.UserInfoListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class IntegralFragment extends BaseFragment {

    private LinearLayout lin_back,LL_K_Credits;
    private RelativeLayout RL_K_Credits;
    private TextView tv_title, tv_sign, tv_total;
    private View view;
    private List<UserInfoListBean> list = new ArrayList<>();
    private Context mContext;
    /**
     * True until the first 1001 or 1009 sign-in response is handled; that first response decides
     * whether coinCount is replaced or reused.
     */
    private boolean isfirst=true;
    /**
     * Credit total as a string, first taken from the cached user info and then replaced by the
     * first 1001 sign-in response.
     */
    String coinCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_integral, container, false);
        // Both branches bind the credit views and call initView. When label_language does not
        // equal the literal checked here, the other branch also hides LL_K_Credits and the sign
        // view.
        if (getActivity().getResources().getString(R.string.label_language).equals("语言")) {
            RL_K_Credits = (RelativeLayout) view.findViewById(R.id.RL_K_Credits);
            RL_K_Credits.setVisibility(View.VISIBLE);
            LL_K_Credits = (LinearLayout) view.findViewById(R.id.LL_K_Credits);
            LL_K_Credits.setVisibility(View.VISIBLE);
            initView();
        } else {
            RL_K_Credits = (RelativeLayout) view.findViewById(R.id.RL_K_Credits);
            RL_K_Credits.setVisibility(View.VISIBLE);
            LL_K_Credits = (LinearLayout) view.findViewById(R.id.LL_K_Credits);
            LL_K_Credits.setVisibility(View.GONE);
            view.findViewById(R.id.integral_sign).setVisibility(View.GONE);
            initView();
        }
        // Calls sign() through the listener set in initView, so a sign-in request goes out on
        // every view creation; performClick runs the listener even when the sign view is hidden.
        tv_sign.performClick();

        return view;
    }

    @Override
    public void initView() {
        lin_back = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_sign = (TextView) view.findViewById(R.id.integral_sign);
        tv_total = (TextView) view.findViewById(R.id.integral_total_content);
        tv_title.setText(getResources().getString(R.string.label_mine_myk));
        lin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        // The cached userinfo JSON gives the starting total; with the empty default nothing is
        // parsed and the total keeps its layout text.
        String response=SharedPreUtils.getStringData(getActivity(), "userinfo","");
        Log.e("response",response);
        if(!"".equals(response)&&(response!=null||!"".equals(response))){
            UserInfoBean bean=GsonUtil.getBean(response,UserInfoBean.class);
            // Only code 1001 is read, and the first record's kcoin becomes both the shown total
            // and coinCount.
            if (bean.getErrCode()==1001){
                list = bean.getRecords();
                UserInfoListBean listBean = list.get(0);
                coinCount=listBean.getKcoin();
                tv_total.setText(listBean.getKcoin());
            }
        }

    }

    private void sign() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())){
            ToastUtil.showShort(getActivity(), R.string.label_no_networks);
        }else {
            // The stored cookie is sent as the key body parameter; the empty default is posted as
            // is when none is stored.
            String cookie = SharedPreUtils.getStringData(getActivity(), "cookie","");
            RequestParams params = new RequestParams();
            params.addBodyParameter("key",cookie);
            params.addBodyParameter("language",CheckLanguage.askLanguageCheck(mContext));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.SIGNIN, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A null body is ignored. Otherwise the message is toasted for every code, but
                    // only 1001 and 1009 change the views.
                    if (responseInfo.result!=null){
                        SignInBean Bean= GsonUtil.getBean(responseInfo.result,SignInBean.class);
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal,Bean.getMsg());
                        if (Bean.getErrCode()==1001){
                            // Code 1001 carries a new total: the first time it also replaces
                            // coinCount, and later only the view is updated.
                            if (isfirst){
                                coinCount=Bean.getKcoin();
                                tv_total.setText(coinCount);
                                tv_sign.setText(Bean.getMsg());
                                isfirst=false;
                            }else {
                                tv_total.setText(Bean.getKcoin());
                                tv_sign.setText(Bean.getMsg());
                            }
                        }else if (Bean.getErrCode()==1009){
                            if (isfirst){
                                tv_total.setText(coinCount);
                                tv_sign.setText(Bean.getMsg());
                                isfirst=false;
                            }else {
                                tv_sign.setText(Bean.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failures are only logged; the views keep their last values.
                    Log.i(TAG, "onFailure: " + msg);
                }
            });
        }
    }
}
