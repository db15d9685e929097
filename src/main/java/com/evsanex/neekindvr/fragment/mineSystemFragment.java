/*
 * Shows the user's system-message summary as a pull-to-refresh list with at most one row, and lets
 * the user open or delete it. iniContent posts the stored cookie key with xUtils, parses the reply
 * into mBean, saves recuid, senduid and unread to shared preferences, and binds mBean to a new
 * MsgAdapter. Tapping the row opens SystemMsgActivity and marks the summary read. A long press
 * opens a confirm dialog that posts a delete through OkHttp, using the ids saved by the last
 * fetch. UI updates from network callbacks are posted through handler.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.SystemMsgActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.DelMsgBean;
import com.evsanex.neekindvr.model.SystemMsgListBean;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class mineSystemFragment extends Fragment {

    private View view;
    private SwipeRefreshLayout swipe;
    private ListView listView;
    /**
     * Latest parsed summary, shared by the fetch, the adapter's click handler and the delete
     * callback; a successful delete sets it to null.
     */
    private SystemMsgListBean mBean;
    private MsgAdapter mMsgAdapter;
    /**
     * Created in onCreateView with no Looper argument, so it posts to the thread that inflated the
     * fragment; network callbacks use it to reach the views.
     */
    private Handler handler;
    /**
     * Client used only for the delete request; a new one is built each time the view is created.
     */
    private OkHttpClient mClient;
    private TextView tvNoData;
    private ImageView ivNoData;

    /**
     * The views are looked up before initUI and iniContent because both use swipe and listView.
     * The empty-state image and text are set here, but nothing in this class changes their
     * visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mClient = new OkHttpClient();
        view = inflater.inflate(R.layout.fragment_mine_system, container, false);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.sl_swipe);
        listView = (ListView) view.findViewById(R.id.lv_content);
        tvNoData = (TextView) view.findViewById(R.id.TV_no_photos_videos_text);
        ivNoData = (ImageView) view.findViewById(R.id.IV_no_photos_videos);
        ivNoData.setImageResource(R.mipmap.msg_empty);
        tvNoData.setText(getContext().getResources().getString(R.string.label_no_msg));
        handler = new Handler();
        initUI();
        iniContent();
        initClickEvent();

        return view;
    }

    private void initClickEvent() {

    }


    /**
     * Builds the delete confirmation dialog. It can be dismissed by tapping outside or pressing
     * back, and "don't delete" only closes it. The dialog stays open while the delete request
     * runs.
     */
    private void hintDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_del, null);
        dialog.setContentView(inflate);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View dontDel = inflate.findViewById(R.id.tv_dont_del);
        View justDel = inflate.findViewById(R.id.tv_just_del);

        dontDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        justDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // type is fixed at "2". The senduid and recuid values come from preferences
                // written by iniContent, so they default to empty strings if no fetch has saved
                // them yet.
                RequestBody formBody = new FormBody.Builder()
                        .add("key", SharedPreUtils.getStringData(getContext(), "cookie", ""))
                        .add("type", "2")
                        .add("senduid", SharedPreUtils.getStringData(getContext(), "senduid", ""))
                        .add("recuid", SharedPreUtils.getStringData(getContext(), "recuid", ""))
                        .build();
                Request request = new Request.Builder()
                        .url(Http_URLs.delSystemMsg)
                        .post(formBody)
                        .build();
                // enqueue runs these callbacks on an OkHttp worker thread, which is why every
                // toast and view change here goes through handler or showToast.
                mClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getAppContext(), getString(R.string.label_no_network), Toast.LENGTH_SHORT).show();
                                hideSwipe();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept in result before decoding.
                        String result = response.body().string();

                        // Escape sequences are expanded before Gson parses the reply, and the
                        // decoded text is what gets logged.
                        String str=decode(result);

                        Log.i("Systemfragment", str);
                        DelMsgBean backinfo = new Gson().fromJson(str, DelMsgBean.class);
                        showToast(backinfo.getMsg());
                        // Only errCode "1001" clears the summary (here and in the adapter) and
                        // refreshes the list. Any other code just shows the server message.
                        if (backinfo.getErrCode().equals("1001")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing both references makes getCount return 0, so
                                    // notifyDataSetChanged empties the list. The next refresh
                                    // builds a new adapter.
                                    mBean = mMsgAdapter.bean = null;
                                    mMsgAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                });
            }
        });


    }

    /**
     * Lets the background delete callback show the server message on the handler's thread.
     */
    private void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(getContext(), msg);
            }
        });
    }


    /**
     * Fetches the summary for the stored cookie key. With an empty key it stops the refresh
     * spinner and returns without a request. It is called once from onCreateView and again on each
     * pull-to-refresh.
     */
    private void iniContent() {

        String key = SharedPreUtils.getStringData(getContext(), "cookie", "");
        if (key != null && key.isEmpty()) {
            hideSwipe();
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.systemMsgList, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // mBean is replaced on every response, before the errCode is checked, so a failed
                // fetch also overwrites the earlier summary.
                mBean = new Gson().fromJson(result, SystemMsgListBean.class);

                String str = null;
                String senduid = null;
                String unread = null;
                // The ids are converted with + "", and they are saved only when both results are
                // non-empty. This keeps the previous preferences when the reply has no data.
                if (mBean.getData() != null) {
                    str = mBean.getData().getRecuid() + "";
                    senduid = mBean.getData().getSenduid() + "";
                    unread = mBean.getData().getUnread();
                }
                if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(senduid)) {
                    SharedPreUtils.saveStringData(getContext(), "recuid", str);
                    SharedPreUtils.saveStringData(getContext(), "senduid", senduid);
                    SharedPreUtils.saveStringData(getContext(), "unread", unread);
                }


                // The server's msg is shown for every reply, whatever its errCode.
                Toast.makeText(MyApplication.getAppContext(), mBean.getMsg(), Toast.LENGTH_SHORT).show();
                // "1001" shows the list with a new adapter, "1002" hides the list, and any other
                // code only stops the spinner.
                if (mBean.getErrCode().equals("1001")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            // A new adapter is created on each successful refresh, which replaces
                            // the one the delete callback clears.
                            mMsgAdapter = new MsgAdapter(mBean);
                            listView.setAdapter(mMsgAdapter);
                            if (swipe.isRefreshing()) {
                                swipe.setRefreshing(false);
                            }
                        }
                    });

                } else if (mBean.getErrCode().equals("1002")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.GONE);
                            hideSwipe();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideSwipe();
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException error, final String msg) {

                Log.i("mineSystemFragment", "onFailure: " + msg);
                Toast.makeText(MyApplication.getAppContext(), getString(R.string.label_no_network), Toast.LENGTH_SHORT).show();
                hideSwipe();

            }
        });
    }

    /**
     * Guarded so the call is harmless when no refresh is running. It is used by every exit path of
     * a fetch or delete.
     */
    private void hideSwipe() {
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
    }

    /**
     * Pulling down reruns iniContent, and the colour list sets the spinner's cycling colours.
     */
    private void initUI() {
        swipe.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniContent();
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
    }

    /**
     * Holds at most one row, built from the single data object in the summary.
     */
    class MsgAdapter extends BaseAdapter {
        SystemMsgListBean bean;

        public MsgAdapter(SystemMsgListBean bean) {
            this.bean = bean;
        }

        @Override
        public int getCount() {
            // One row while a summary is held, and none after a delete clears bean.
            return bean != null ? 1 : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses convertView through the ViewHolder tag, so findViewById runs only when a row is
         * first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(MyApplication.getAppContext(), R.layout.item_system_msg_list, null);
                holder = new ViewHolder();
                holder.msgIcon = (ImageView) view.findViewById(R.id.iv_msg_icon);
                holder.unread = (TextView) view.findViewById(R.id.tv_unread);
                holder.msgTitle = (TextView) view.findViewById(R.id.tv_msg_title);
                holder.msg = (TextView) view.findViewById(R.id.tv_msg);
                holder.dateline = (TextView) view.findViewById(R.id.tv_dateline);
                holder.container = (LinearLayout) view.findViewById(R.id.sys_list_container);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only the data object of the summary is read. Its unread count controls the badge.
            if (bean != null) {
                SystemMsgListBean.DataBean data = bean.getData();
                Glide.with(getContext()).load(data.getSendavatar()).into(holder.msgIcon);
                String unread = data.getUnread();
                // "0" hides the badge. Any other string is shown as the count, for example "3"
                // shows a badge reading 3.
                if (unread.equals("0")) {
                    holder.unread.setVisibility(View.GONE);
                } else {
                    holder.unread.setText(unread);
                    holder.unread.setVisibility(View.VISIBLE);
                }

                holder.msgTitle.setText(data.getSendname());
                holder.msg.setText(data.getMessage());
                holder.dateline.setText(data.getDateline());

            }

            // Listeners are reattached on every getView call, so a recycled row always acts on the
            // current summary.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Intent is built with the context stored in
                    // MyApplication.recorderActivityGlobal, but the fragment's startActivity
                    // launches it.
                    Intent it = new Intent(MyApplication.recorderActivityGlobal, SystemMsgActivity.class);
                    startActivity(it);
                    // The summary is marked read in memory and in preferences, so the badge is
                    // hidden on redraw and the stored count matches.
                    mBean.getData().setUnread("0");
                    mMsgAdapter.notifyDataSetChanged();
                    SharedPreUtils.saveStringData(getContext(), "unread", "0");
                }
            });

            // Returning true consumes the long press, so the tap handler does not also run.
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    hintDialog();
                    return true;
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView msgIcon;
            TextView unread;
            TextView msgTitle;
            TextView msg;
            TextView dateline;
            LinearLayout container;
        }
    }

    // Turns backslash-u hex escape sequences in the text into their characters.
    private String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                // A backslash is decoded only when at least five characters follow it, so the
                // substring below never runs past the end of the text.
                if ((i < maxLoop - 5)
                        && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr
                        .charAt(i + 1) == 'U')))
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr
                                .substring(i + 2, i + 6), 16));
                        // Together with the loop's i++, this skips the backslash, the u and the
                        // four digits, six characters in all.
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        // If the four characters are not valid hex, only the backslash is copied,
                        // and the following characters are then copied one by one as plain text.
                        retBuf.append(unicodeStr.charAt(i));
                    }
                else
                    retBuf.append(unicodeStr.charAt(i));
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }
}
