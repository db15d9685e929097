/*
 * Shows the newest posts in a pull-to-refresh list and loads them by POST with the user's
 * language. It also sends the stored login key when one exists. Loading runs on creation, on every
 * resume, on pull-to-refresh, and when a network-polling runnable finds the network available.
 * Each successful reply replaces the contents of the static list in place, and the adapter reads
 * that list. Tapping a row opens the post detail screen. When the phone is on the device's own
 * Wi-Fi, it offers the Wi-Fi settings instead. Polling starts in onCreateView and stops in onStop.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.neekindvr.adapter.NewestAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.model.NewDataBean;
import com.evsanex.neekindvr.model.NewDataListBean;
import com.evsanex.neekindvr.resetproject.Presenter.GetFirmwareHttp;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.XListView;

import java.util.ArrayList;
import java.util.List;

public class NewestFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private String TAG = getClass().getName();
    private XListView listView;
    /**
     * Static, so it is shared by every instance of this fragment; initView swaps in a new empty
     * list each time the view is built.
     */
    private static List<NewDataListBean> list = null;
    private NewestAdapter adapter;
    private boolean isrefrush=true;
    private Handler handler;
    private Context mContext;
    private String cookie;
    private View view;


    public static ConnectivityManager connMgrGlobal = null;
    /**
     * True once the no-network toast has been shown in the current outage, so it appears once
     * rather than on every poll.
     */
    private static boolean IsNetworkOk = false;
    AlertDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Log.i(TAG, "onCreate: ");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        handler = new Handler();
        view = inflater.inflate(R.layout.fragment_newest, container, false);
        initView();
        // Starts the network poll half a second after the view is built; the runnable reloads data
        // once the network is up.
        openWifiHandler.postDelayed(openWifiRun, 500);
        return view;
    }

    @Override
    public void initView() {
        // Created before initData, whose asynchronous callback fills this same list object.
        list = new ArrayList<>();
        //页面数据加载
        initData();
        listView = (XListView) view.findViewById(R.id.newset_listview);
        adapter = new NewestAdapter(mContext, list,MainActivity.width12sp);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The list is still empty here; rows appear when the request's success callback notifies
        // the adapter.
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
    }

    //获取数据的数据的方法
    private void initData() {

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showShort(mContext,getResources().getString(R.string.label_no_networks));
        } else {
            cookie = SharedPreUtils.getStringData(mContext, "cookie", "");
            HttpUtils httpUtils = new HttpUtils();
            //创建RequestParams对象，并提交传递数据
            final RequestParams params = new RequestParams();
            String URLs;
            // A stored login key selects the per-user status URL and is sent as "key"; with no
            // key, the anonymous URL is used.
            if (!cookie.equals("")) {
                URLs = Http_URLs.GETPOSTNEWSTATUS;
                params.addBodyParameter("key", cookie);
            } else {
                URLs = Http_URLs.GETPOSTNEW;
            }
            params.addBodyParameter("language", CheckLanguage.askLanguageCheck(mContext));
            //post请求
            httpUtils.send(HttpRequest.HttpMethod.POST, URLs, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("mylog", responseInfo.result);
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        NewDataBean bean = GsonUtil.getBean(responseInfo.result, NewDataBean.class);
                        // Only error code 1001 counts as success; any other code, or a reply that
                        // fails to parse into a bean, leaves the current rows unchanged.
                        if (bean != null && bean.getErrCode() == 1001) {
                            // Cleared and refilled in place rather than reassigned, because the
                            // adapter holds this same list reference.
                            list.clear();
                            list.addAll(bean.getData());

                            if (!list.isEmpty()) {
                                Log.i("mylogx","NewestFragment:"+list.get(0).getPic_small());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failures are only logged; the list keeps whatever it showed before.
                    Log.e(TAG, "onFailure: " + msg);

                }
            });
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with id -1 (header or footer rows added around the data) are ignored; data rows are
        // looked up by id, not position.
        if(id!=-1&&position!=-1){
            //跳转到评论详情页面
            /**
             * 判断当前是否连接的邻居的wifi
             */
            if(MainActivity.isEvsanexNetWork()){
                initwificontainer();
            }else{
                Intent intent=new Intent(mContext, PostDetailIJKActivity.class);
                intent.putExtra("id",list.get((int) id).getId());
                intent.putExtra("img_url",list.get((int) id).getPic_small());
                // Also stored in static fields on MainActivity, so other screens can read the last
                // opened post without the intent.
                MainActivity.postdetail_id=list.get((int) id).getId();
                MainActivity.postdetail_img_url=list.get((int) id).getPic_small();
                startActivity(intent);
            }
        }
    }


    private  void initwificontainer(){
        if(MainActivity.isEvsanexNetWork()){
            dialog = new AlertDialog.Builder(getActivity()).create();
            // show() comes before setContentView because the dialog builds its own layout when
            // first shown, which would otherwise replace the custom one.
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_diy);
            dialog.getWindow().findViewById(R.id.diydialog_positiveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Opens the system Wi-Fi settings so the user can switch networks.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                }
            });
            dialog.getWindow().findViewById(R.id.diydialog_negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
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

        initData();
        checkUpdate();
        // The refresh indicator is hidden after a fixed 2 seconds, whether or not the request has
        // finished.
        stopRefreshHandler.postDelayed(stopRefreshRun, 2000);
    }

    //异步线程
    private void checkUpdate() {
        // Runs the firmware check on a new thread so it does not block the main thread.
        new Thread() {
            public void run() {
                super.run();
                GetFirmwareHttp.Getfirmware(getActivity());
            }
        }.start();
    }


    @Override
    public void onLoadMore() {
    }


    Handler openWifiHandler =new Handler();
    Runnable  openWifiRun=new Runnable() {
        @Override
        public void run() {
            if(!NetworkUtil.isNetworkAvailable(mContext)){
                if(!IsNetworkOk){
                    IsNetworkOk=true;
                    ToastUtil.showShort(mContext,mContext.getResources().getString(R.string.label_no_networks));
                }
                // While there is no network, the check repeats about every 1.5 seconds.
                openWifiHandler.postDelayed(this,1500);
            }else{
                IsNetworkOk=false;
                openWifiHandler.removeCallbacks(this);
                initData();
            }
        }
    };
    private static void Delay_1sec(int time) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume:================================ ");
        // Reloads on every resume, so the list is requested again when returning from the detail
        // screen.
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: eeeeeeeeeeeeeeee");
        // Stops the network poll while the fragment is not visible; onCreateView posts it again
        // when the view is rebuilt.
        openWifiHandler.removeCallbacks(openWifiRun);

    }
}
