/*
 * Lists the user's favourite posts in a swipe list. The screen starts in an empty state and
 * switches to the list once the server returns at least one record. initView reads the stored
 * cookie and starts the fetch only when it is non-empty, then attaches the adapter to the shared
 * list. The fetch callback appends the records and swaps the empty-state views for the list.
 * Tapping a row opens PostDetailIJKActivity with that post's tid.
 */
package com.evsanex.neekindvr.fragment;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.neekindvr.adapter.CollectAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.CollectBean;
import com.evsanex.neekindvr.model.CollectListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends BaseFragment implements View.OnClickListener{
	private	View view;
	private	TextView tv_title;
	private	LinearLayout lin_back;
	private	SwipeMenuListView listView;
	private CollectAdapter adapter;
	private List<CollectListBean> list=new ArrayList<>();
	String cookie;
	private RelativeLayout RL_no_photos_videos;
	private TextView TV_no_photos_videos_text;
	private ImageView IV_no_photos_videos;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_collect,container,false);
		// initView must run first, because openCollectNoDataView hides listView, which initView
		// assigns.
		initView();
		// The empty state stays visible unless a later fetch yields a non-empty list.
		openCollectNoDataView();
		return view;
	}

	private void openCollectNoDataView() {
		listView.setVisibility(View.GONE);
		// The empty-state views are found here, not in initView, so closeCollectNoDataView depends
		// on this method having run first.
		RL_no_photos_videos=(RelativeLayout)view.findViewById(R.id.RL_no_photos_videos);
		RL_no_photos_videos.setVisibility(View.VISIBLE);
		IV_no_photos_videos=(ImageView)view.findViewById(R.id.IV_no_photos_videos);
		IV_no_photos_videos.setImageResource(R.mipmap.mine_no_collect);
		TV_no_photos_videos_text=(TextView)view.findViewById(R.id.TV_no_photos_videos_text);
		TV_no_photos_videos_text.setText(getActivity().getResources().getString(R.string.label_collect_no_data));
	}

	private void closeCollectNoDataView() {
		listView.setVisibility(View.VISIBLE);
		RL_no_photos_videos.setVisibility(View.GONE);
		IV_no_photos_videos.setVisibility(View.GONE);
		TV_no_photos_videos_text.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		// An empty default means no stored cookie, so no request is made and the empty state
		// remains.
		cookie= SharedPreUtils.getStringData(getActivity(),"cookie","");
		lin_back=(LinearLayout)view.findViewById(R.id.titlebar_left_icon);
		tv_title=(TextView)view.findViewById(R.id.titlebar_name);
		lin_back.setOnClickListener(this);
		tv_title.setText(R.string.label_mine_collect);
		if (!cookie.equals("")) {
			// This only starts the request. Its callback runs later on the main thread, after this
			// method and openCollectNoDataView have assigned listView, the adapter and the
			// empty-state views it uses.
			getFavorite();
		}
		listView=(SwipeMenuListView) view.findViewById(R.id.collect_listview);
		adapter=new CollectAdapter(getActivity(),list);
		listView.setAdapter(adapter);
		// The list is still empty here and is filled only by the fetch callback.
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	     Intent intent=new Intent(getActivity(), PostDetailIJKActivity.class);
		 // position indexes the same list the adapter shows, and the post's tid is passed under
		 // the key "id".
		 intent.putExtra("id",list.get(position).getTid());
			startActivity(intent);
			}
		});
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
	}
	/**
	 * Converts dp to pixels for the screen density. For example, 90 dp at density 2.0 gives 180
	 * px, and the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

 /**
  * Builds a swipe menu holding one red delete item, 90 dp wide, with a delete icon.
  */
 SwipeMenuCreator creator=new SwipeMenuCreator() {
	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				getActivity());
		// set item background
		deleteItem.setBackground(new ColorDrawable(Color.rgb(
				0xF9, 0x3F, 0x25)));
		// set item width
		deleteItem.setWidth(dp2px(90));
		// set a icon
		deleteItem.setIcon(R.mipmap.ic_delete);
		// add to menu
		menu.addMenuItem(deleteItem);
	}
};

	private void getFavorite() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		// The stored cookie is sent as "key", together with get=1 and the current language code.
		params.addBodyParameter("key",cookie);
		params.addBodyParameter("get","1");
		params.addBodyParameter("language", CheckLanguage.askLanguageCheck(getActivity()));
		httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.GETFAVORITE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("FAVORTE",String.valueOf(responseInfo.result));
				// A null or empty body is ignored, which leaves the empty state showing.
				if(responseInfo.result!=null&&!"".equals(responseInfo.result)){
					CollectBean collect = GsonUtil.getBean(responseInfo.result,CollectBean.class);
					// Records are appended, not replaced, so each successful fetch adds to what
					// the list already holds.
					list.addAll(collect.getRecords());
					// The screen switches to the list only when there is something to show.
					// Otherwise the empty state remains.
					if(list.size()!=0) {
						closeCollectNoDataView();
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure message is toasted through the global activity's context.
				ToastUtil.showShort(MyApplication.recorderActivityGlobal, msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view routed here, and it finishes the hosting activity.
		switch (v.getId()){
			case R.id.titlebar_left_icon:
				getActivity().finish();
				break;
		}
	}
}
