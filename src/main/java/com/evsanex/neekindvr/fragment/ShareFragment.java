/*
 * Lists the shared posts of the account held in the stored key, fetched from the server, and lets
 * each be opened or deleted by swiping. The stored "cookie" value is sent as the key on both
 * requests, and with no key no fetch is made. The adapter wraps the same list that the response
 * callbacks clear, fill or shrink. The callbacks also switch to the list when it fills and back to
 * a placeholder when the last row is removed.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.neekindvr.adapter.ShareAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.model.ShareBean;
import com.evsanex.neekindvr.model.ShareListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout lin_back;
    private TextView tv_title;
    private SwipeMenuListView listView;
    private List<ShareListBean> list = null;
    private ShareAdapter adapter;
    private String cookie;
    private Context mContext;

    /**
     * Last position passed to delete; the deletion itself removes the captured item, not this
     * index.
     */
    private static int positionGlobal = 0;
    private RelativeLayout RL_no_photos_videos;
    private ImageView IV_no_photos_videos;
    private TextView TV_no_photos_videos_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context used for the language lookup and the failure toast inside callbacks; it is
        // captured in onCreate, before the view exists.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_share, container, false);
        initView();
        // The placeholder shows from the start because getShare answers asynchronously, and only a
        // non-empty response swaps in the list; this call must follow initView, which assigns
        // listView.
        openCollectNoDataView();
        return view;
    }

    /**
     * Looks up the placeholder views; closeCollectNoDataView relies on these fields, so it must
     * not run before this method has run once.
     */
    private void openCollectNoDataView() {
        listView.setVisibility(View.GONE);
        RL_no_photos_videos = (RelativeLayout) view.findViewById(R.id.RL_no_photos_videos);
        RL_no_photos_videos.setVisibility(View.VISIBLE);
        IV_no_photos_videos = (ImageView) view.findViewById(R.id.IV_no_photos_videos);
        IV_no_photos_videos.setImageResource(R.mipmap.mine_no_share);
        IV_no_photos_videos.setVisibility(View.VISIBLE);
        TV_no_photos_videos_text = (TextView) view.findViewById(R.id.TV_no_photos_videos_text);
        TV_no_photos_videos_text.setText(getActivity().getResources().getString(R.string.label_shara_no_data));
        TV_no_photos_videos_text.setVisibility(View.VISIBLE);
    }

    private void closeCollectNoDataView() {
        listView.setVisibility(View.VISIBLE);
        RL_no_photos_videos.setVisibility(View.GONE);
        IV_no_photos_videos.setVisibility(View.GONE);
        TV_no_photos_videos_text.setVisibility(View.GONE);
    }

    /**
     * Adds one menu item per row, so the menu click listener only ever sees index 0.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            //Create a delete item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());

            //Set the background value of the delete item
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            //Set delete item width
            deleteItem.setWidth(dp2px(90));
            //Set the delete item icon
            deleteItem.setIcon(R.mipmap.ic_delete);
            //Adding a project to the menu
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void initView() {

        // An empty string means no stored key; getShare is then skipped and the placeholder stays.
        cookie = SharedPreUtils.getStringData(getActivity(), "cookie", "");

        lin_back = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);

        lin_back.setOnClickListener(this);

        tv_title.setText(R.string.label_mine_share);
        // Created before getShare and handed to the adapter below; the callbacks change this same
        // object, so notifyDataSetChanged is enough to redraw.
        list = new ArrayList<>();
        if (!cookie.equals("")) {
            getShare();
        }

        listView = (SwipeMenuListView) view.findViewById(R.id.SMLV_share_listview);

        adapter = new ShareAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PostDetailIJKActivity.class);
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("img_url", list.get(position).getPic());
                startActivity(intent);
            }
        });

        // set creator
        listView.setMenuCreator(creator);
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // "delete"
                        delete(String.valueOf(list.get(position).getId()), position);
                        break;
                }
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so the list's default handling
                // continues.
                return false;
            }
        });
    }

    /**
     * Scales by the screen density and truncates; at density 3.0, dp2px(90) gives 270 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * POSTs the key and language; a non-empty body is parsed as a ShareBean and its records
     * replace the contents of list.
     */
    private void getShare() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", cookie);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));

        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.GETMySHARE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                Log.e("RESPONSE", (result.length()) + "     " + result);
                // An empty body changes nothing, so the list and the placeholder stay as they are.
                if (null == result || "".equals(result)) {

                } else {

                    Gson gson = new Gson();
                    ShareBean bean = gson.fromJson(result, ShareBean.class);
                    // Clearing before addAll makes a repeated fetch replace the rows rather than
                    // append to them.
                    list.clear();
                    list.addAll(bean.getRecords());
                    //判断是否为空
                    if (list.size() != 0) {
                        // On zero records neither the views nor the adapter are touched.
                        closeCollectNoDataView();
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i(TAG, "onFailure: " + s);
                // The failure message is shown as a short toast.
                ToastUtil.showShort(mContext, s);
            }
        });
    }

    Handler getShareHandler = new Handler();
    /**
     * Runs getShare again each time it is posted to getShareHandler.
     */
    Runnable getShareRun = new Runnable() {
        @Override
        public void run() {
            getShare();
        }
    };

    /**
     * Sends the key, the post Id and the language to delPost; error code 1001 in the reply removes
     * the row locally.
     */
    private void delete(String Id, int mPosition) {
        positionGlobal = mPosition;
        // Captured now and removed as an object in the callback rather than by index, so a
        // position that shifts before the response arrives does not remove a different row.
        final ShareListBean item = list.get(mPosition);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", cookie);
        params.addBodyParameter("Id", Id);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));


        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.delPost, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("RESPONSE", responseInfo.result);
                if (null == responseInfo.result || "".equals(responseInfo.result)) {

                } else {

                    CommBean bean = GsonUtil.getBean(responseInfo.result, CommBean.class);
                    //删除成功
                    if (bean.getErrCode() == 1001) {
                        list.remove(item);
                        adapter.notifyDataSetChanged();
                        // Removing the last row brings the placeholder back.
                        if (list.size() == 0) {
                            openCollectNoDataView();
                        }
                    }

                    // The server message is toasted for every parsed reply, success or not, using
                    // the Activity stored in MyApplication.
                    ToastUtil.showShort(MyApplication.recorderActivityGlobal, bean.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged: the list stays unchanged and no message is shown.
                Log.i(TAG, "onFailure: " + s);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        switch (v.getId()) {

            case R.id.titlebar_left_icon:
                getActivity().finish();
                break;
        }
    }

}
