/*
 * The About screen shows the app name and installed version, with rows that open the official
 * website and the terms-of-use and privacy pages, plus a row that checks for updates. onCreateView
 * inflates the layout and then calls initView, which finds every widget through that view and
 * wires the click handlers. The terms and privacy handlers pick an English or Chinese URL from the
 * language check and open it in LinkWebsiteActivity. versionUpdate posts the installed version
 * name to the server and parses the reply into mVersion. It then shows a dialog offering the
 * download URL, or shows the server's message as a toast.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.evsanex.neekindvr.activity.LinkWebsiteActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.VersionMsg;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.JPushUtil;
import com.evsanex.neekindvr.utils.ToastUtil;

public class AboutFragment extends BaseFragment {

    private View view;
    private RelativeLayout item_about_officalweb_re, item_about_checkversion_re;
    private LinearLayout image_left;
    private TextView about_version, version_state;
    private TextView tv_title;
    private Context mContext;
    VersionMsg mVersion = null;

    private TextView TV_Terms_of_use,TV_Privacy_note;
    private Intent intent;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view has to be assigned before initView runs, because every lookup there goes through
        // it.
        view = inflater.inflate(R.layout.fragment_about, container, false);
        mContext=getActivity();
        initView();
        return view;
    }

    @Override
    public void initView() {
        item_about_checkversion_re = (RelativeLayout) view.findViewById(R.id.item_about_checkversion_re);
        item_about_checkversion_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdate();
            }
        });

        item_about_officalweb_re = (RelativeLayout) view.findViewById(R.id.item_about_officalweb_re);
        item_about_officalweb_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an implicit ACTION_VIEW intent for the URL held in a string resource, so
                // whatever app handles that URL opens it.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(R.string.label_about_officalweb_content))));
            }
        });
        about_version = (TextView) view.findViewById(R.id.about_version);
        version_state = (TextView) view.findViewById(R.id.item_about_checkversion_state);
        // The name is read from the global activity's resources, not from this fragment's own
        // context.
        about_version.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.app_name));
        // The version name shown here is the same value versionUpdate sends to the server.
        version_state.setText(JPushUtil.GetVersion(getActivity()));

        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_mine_about));
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the whole hosting activity rather than only leaving this
                // fragment.
                getActivity().finish();
            }
        });

        ImageView versionicon = (ImageView) view.findViewById(R.id.about_version_icon);
        versionicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //使用条款   隐私说明
        TV_Terms_of_use = (TextView) view.findViewById(R.id.TV_Terms_of_use);
        TV_Terms_of_use.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both link handlers reuse the shared intent field, so each click replaces
                // whatever intent was built before.
                intent = new Intent(mContext, LinkWebsiteActivity.class);
                String url=null;
                // Only an exact "en" picks the English page. Any other result, such as "zh", falls
                // through to the Chinese one.
                if(CheckLanguage.askLanguageCheck(mContext).equals("en")){
                    url=Http_URLs.APPS_AGREEMENT_EN;
                }else{
                    url=Http_URLs.APPS_AGREEMENT_CN;
                }
                // The page address and title bar text go under the keys "uri" and "webtitle".
                intent.putExtra("uri", url);
                intent.putExtra("webtitle", mContext.getString(R.string.label_about_usage));
                startActivity(intent);
            }
        });
        TV_Privacy_note = (TextView) view.findViewById(R.id.TV_Privacy_note);
        TV_Privacy_note.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, LinkWebsiteActivity.class);
                String url=null;
                // This uses the same language rule as the terms link: only "en" gives the English
                // privacy page.
                if(CheckLanguage.askLanguageCheck(mContext).equals("en")){
                    url=Http_URLs.APPS_PRIVACY_EN;
                }else{
                    url=Http_URLs.APPS_PRIVACY_CN;
                }
                intent.putExtra("uri", url);
                intent.putExtra("webtitle", mContext.getString(R.string.label_about_privacy));
                startActivity(intent);
            }
        });

    }

    /**
     * Sends the update check as an asynchronous POST. The result arrives later in the callback,
     * not as a return value.
     */
    public void versionUpdate(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        //当前版本
        params.addBodyParameter("vername", JPushUtil.GetVersion(getActivity()));
        // The server receives the installed version under the body parameter "vername".
        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.checkVersion, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The page may be gone by the time the answer comes.
                if (getActivity() == null) {
                    return;
                }
                //返回的内容
                String result=responseInfo.result;
                // The parsed reply is kept in a field so that the positive button's handler can
                // still read the download URL after this method has returned.
                mVersion = GsonUtil.getBean(responseInfo.result,VersionMsg.class);
                // The update dialog is shown only when the message exactly equals this fixed
                // marker string. Any other message goes to the toast branch.
                if(mVersion.getMeg().equals("需要更新")){
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();// 创建对话框
                    // The title joins the "new version" label with the version string from the
                    // reply.
                    dialog.setTitle(MyApplication.recorderActivityGlobal.getString(R.string.label_have_newVersion) + mVersion.getVersion());
                    dialog.setMessage(MyApplication.recorderActivityGlobal.getString(R.string.label_is_Updata));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getString(R.string.label_cancel), new DialogInterface.OnClickListener() { // 设置取消按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    // Confirming opens mVersion.getUrl() through an ACTION_VIEW intent and then
                    // dismisses the dialog. Cancelling only dismisses it.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getString(R.string.label_ok), new DialogInterface.OnClickListener() { // 设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击“确认”后的操作
                                    startActivity(new Intent("android.intent.action.VIEW",
                                            Uri.parse(mVersion.getUrl())));
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.show();
                }else{
                    // When no update is signalled, the server's own message is shown to the user
                    // as a long toast.
                    ToastUtil.showLong(getActivity(),mVersion.getMeg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //请求出错
                Log.i(TAG, "onFailure: "+msg);
            }
        });
    }

}
