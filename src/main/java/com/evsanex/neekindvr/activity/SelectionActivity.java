/*
 * Shows the posts of one board in a pull-to-refresh XListView, with the board's fid, type and
 * title name taken from the launching Intent. GetPostPartStatus POSTs fid, type and language to
 * one of two endpoints, adding the saved cookie as 'key' when there is one. On success it replaces
 * the shared list's contents with the parsed data and refreshes the adapter. The list is fetched
 * from initView, onResume and onRefresh, and tapping a row opens PostDetailIJKActivity for that
 * post. The adapter, the list and the request fields are static.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.evsanex.neekindvr.adapter.NewestAdapter;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.model.NewDataBean;
import com.evsanex.neekindvr.model.NewDataListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.XListView;

import java.util.ArrayList;
import java.util.List;

public class SelectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static NewestAdapter adapter;
    private static String PostType;
    private static String cookie;
    /**
     * Static backing list for the adapter; initView replaces it with a new empty list, and each
     * successful response then clears and refills that list in place.
     */
    private static List<NewDataListBean> NewDataListBeanList = null;
    private XListView listView;
    private LinearLayout image_left;
    private TextView tv_title;
    private ImageView im_commit;
    private static String fid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        initView();

    }

    private void initView() {
        // The cookie is read once here, and an empty value selects the endpoint that sends no
        // 'key'.
        cookie = SharedPreUtils.getStringData(this, "cookie", "");
        //初始化控件
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        image_left = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        image_left.setOnClickListener(this);
        //发帖图标
        im_commit = (ImageView) findViewById(R.id.titlebar_right_set);
        im_commit.setImageResource(R.mipmap.writesomething);
        // The post icon is hidden, but its click handler stays registered.
        im_commit.setVisibility(View.GONE);
        im_commit.setOnClickListener(this);

        //加载xlistview列表
        listView = (XListView) findViewById(R.id.selection_listview);
        NewDataListBeanList = new ArrayList<>();
        adapter = new NewestAdapter(SelectionActivity.this, NewDataListBeanList, MainActivity.width12sp);
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(this);
        Intent intent = getIntent();
        // fid and type are stored before the first fetch because the request is built from them.
        if (intent != null) {
            fid = intent.getStringExtra("fid");
            PostType = intent.getStringExtra("type");
            String name = intent.getStringExtra("name");
            tv_title.setText(name);
            GetPostPartStatus();
        }
    }

    /**
     * 获取列表内容
     */

    private void GetPostPartStatus() {
        // Without a network a toast is shown, and nothing is sent or changed.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(getApplicationContext(), R.string.label_no_networks);
        } else {
            HttpUtils httpUtils = new HttpUtils();
            //创建对象
            RequestParams params = new RequestParams();
            params.addBodyParameter("fid", fid);
            String URLs;
            // A non-empty cookie selects GETPOSTPARTSTATUS and is sent as 'key'; otherwise
            // GETPOSTPART is used without it.
            if (!cookie.equals("")) {
                URLs = Http_URLs.GETPOSTPARTSTATUS;
                params.addBodyParameter("key", cookie);
            } else {
                URLs = Http_URLs.GETPOSTPART;
            }
            params.addBodyParameter("type", PostType);
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
            httpUtils.send(HttpRequest.HttpMethod.POST, URLs, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("asfsdafdsag", responseInfo.result);
                    // An empty body, or a result whose parsed bean or data is null, leaves the
                    // current list untouched.
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        NewDataBean bean = GsonUtil.getBean(responseInfo.result, NewDataBean.class);
                        if (bean == null || bean.getData() == null) {
                            return;
                        }
                        // The list is cleared and refilled rather than replaced, because the
                        // adapter holds this list object.
                        NewDataListBeanList.clear();
                        NewDataListBeanList.addAll(bean.getData());
                        if (!NewDataListBeanList.isEmpty()) {
                            Log.i("mylogx", "SelectionActivity:" + NewDataListBeanList.get(0).getPic_small());
                        }
                        // If the new list is empty, a no-more-data toast is shown and
                        // notifyDataSetChanged is skipped.
                        if (NewDataListBeanList == null || "".equals(NewDataListBeanList.toString()) || "[]".equals(NewDataListBeanList.toString())) {
                            ToastUtil.showShort(getApplicationContext(), "无再多数据");
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.i(TAG, "onFailure: " + msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                finish();
                break;
            case R.id.titlebar_right_set:
                // Preferences are read again here, so a login made after initView is seen: without
                // a cookie the user goes to LoginActivity, otherwise to ReleaseActivity with the
                // current fid.
                if (SharedPreUtils.getStringData(this, "cookie", "").equals("")) {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentLogin);
                } else {
                    Intent intent = new Intent(this, ReleaseActivity.class);
                    intent.putExtra("fid", fid);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PostDetailIJKActivity.class);
        // The row id, cast to int, is used as the index into the list.
        intent.putExtra("id", NewDataListBeanList.get((int) id).getId());
        intent.putExtra("img_url", NewDataListBeanList.get((int) id).getPic_small());
        Log.e("id", NewDataListBeanList.get((int) id).getId());
        startActivity(intent);
    }

    Handler stopRefreshHandler = new Handler();

    Runnable stopRefreshRun = new Runnable() {
        @Override
        public void run() {
            listView.stopRefresh();
        }
    };

    @Override
    public void onRefresh() {
        GetPostPartStatus();
        // The refresh indicator is stopped after two seconds, whether or not the request has
        // finished.
        stopRefreshHandler.postDelayed(stopRefreshRun, 2 * 1000);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume, so the first launch sends one request from initView
        // and another from here.
        GetPostPartStatus();

    }
}
