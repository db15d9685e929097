/*
 * Shows the user's received replies as a list, fetched by POSTing the stored cookie and language
 * when the view is built and again on every resume. A response with error code 1001 clears and
 * refills msgList in place, and the adapter, which holds that same list, redraws it. Until a
 * non-empty result arrives, an empty-state image and text replace the list. Tapping a row stores
 * its id in a static field, queues a status-change POST for that id through a Handler, and opens
 * the post detail screen with the row's tid and id.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.model.msgBean;
import com.evsanex.neekindvr.model.msgListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.DateUtil;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

public class mineCommentFragment extends BaseFragment {

    private View view = null;

    private SwipeMenuListView SMLV_com_msg_listview = null;

    private Context mContext;

    private HttpUtils mHttpUtils;

    /**
     * Refilled with clear and addAll, never replaced after initView, because the adapter keeps
     * this exact list reference and reads it in getCount and getView.
     */
    private List<msgListBean> msgList = null;

    private commentAdapter adapter = null;

    private TextView noData;

    /**
     * Static, so it is one value for every instance of this fragment. A row tap writes it and
     * MsgChangeStatus reads it later, when the posted runnable runs.
     */
    private static String changeStatusId = "";

    /**
     * Created in onCreateView; response handling is posted through it before msgList or any view
     * is touched.
     */
    private Handler handler;

    private RelativeLayout RL_no_photos_videos = null;
    private ImageView IV_no_photos_videos = null;
    private TextView TV_no_photos_videos_text = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine_comment, container, false);

        handler = new Handler();
        mHttpUtils = new HttpUtils();

        initView();

        // The request only starts here; its result arrives later through the handler.
        getSystemInfo();

        // Must run before any closeCollectNoDataView call, because it is the only place the three
        // empty-state view fields are looked up. Until a response arrives, the screen shows the
        // empty state.
        openCollectNoDataView();

        return view;
    }

    @Override
    public void initView() {

        // A new list is paired with a new adapter on each view creation, so the two always share
        // one reference.
        msgList = new ArrayList<msgListBean>();

        SMLV_com_msg_listview = (SwipeMenuListView) view.findViewById(R.id.SMLV_com_msg_listview);

        //对listview填充适配器
        adapter = new commentAdapter(getActivity(), msgList);
        SMLV_com_msg_listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        SMLV_com_msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes msgList directly, which matches the adapter because getItem
                // and getItemId both use the same position.
                changeStatusId = msgList.get(position).getId();

                // The status request is queued rather than run inline. It reads changeStatusId
                // when it runs, so a second tap before then would send the later id.
                changeStatusHandler.post(changeStatusRun);

                Intent intent = new Intent(getActivity(), PostDetailIJKActivity.class);

                //putExtra携带必要参数
                intent.putExtra("id", msgList.get(position).getTid());
                intent.putExtra("delId", msgList.get(position).getId());

                startActivity(intent);
            }
        });

    }

    /**
     * Hides the list and shows the placeholder image and "no message" text. It also stores the
     * placeholder views in fields for closeCollectNoDataView to reuse.
     */
    private void openCollectNoDataView() {
        SMLV_com_msg_listview.setVisibility(View.GONE);

        RL_no_photos_videos = (RelativeLayout) view.findViewById(R.id.RL_no_photos_videos);
        RL_no_photos_videos.setVisibility(View.VISIBLE);

        IV_no_photos_videos = (ImageView) view.findViewById(R.id.IV_no_photos_videos);
        IV_no_photos_videos.setImageResource(R.mipmap.msg_empty);
        IV_no_photos_videos.setVisibility(View.VISIBLE);

        TV_no_photos_videos_text = (TextView) view.findViewById(R.id.TV_no_photos_videos_text);
        TV_no_photos_videos_text.setText(mContext.getResources().getString(R.string.label_no_msg));
        TV_no_photos_videos_text.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses openCollectNoDataView using the fields that method filled; called only after a
     * non-empty result.
     */
    private void closeCollectNoDataView() {
        SMLV_com_msg_listview.setVisibility(View.VISIBLE);

        RL_no_photos_videos.setVisibility(View.GONE);
        IV_no_photos_videos.setVisibility(View.GONE);
        TV_no_photos_videos_text.setVisibility(View.GONE);
    }


    //获取评论列表
    private void getSystemInfo() {
        // The saved cookie, or an empty string if none, is sent as the "key" body parameter.
        String cookie = SharedPreUtils.getStringData(getActivity(), "cookie", "");

        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("key", cookie);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));

        mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.GETSYSTEMINFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String response = responseInfo.result;
                        Log.e("commment:获取队列消息", response);

                        // A null or empty body leaves the current list and views unchanged.
                        if (response == null || response.equals("")) {
                            return;
                        }
                        msgBean Bean = GsonUtil.getBean(response, msgBean.class);

                        // Only error code 1001 updates the list. Any other code leaves the
                        // previous data and views as they were.
                        if (Bean.getErrCode() == 1001) {
                            msgList.clear();
                            msgList.addAll(Bean.getRecords());

                            if (msgList.size() != 0) {
                                closeCollectNoDataView();
                                adapter.notifyDataSetChanged();
                            } else {
                                // A 1001 reply with zero records still clears the list before
                                // showing the empty state.
                                openCollectNoDataView();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("commment:获取队列消息", msg + "  " + error.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the empty state is shown, but msgList keeps its old items.
                        openCollectNoDataView();
                    }
                });
            }
        });
    }


    /**
     * Runs changeStatusRun on the looper of the thread that built the fragment.
     */
    Handler changeStatusHandler = new Handler();

    Runnable changeStatusRun = new Runnable() {
        @Override
        public void run() {
            MsgChangeStatus();
        }
    };

    //改变消息状态
    private void MsgChangeStatus() {
        String cookie = SharedPreUtils.getStringData(getActivity(), "cookie", "");

        // Each status change uses its own HttpUtils, separate from the list fetch's mHttpUtils.
        HttpUtils httpUtils = new HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("key", cookie);
        params.addBodyParameter("Id", changeStatusId);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));

        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.changeStatus, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = responseInfo.result;
                Log.e("commment:改变状态", response);

                if (response == null || response.equals("")) {
                    return;
                }
                msgBean Bean = GsonUtil.getBean(response, msgBean.class);

                if (Bean.getErrCode() == 1001) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("commment:改变状态", msg + "  " + error.getMessage());
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every return to this screen, so read-state changes made from the detail
        // screen show up. On first display it runs right after the call in onCreateView, so two
        // list requests go out.
        getSystemInfo();
    }


    /**
     * Binds each msgListBean to a comment_listview_layout row, reusing recycled rows through a
     * ViewHolder kept in the view tag.
     */
    public class commentAdapter extends BaseAdapter {

        private Context mContext;
        private List<msgListBean> mlist;
        private LayoutInflater inflater;
        private String cookie;

        public commentAdapter(Context context, List<msgListBean> list) {
            mContext = context;
            mlist = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the message id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its holder attached only when there is no recycled view;
            // otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comment_listview_layout, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            msgListBean Bean = mlist.get(position);

            // The subject line is the sender's name followed by the localized "replied to you"
            // label.
            viewHolder.tv_subject.setText(Bean.getName() + " " + mContext.getResources().getString(R.string.label_replyToYou));

            viewHolder.tv_content.setText(Bean.getContent());

            // The dateline string goes through Long.parseLong, so a null or non-numeric value
            // throws here. The value is formatted as "yyyy-MM-dd HH:mm".
            viewHolder.tv_time.setText(DateUtil.getDateToString(Long.parseLong(Bean.getDateline()), "yyyy-MM-dd HH:mm"));

            return convertView;
        }

        /**
         * Caches the four child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        public class ViewHolder {
            ImageView im_icon;
            TextView tv_subject;
            TextView tv_content;
            TextView tv_time;

            public ViewHolder(View view) {
                im_icon = (ImageView) view.findViewById(R.id.IV_msg_icon);
                tv_subject = (TextView) view.findViewById(R.id.TV_msg_subject);
                tv_content = (TextView) view.findViewById(R.id.TV_msg_content);
                tv_time = (TextView) view.findViewById(R.id.TV_msg_time);
            }
        }
    }
}
