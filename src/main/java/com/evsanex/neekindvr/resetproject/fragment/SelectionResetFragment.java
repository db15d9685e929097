/*
 * Shows a home list built from two server replies: a focus banner and grouped recommendation
 * pictures. initData runs getFocus and getRecommend inside one RxJava chain. Each reply, or a
 * cached or built-in copy, is parsed into the fields infos, imgs and View_list, and the emitter
 * then signals "focus" or "recommend". The main-thread consumer pushes that data into the adapter
 * and redraws. The views must be found before the adapter is built, and the adapter must exist
 * before the first load. Pull-to-refresh repeats the whole load, and every load also starts a
 * firmware check on its own thread.
 */
package com.evsanex.neekindvr.resetproject.fragment;

import com.evsanex.neekindvr.http.Http_URLs;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.illegalquery.IllegalQueryActivity;
import com.evsanex.neekindvr.illegalquery.VideoAcitvity;
import com.evsanex.neekindvr.model.ADInfoBean;
import com.evsanex.neekindvr.model.FocusBean;
import com.evsanex.neekindvr.model.FocusListBean;
import com.evsanex.neekindvr.model.RecommendBean;
import com.evsanex.neekindvr.model.RecommendListBean;
import com.evsanex.neekindvr.resetproject.Presenter.GetFirmwareHttp;
import com.evsanex.neekindvr.resetproject.adapter.SelectionResetAdapter;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.afinal.simplecache.ACache;

/**
 * Implements the adapter's click interface so that the adapter can report taps on item views to
 * onItemClick.
 */
public class SelectionResetFragment extends BaseFragment implements SelectionResetAdapter.MyItemClickListener  {

    /**
     * Static, so one adapter is shared by every instance of this fragment and is replaced whenever
     * initAdapter runs again.
     */
    private static SelectionResetAdapter adapter;
    /**
     * Banner entries built by FocusShowList, one per focus record, each holding that record's pic
     * as url and link as content.
     */
    private List<ADInfoBean> infos = new ArrayList<ADInfoBean>();
    private RecyclerView mListView;
    private  Context mContext;
    private View selectView;
    /**
     * Picture URLs copied from infos in the same order; both lists go to the adapter together on
     * "focus".
     */
    ArrayList<String> imgs = new ArrayList<String>();
    /**
     * Records of the last parsed focus reply; FocusShowList replaces this reference on each parse.
     */
    private  List<FocusListBean> list =new ArrayList<>();
    /**
     * Recommendation groups that the adapter is built with; RecommendShowList refills it in place.
     */
    private List<RecommendListBean> View_list=new ArrayList<>();
    private Handler handler=new Handler();
    /**
     * Cache key for the raw focus reply text; the online path writes it and both fallbacks read
     * it.
     */
    String ADINFO2="adinfo2";  //头部焦点广告
    /**
     * Cache key for the raw recommend reply text, used the same way as ADINFO2.
     */
    String ADINFO="adinfo";   //  底部图区
    private SmartRefreshLayout scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");

        // Kept as the context for building the adapter, its layout manager and the activity
        // intents in onItemClick.
        mContext=getActivity();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        selectView=inflater.inflate(R.layout.fragment_selection_reset, container, false);
        // initView must run first, because initAdapter uses both mListView and scrollView.
        initView();
        initAdapter();

        Log.i(TAG, "onCreateView: ");
        return selectView;
    }


    /**
     * Binds the adapter to View_list, starts the first load, and wires pull-to-refresh so that
     * each pull calls initData again.
     */
    private void initAdapter() {
        adapter=new SelectionResetAdapter(mContext,View_list);

        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        mListView.setLayoutManager(manager);
        mListView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        Log.i(TAG, "initAdapter: "+list.size()+"   "+View_list.size());
        // The first load starts here, so the adapter already exists when the consumer calls
        // adapter.setInfos.
        initData();
        // Only pull-down refresh is used; the list has no paging.
        scrollView.setEnableLoadMore(false);
        scrollView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    /**
     * Each call subscribes a new chain. The emitter is never completed, so a subscription lives
     * for as many signals as its two loads send, at most one of each kind.
     */
    private  void  initData(){
        //创建被观察者
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                List<String>  tt =new ArrayList<>();
                tt.add("focus");
                tt.add("recommend");
                // When isEvsanexNetWork() is true, both sections read from the cache and emit in
                // list order, focus first. Otherwise each emits from its own HTTP callback, so the
                // order depends on which reply comes back first.
                for (String s:tt){
                    if (s.equals("focus")){
                        getFocus(e);
                    }else {
                        getRecommend(e);
                    }
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    // Runs on the main thread because of observeOn, so views and the adapter are
                    // touched here even when an emit came from the io thread.
                    @Override
                    public void accept(String drawable) throws Exception {
                        Log.i(TAG, "accept: "+drawable);
                        // The banner lists go to the adapter only on "focus"; the recommendation
                        // list is the adapter's own list and only needs a redraw.
                        if (drawable.equals("focus")){
                            adapter.setInfos(infos, imgs);
                            RefreshData();
                            // getResources() needs the fragment attached, so the toast is skipped
                            // once it is detached. It shows only when the cached path was taken.
                            if (isAdded()&& MainActivity.isEvsanexNetWork())
                                Toast.makeText(mContext,getResources().getString(R.string.label_no_networks),Toast.LENGTH_LONG).show();
                        }else {
                            // Only the recommend signal ends the refresh animation. If that reply
                            // fails to parse or carries another errCode, nothing is emitted and
                            // the animation is not finished by this chain.
                            RefreshData();
                            scrollView.finishRefresh();
                        }
                    }
                });

        // Called on every load, so each pull-to-refresh starts another firmware check thread.
        checkUpdate();
    }

    /**
     * Starts a plain thread, so the firmware request stays off the main thread. getActivity() is
     * read when the thread runs and may be null by then.
     */
    private void checkUpdate() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                GetFirmwareHttp.Getfirmware(getActivity());
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
        // The adapter may still be null if the view was never created, hence the check before
        // stopping auto play.
        if (adapter!=null)
            adapter.stopAutoPlay();
    }


    /**
     * Scrolls to the top before a full notify, so after each reload the list starts at its first
     * item. Both guards let this run safely before the view exists.
     */
    public void RefreshData() {
        if (mListView!=null&&adapter!=null) {
            mListView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    public void initView() {
        // Both views come from the layout inflated in onCreateView, so this must run after
        // selectView is set.
        mListView=selectView.findViewById(R.id.LVFSV_selection_listview);
        scrollView=selectView.findViewById(R.id.selection_scrollview);

    }







    /**
     * @desc:  获取焦点广告
     **/
    private void getFocus(ObservableEmitter<String> e) {
        Log.i(TAG, "getFocus: "+MainActivity.isEvsanexNetWork());
        // When isEvsanexNetWork() is true, no request is made. The last cached reply is parsed, or
        // the built-in string when nothing is cached; that string carries errCode 1001, so it
        // passes the check below.
        if (MainActivity.isEvsanexNetWork()){
            String result= ACache.get(MyApplication.getAppContext()).getAsString(ADINFO2);
            if (result==null)result="{\"errCode\":\"1001\",\"records\":[{\"sequence\":\"1\",\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/focus\\/app_10_cn.jpg\",\"link\":\"http:\\/\\/store.dvrvendor.example\\/buy.php?gid=10\"}]}";
            if (result!=null&&!"".equals(result)) {
                FocusBean probean = GsonUtil.getBean(result,FocusBean.class);
                // Only errCode 1001 is drawn; any other code, or a reply Gson cannot parse,
                // returns without emitting "focus".
                if (probean!=null&&probean.getErrCode()==1001){FocusShowList(probean, e); }
                return;
            }
        }else {
            Log.i(TAG, "getFocus: "+MyApplication.SYSTEMLANGUAGE);

            HttpUtils httpUtils=new HttpUtils();
            String url;
            // In one pass this runs before getRecommend calls languageCheck, so the focus URL uses
            // whatever SYSTEMLANGUAGE held before this load. Anything but "zh" gets the English
            // URL.
            if(MyApplication.SYSTEMLANGUAGE.equals("zh")){
                url=Http_URLs.GETFOCUS_CN;
            }
            else // 英文／其他
            {
                url=Http_URLs.GETFOCUS_EN;
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("mylogonSuccess -==", responseInfo.result);

                    // The raw text is cached before it is checked, so a reply with another errCode
                    // still replaces the cached copy that later fallbacks read.
                    ACache.get(MyApplication.getAppContext()).put(ADINFO2,responseInfo.result);
                    if (responseInfo.result!=null&&!"".equals(responseInfo.result)) {
                        FocusBean detailbean = GsonUtil.getBean(responseInfo.result,FocusBean.class);
                        if (detailbean!=null&&detailbean.getErrCode()==1001){FocusShowList(detailbean, e); }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                   // On failure the last cached reply is used, or the built-in one when nothing is
                   // cached, so the banner still fills with no connection.
                   String result= ACache.get(MyApplication.getAppContext()).getAsString(ADINFO2);
                    Log.i(TAG, "onFailure: ooo "+msg+"   "+(result==null));
                    if (result==null)result="{\"errCode\":\"1001\",\"records\":[{\"sequence\":\"1\",\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/focus\\/app_10_cn.jpg\",\"link\":\"http:\\/\\/store.dvrvendor.example\\/buy.php?gid=10\"}]}";
                    if (result!=null&&!"".equals(result)) {
                        FocusBean probean = GsonUtil.getBean(result,FocusBean.class);
                        if (probean!=null&&probean.getErrCode()==1001){FocusShowList(probean, e); }
                        return;
                    }
                }
            });
        }

    }
    /**
     * Turns focus records into ADInfoBean entries and a matching URL list. For example, two
     * records give two infos and two imgs, in record order.
     */
    private void FocusShowList(FocusBean detailbean, ObservableEmitter<String> e) {
        infos.clear();
        list=detailbean.getRecords();
        for (int i=0;i<list.size();i++){
            ADInfoBean info=new ADInfoBean();
            info.setUrl(list.get(i).getPic());
            Log.i(TAG, ""+list.get(i).getPic());
            info.setContent(list.get(i).getLink());
            infos.add(info);
        }
        // Cleared and rebuilt from infos, so imgs never keeps URLs from an earlier reply.
        imgs.clear();
        for (int i=0;i<infos.size();i++){
            imgs.add(infos.get(i).getUrl());
        }
        // The consumer reads infos and imgs after this signal, so both must be filled before it is
        // sent.
        e.onNext("focus");
    }


    /**
     * Maps the device locale to "zh", "en" or "ru" and stores that value in
     * MyApplication.SYSTEMLANGUAGE.
     */
    private String languageCheck() {
        Locale locale=MyApplication.getAppContext().getResources().getConfiguration().locale;
        String language=locale.getLanguage();
        String username="zh";
        if (language.equals("zh")) {
            MyApplication.SYSTEMLANGUAGE="zh";
            username = "zh";
        } else if (language.equals("en")) {
            MyApplication.SYSTEMLANGUAGE="en";
            username = "en";
        } else if (language.equals("ru")) {
            MyApplication.SYSTEMLANGUAGE="ru";
            username = "ru";
        } else {
            // Any other language returns "zh" but leaves SYSTEMLANGUAGE as it was.
            username = "zh";
        }
        return username;
    }

    /**
     * Same shape as getFocus, but for the recommendation groups under ADINFO, with one fixed URL
     * and a language body parameter.
     */
    private void getRecommend(ObservableEmitter<String> e) {

        if (MainActivity.isEvsanexNetWork()){
            String result= ACache.get(MyApplication.getAppContext()).getAsString(ADINFO);
            if (result==null)result="{\"errCode\":\"1001\",\"records\":[{\"fid\":\"13\",\"name\":\"视频拍客\",\"explain\":\"照片不够生动？那么，来一段鲜活的视频！\",\"lists\":[{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201704021441.jpg\",\"tid\":\"612\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201704021442.jpg\",\"tid\":\"615\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141640.jpg\",\"tid\":\"141\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201612081818.jpg\",\"tid\":\"282\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201612081822.jpg\",\"tid\":\"285\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141643.jpg\",\"tid\":\"144\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141646.jpg\",\"tid\":\"145\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141648.jpg\",\"tid\":\"143\"}]},{\"fid\":\"4\",\"name\":\"图看风景\",\"explain\":\"未知的风景，是我们最美丽的向往。\",\"lists\":[{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201608290815.jpg\",\"tid\":\"5\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201608290812.jpg\",\"tid\":\"312\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201607181838.jpg\",\"tid\":\"557\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141633.jpg\",\"tid\":\"609\"}]}]}";
            if (result!=null&&!"".equals(result)) {
            RecommendBean probean = GsonUtil.getBean(result,RecommendBean.class);
                if (probean!=null&&probean.getErrCode()==1001){ RecommendShowList(probean, e);}
                return;

           }
            // The offline path always returns here, so no request is sent.
            return;
        }
        String HttpURL=Http_URLs.GETRECOMMEND;
        HttpUtils httpUtils=new HttpUtils();

        String language="";
        // Derives the language parameter. For example, a German locale gives syslan "zh" and
        // country "DE", which is not "CN", so "zh-Hant" is sent. A zh_CN locale sends an empty
        // value.
        String syslan=languageCheck();
        if (syslan.equals("zh")) {
            Locale systemLocale=MyApplication.getAppContext().getResources().getConfiguration().locale;
        if (systemLocale.getCountry().equals("CN")) language= "";
            else language = "zh-Hant";
        } else if (syslan.equals("en")){
            language = "en";
        }else if (syslan.equals("ru")) {
            language = "ru";
        }

        Log.i(TAG, "getRecommend: "+language+"   "+syslan);
        RequestParams params=new RequestParams();
        params.addBodyParameter("language",language);

        httpUtils.send(HttpRequest.HttpMethod.POST, HttpURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "mylogonSuccess--===" + responseInfo.result);
                // As in getFocus, the cache is overwritten before errCode is checked.
                ACache.get(MyApplication.getAppContext()).put(ADINFO,responseInfo.result);

                if (responseInfo.result!=null&&!"".equals(responseInfo.result)) {
                    RecommendBean probean = GsonUtil.getBean(responseInfo.result,RecommendBean.class);
                    if (probean != null && probean.getErrCode() == 1001) {
                        RecommendShowList(probean, e);
                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure falls back to the cached reply or the built-in groups, so the list and
                // the refresh finish still come through offline.
                String result= ACache.get(MyApplication.getAppContext()).getAsString(ADINFO);
                if (result==null)result="{\"errCode\":\"1001\",\"records\":[{\"fid\":\"13\",\"name\":\"视频拍客\",\"explain\":\"照片不够生动？那么，来一段鲜活的视频！\",\"lists\":[{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201704021441.jpg\",\"tid\":\"612\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201704021442.jpg\",\"tid\":\"615\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141640.jpg\",\"tid\":\"141\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201612081818.jpg\",\"tid\":\"282\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201612081822.jpg\",\"tid\":\"285\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141643.jpg\",\"tid\":\"144\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141646.jpg\",\"tid\":\"145\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141648.jpg\",\"tid\":\"143\"}]},{\"fid\":\"4\",\"name\":\"图看风景\",\"explain\":\"未知的风景，是我们最美丽的向往。\",\"lists\":[{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201608290815.jpg\",\"tid\":\"5\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201608290812.jpg\",\"tid\":\"312\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201607181838.jpg\",\"tid\":\"557\"},{\"pic\":\"http:\\/\\/account.dvrvendor.example\\/uploads\\/popular\\/201610141633.jpg\",\"tid\":\"609\"}]}]}";
                if (result!=null&&!"".equals(result)) {
                    RecommendBean probean = GsonUtil.getBean(result,RecommendBean.class);
                    if (probean!=null&&probean.getErrCode()==1001){ RecommendShowList(probean, e); }
                    return;
                   }
                return;
            }
        });

    }

    /**
     * Fills View_list from the reply and then sends "recommend" from the main thread.
     */
    private void RecommendShowList(final RecommendBean probean, final ObservableEmitter<String> e) {
        // The offline path comes here on the io thread; the list and the view change on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Changed in place rather than reassigned, so View_list stays the object that was
                // passed to the adapter constructor.
                View_list.clear();
                View_list.addAll(probean.getRecords());
                mListView.setVisibility(View.VISIBLE);
                // Builds and attaches an adapter here if the static field is null when a reply
                // lands.
                if (adapter==null) {
                    adapter=new SelectionResetAdapter(mContext,View_list);
                    mListView.setAdapter(adapter);
                }
                // This emit happens on the main thread, and observeOn then schedules the consumer
                // there again.
                e.onNext("recommend");
            }
        });
    }

    @Override
    public void onItemClick(View view, int postion) {
        switch (view.getId()){
            case R.id.illegal_query:  //  违章查询
                Intent intent=new Intent(mContext, IllegalQueryActivity.class);
                startActivity(intent);
                break;
            case R.id.video_look:  //  视频拍客－－查看
                Intent intent1=new Intent(mContext, VideoAcitvity.class);
                startActivity(intent1);
                break;
            // Taps on any other view are ignored.
            default:
                break;
        }
    }
}
