/*
 * Shows the user's system messages and lets them delete chosen ones or all of them. initData posts
 * the stored cookie, senduid, recuid and language with xUtils and parses the reply into
 * SystemContBean. errCode "1001" fills the list and scrolls to its last item, while "1002" hides
 * the list. The more icon toggles a selection mode, in which taps mark rows in the adapter and the
 * delete bar llDialog is shown; outside that mode, rows with a non-empty topic open their link in
 * LinkWebsiteActivity. Deleting sends comma-joined ids with OkHttp and unescapes backslash-u
 * sequences in the reply; on "1001" it prunes mBean's data list on the main thread through the
 * handler.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.SystemContAdapter;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.DelMsgBean;
import com.evsanex.neekindvr.model.SystemContBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SystemMsgActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView lvSystemContent;
    private TextView tvCancel, tvEmpty, tvDelet;
    private LinearLayout llDialog;
    /**
     * Null until the first successful reply in initData; delMsg, empty and the row click all read
     * its data list.
     */
    private SystemContBean mBean;
    private SystemContAdapter mAdapter;
    /**
     * True while selection mode is on; the cancel and more handlers keep it in step with
     * llDialog's visibility.
     */
    private boolean isShowChoose = false;
    private OkHttpClient mClient;
    Context mContext;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from network callbacks
     * touch views on that thread.
     */
    private Handler handler;

    private LinearLayout leftIconContainer;
    private ImageView leftIcon;
    private TextView title;
    private TextView rightIcon;
    private RelativeLayout activityActionbar;
    private ImageView ivMore;
    private LinearLayout llStatue;
    private Object mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        mContext = this;
        handler = new Handler();
        mClient = new OkHttpClient();
        initView();
        initData();
        initListView();
    }

    private void initView() {
        activityActionbar = (RelativeLayout) findViewById(R.id.activity_actionbar);
        leftIconContainer = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        leftIcon = (ImageView) findViewById(R.id.title_left_image);
        title = (TextView) findViewById(R.id.titlebar_name);
        rightIcon = (TextView) findViewById(R.id.titlebar_right_tv);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setOnClickListener(this);
        lvSystemContent = (ListView) findViewById(R.id.lv_system_content);
        title.setText(getResources().getString(R.string.label_system_msg));
        leftIconContainer.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setOnClickListener(this);
        tvDelet = (TextView) findViewById(R.id.tv_delet);
        tvDelet.setOnClickListener(this);
    }

    private void initData() {
        String key = SharedPreUtils.getStringData(mContext, "cookie", "");
        // The request goes out only when a non-empty cookie is stored or the lookup yields null;
        // otherwise no list loads and mAdapter stays null.
        if (key == null || !key.isEmpty()) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("key", key);
            params.addBodyParameter("senduid", SharedPreUtils.getStringData(mContext, "senduid", ""));
            params.addBodyParameter("recuid", SharedPreUtils.getStringData(mContext, "recuid", ""));
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(SystemMsgActivity.this));
            httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.systemMsgContent, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    Log.i("SystemMsgActivity", result);
                    mBean = new Gson().fromJson(result, SystemContBean.class);
                    // Built before the errCode check, so mAdapter exists even after a "1002"
                    // reply, while the ListView receives it only on "1001".
                    mAdapter = new SystemContAdapter(mBean, SystemMsgActivity.this);
                    ToastUtil.showShort(SystemMsgActivity.this, mBean.getMsg());
                    // Codes other than "1001" and "1002" change no view; only the toast above
                    // shows the server message.
                    if(mBean.getErrCode().equals("1001")){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lvSystemContent.setVisibility(View.VISIBLE);
                                lvSystemContent.setAdapter(mAdapter);
                                lvSystemContent.requestFocusFromTouch();
                                // Index of the last row, e.g. 5 rows select position 4; an empty
                                // list gives -1, and the selection is skipped.
                                int selection = lvSystemContent.getAdapter().getCount() - 1;
                                if (selection >= 0) {
                                    lvSystemContent.setSelection(selection);
                                }
                            }
                        });
                    }else if (mBean.getErrCode().equals("1002")){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lvSystemContent.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.i("SystemMsgActivity", "onFailure: " + msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the application context for the toast.
                            Toast.makeText(MyApplication.getAppContext(), getString(R.string.label_no_network), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    private void initListView() {
        lvSystemContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode, a tap only hands the position to the adapter and redraws; no
                // link is opened.
                if (isShowChoose) {
                    mAdapter.setCurrentPosition(position);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The position indexes mBean's data directly, so rows and data entries must
                    // stay in the same order; tapping a row with an empty topic does nothing.
                    SystemContBean.DataBean dataBean = mBean.getData().get(position);
                    String toppic = dataBean.getToppic();
                    if (!TextUtils.isEmpty(toppic)) {
                        String link = dataBean.getLink();
                        Intent it = new Intent(MyApplication.recorderActivityGlobal, LinkWebsiteActivity.class);
                        // The link travels as the "uri" extra of the intent.
                        it.putExtra("uri", link);
                        startActivity(it);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_left_icon:
                finish();
                break;
            case R.id.tv_cancel:
                llDialog.setVisibility(View.GONE);
                mAdapter.hideChoose();
                mAdapter.notifyDataSetChanged();
                isShowChoose = false;
                break;
            case R.id.tv_empty:
                empty();
                break;
            case R.id.tv_delet:
                delMsg();
                break;
            case R.id.iv_more:
                // Both are checked because mAdapter can exist after a "1002" reply while the
                // ListView has no adapter; in either case the tap is ignored.
                if (mAdapter == null || lvSystemContent.getAdapter() == null) {
                    break;
                }
                if (isShowChoose) {
                    llDialog.setVisibility(View.GONE);
                    mAdapter.hideChoose();
                    mAdapter.notifyDataSetChanged();
                    isShowChoose = false;
                } else {
                    mAdapter.showChoose();
                    mAdapter.notifyDataSetChanged();
                    llDialog.setVisibility(View.VISIBLE);
                    // Posted to the list so the jump to the last row runs after the redraw
                    // requested above.
                    lvSystemContent.post(new Runnable() {
                        @Override
                        public void run() {
                            lvSystemContent.requestFocusFromTouch();
                            int selection = lvSystemContent.getAdapter().getCount() - 1;
                            if (selection >= 0) {
                                lvSystemContent.setSelection(selection);
                            }
                        }
                    });
                    isShowChoose = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Joins the ids of chosen rows with commas, e.g. chosen ids 3 and 7 give "3,7,", which becomes
     * "3,7" once the trailing comma is cut. way 0 tells the response handler to remove only chosen
     * rows.
     */
    private void delMsg() {
        String id = "";
        List<SystemContBean.DataBean> data = mBean.getData();
        for (int i = 0; i < data.size(); i++) {
            SystemContBean.DataBean dataBean = data.get(i);
            if (dataBean.isChoose()) {
                id += dataBean.getId() + ",";
            }
        }
        if (id == "") {
            ToastUtil.showShort(this, "请选择要删除的内容");
        } else {
            if (id.length() > 1) {
                Log.e("SystemMsgActivity", id);
                id = id.substring(0, id.length() - 1);
            }
            delMsgRequest(id, data, 0);
        }
    }

    /**
     * Same as delMsg, but it takes every row's id whether chosen or not and passes way 1, so a
     * successful reply clears the whole list.
     */
    private void empty() {
        String id = "";
        List<SystemContBean.DataBean> data = mBean.getData();
        for (int i = 0; i < data.size(); i++) {
            SystemContBean.DataBean dataBean = data.get(i);
            id += dataBean.getId() + ",";
        }
        if (id == "") {
            ToastUtil.showShort(this, "请选择要删除的内容");
        } else {
            if (id.length() > 1) {
                Log.e("SystemMsgActivity", id);
                id = id.substring(0, id.length() - 1);
            }
            delMsgRequest(id, data, 1);
        }
    }

    /**
     * Posts the cookie as key, type "1" and the id list to the delete endpoint. OkHttp's enqueue
     * runs the callbacks on a worker thread, so view and list changes are posted to the handler.
     */
    private void delMsgRequest(String id, final List<SystemContBean.DataBean> data, final int way) {
        RequestBody formBody = new FormBody.Builder().add("key", SharedPreUtils.getStringData(mContext, "cookie", "")).add("type", "1").add("id", id).build();
        Request request = new Request.Builder().url(Http_URLs.delSystemMsg).post(formBody).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getAppContext(), getString(R.string.label_no_network), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read as a string only once, so the text is kept and then
                // decoded in place.
                String result = response.body().string();
                result = decode(result);
                Log.i("SystemMsgActivity", result);
                DelMsgBean bean = new Gson().fromJson(result, DelMsgBean.class);
                String errCode = bean.getErrCode();
                ToastUtil.showShort(SystemMsgActivity.this, bean.getMsg());
                // On any other code the local list is left unchanged; only the server message is
                // toasted.
                if (errCode.equals("1001")) {
                    // the list is changed on the main thread, where the adapter reads it
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (way == 0) {
                                // Iterator.remove lets chosen rows be dropped while walking the
                                // list without a ConcurrentModificationException.
                                Iterator<SystemContBean.DataBean> iterator = data.iterator();
                                while (iterator.hasNext()) {
                                    SystemContBean.DataBean next = iterator.next();
                                    if (next.isChoose()) {
                                        iterator.remove();
                                    }
                                }
                            } else if (way == 1) {
                                data.clear();
                            }
                            ToastUtil.showShort(SystemMsgActivity.this, getString(R.string.label_del_success));
                            mAdapter.hideChoose();
                            mAdapter.notifyDataSetChanged();
                            llDialog.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
    }

    /**
     * Turns each backslash-u escape followed by four hex digits into that single char and copies
     * everything else unchanged. For example, "a", then the six-char escape with digits 0041, then
     * "b" becomes "aAb"; null input returns null.
     */
    private String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                // The test i < maxLoop - 5 ensures the four digits at i+2 through i+5 exist; a
                // five-char string made of a backslash, u and three digits is copied literally.
                if ((i < maxLoop - 5) && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U')))
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                        // Together with the loop's i++, this skips all six chars of the escape.
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        // When the four chars are not hex, only the backslash is appended here and
                        // later iterations copy the rest, so the text stays unchanged.
                        retBuf.append(unicodeStr.charAt(i));
                    }
                else {
                    retBuf.append(unicodeStr.charAt(i));
                }
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }
}
