/*
 * Binds a list of posts to feed rows and lets the user like, favorite or share a post from its
 * row. getView fills each row from a NewDataListBean, shows the video fields only for items whose
 * type equals MyApplication.VideoType, and re-attaches the click listeners for the row's position.
 * Like and favorite clicks at once flip the item's status and count in the shared list and update
 * the icon, then call like or Favorite, which POST to the server; share clicks call share
 * directly. Login is judged by a non-empty "cookie" string from SharedPreUtils, which like,
 * Favorite and share each read afresh.
 */
package com.evsanex.neekindvr.adapter;

import com.evsanex.neekindvr.http.Http_URLs;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.LoginActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.NewDataListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.DateUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NewestAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list itself; the click handlers change its items in place, so the caller sees
	 * the new statuses and counts.
	 */
	private List<NewDataListBean> data;
	private Context context;
	private int width;
	/**
	 * Read in the constructor and again at each bind and click, so a login after construction is
	 * seen by getView and the click handlers as well as by like, Favorite and share.
	 */
	private String cookie;

	public NewestAdapter(Context context,
			List<NewDataListBean> data, int width) {
		this.context = context;
		this.data = data;
		this.width = width;
		inflater = LayoutInflater.from(context);
		cookie = SharedPreUtils.getStringData(context, "cookie", "");

	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Logs the small picture URL of the first row only, on every bind of that row.
		if(position==0){
			Log.i("mylogx", "getView:"+data.get(position).getPic_small());
		}
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given; otherwise the holder saved in its
        // tag is reused, so each field must be set on every bind to replace the previous row's
        // values.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.newest_listview_layout, parent,
					false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

		viewHolder.tv_name.setText(data.get(position).getAuthor());
		// An empty dateline clears the time label. Otherwise it must be a numeric string
		// for Long.parseLong and is shown as yyyy-MM-dd HH:mm.
		if (!"".equals(data.get(position).getDateline())) {
			viewHolder.tv_time.setText(""
					+ DateUtil.getDateToString(Long.parseLong(data.get(position).getDateline()),
					"yyyy-MM-dd HH:mm"));
		} else {
			viewHolder.tv_time.setText("");
		}
		// These counts are strings from the model and are shown as given; the like and favorite
		// counts are parsed as integers only when clicked.
		viewHolder.tv_like_num.setText(data.get(position).getLikes());
		viewHolder.tv_look_num.setText(data.get(position).getViews());
		viewHolder.tv_collect_num.setText(data.get(position).getFavorite());
		viewHolder.tv_discuess_num.setText(data.get(position).getReplies());
		/**设置视频相关配置*/
			if (data.get(position).getType() == null||!data.get(position).getType().equals(MyApplication.VideoType)) {
				viewHolder.TV_pixels.setVisibility(View.GONE);
				viewHolder.TV_videotime.setVisibility(View.GONE);
				viewHolder.IV_video_play_btn.setVisibility(View.GONE);
			} else {
				viewHolder.TV_pixels.setVisibility(View.VISIBLE);
				viewHolder.TV_videotime.setVisibility(View.VISIBLE);
				viewHolder.TV_videotime.setText(data.get(position).getTime());//视频时间
				viewHolder.TV_pixels.setText(data.get(position).getResolution());//视频分辨率
				viewHolder.IV_video_play_btn.setVisibility(View.VISIBLE);
			}

		viewHolder.image_main.setVisibility(View.VISIBLE);
		// Glide shows the same drawable while loading and on error, and caches both the source and
		// the decoded bitmap on disk.
		Glide.with(context)
				.load(data.get(position).getPic_small())
				.asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.error(R.mipmap.selecition_load_grid)
				.placeholder(R.mipmap.selecition_load_grid)
				.into(viewHolder.image_main);
		viewHolder.tv_distance.setText(data.get(position).getPosition());//坐标
		// The avatar goes through the app-wide Universal Image Loader with the shared options from
		// MyApplication.
		MyApplication.imageLoader.displayImage(data.get(position).getAvatar(), viewHolder.image_icon,
				MyApplication.options);//头像
		viewHolder.tv_content.setText(data.get(position).getSubject());

		// Listeners are replaced on every bind, so the position each one captures always matches
		// the row now shown in this view.
		setLinear(viewHolder.image_like_icon, viewHolder.tv_like_num, viewHolder.re_like, position);
		setFavatLinear(viewHolder.image_collect_icon, viewHolder.tv_collect_num, viewHolder.re_collect, position);
		setShareLinear(viewHolder.image_share, position);

		// Refreshed here so the icon choice below follows the current login state.
		cookie = SharedPreUtils.getStringData(context, "cookie", "");
		// With no cookie the icons are left untouched, so a recycled row shows whatever like and
		// favorite icons it last had. With a cookie, a status of exactly "1" selects the icon, and
		// null or any other value shows the normal one.
		if (!cookie.equals("")) {
			if (data.get(position).getFavorite_status() != null &&
					data.get(position).getFavorite_status().equals("1")) {
				viewHolder.image_collect_icon.setImageResource(R.mipmap.discover_btn_collect_select);
			} else {
				viewHolder.image_collect_icon.setImageResource(R.mipmap.discover_btn_collect_normal);
			}
			if (data.get(position).getLike_status() != null &&
					data.get(position).getLike_status().equals("1")) {
				viewHolder.image_like_icon.setImageResource(R.mipmap.discover_btn_ok_select);
			} else {
				viewHolder.image_like_icon.setImageResource(R.mipmap.discover_btn_ok_normal);
			}
		}

		return convertView;
	}
	
	private static DisplayImageOptions options() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.selection_load_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.selection_load_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.selection_load_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		return options;
	}

	/**
	 * Looks up each child view once, when a row is inflated; getView then takes them from the tag
	 * instead of searching again.
	 */
	public class ViewHolder {
		CircleImageView image_icon;
		TextView  tv_content;
		TextView tv_name;
		TextView tv_time;
		ImageView image_share;
		ImageView image_like_icon;
		TextView tv_like_num;
		ImageView image_look_icon;
		TextView tv_look_num;
		ImageView image_discuess_icon;
		TextView tv_discuess_num;
		ImageView image_collect_icon;
		TextView tv_collect_num;
		RoundedImageView image_main;
		ImageView IV_video_play_btn;
		TextView tv_distance;
		RelativeLayout re_like;
		LinearLayout re_collect;
		TextView TV_pixels;
		TextView TV_videotime;

		public ViewHolder(View view) {
			image_icon = (CircleImageView) view.findViewById(R.id.newset_icon);
			tv_content = (TextView) view.findViewById(R.id.newset_content);
			tv_name = (TextView) view.findViewById(R.id.newset_name);
			tv_time = (TextView) view.findViewById(R.id.newset_time);
			image_share = (ImageView) view.findViewById(R.id.newset_share_icon);
			image_like_icon = (ImageView) view.findViewById(R.id.newset_like_icon);
			tv_like_num = (TextView) view.findViewById(R.id.newset_like_num);
			image_look_icon = (ImageView) view.findViewById(R.id.newset_look_icon);
			tv_look_num = (TextView) view.findViewById(R.id.newset_look_num);
			image_discuess_icon = (ImageView) view.findViewById(R.id.newset_discuss_icon);
			tv_discuess_num = (TextView) view.findViewById(R.id.newset_discuss_num);
			image_collect_icon = (ImageView) view.findViewById(R.id.newset_collect_icon);
			tv_collect_num = (TextView) view.findViewById(R.id.newset_collect_num);
			image_main = (RoundedImageView) view.findViewById(R.id.newset_main_icon);
			IV_video_play_btn = (ImageView) view.findViewById(R.id.IV_video_play_btn);
			tv_distance = (TextView) view.findViewById(R.id.newset_distance);
			re_like = (RelativeLayout) view.findViewById(R.id.newest_like_re);
			re_collect = (LinearLayout) view.findViewById(R.id.newset_collect_re);
			TV_pixels = (TextView) view.findViewById(R.id.TV_pixels);
			TV_videotime = (TextView) view.findViewById(R.id.TV_videotime);
		}
	}

	/**
	 * Toggles the like state of the item at position. Example: likes "12" with status "1" becomes
	 * status "0" and likes "11" with the normal icon, and like(id, "0") is sent; with any other
	 * status it becomes "1" and "13", and like(id, "1") is sent. The list item and the row change
	 * before the request, and nothing reverts them if the request fails.
	 */
	private  void setLinear(final ImageView imageView, final TextView txt, RelativeLayout layout,
							final int position) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parsed before the login check, so a likes value that is not a decimal integer
				// throws even when logged out; a null status counts as not liked.
				int cnt = Integer.parseInt(data.get(position).getLikes());
				// Re-read on every click so a login made after binding is honoured; when logged
				// out, only a toast is shown and the item is left unchanged.
				cookie = SharedPreUtils.getStringData(context, "cookie", "");
				if (!cookie.equals("")) {
					if ("1".equals(data.get(position).getLike_status())) {
						data.get(position).setLike_status("0");
						ToastUtil.showLong(context,
								context.getResources().getString(R.string.label_unlike));
						data.get(position).setLikes(String.valueOf(cnt-1));
						txt.setText(""
								+ Integer.parseInt(data.get(position).getLikes()));
						imageView
								.setImageResource(R.mipmap.discover_btn_ok_normal);
						like(data.get(position).getId(), "0");
					} else {
						data.get(position).setLike_status("1");
						ToastUtil.showLong(context,
								context.getResources().getString(R.string.label_like));
						data.get(position).setLikes(String.valueOf(cnt+1));
						txt.setText(""
								+ Integer.parseInt(data.get(position).getLikes()));
						imageView
								.setImageResource(R.mipmap.discover_btn_ok_select);
						like(data.get(position).getId(), "1");
					}
				} else {
					ToastUtil.showLong(context,
							context.getResources().getString(R.string.label_no_login));
				}
			}
		});
	}

	/**
	 * Same toggle as setLinear, applied to the favorite status and count. It sends "0" to Favorite
	 * when a status of "1" is cleared and "1" otherwise. The count is parsed before the login
	 * check, so a favorite value that is not a decimal integer throws even when logged out.
	 */
	private void setFavatLinear(final ImageView imageView, final TextView txt,
								LinearLayout layout, final int position) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cnt = Integer.parseInt(data.get(position).getFavorite());
				cookie = SharedPreUtils.getStringData(context, "cookie", "");
				if (!cookie.equals("")) {
					if ("1".equals(data.get(position).getFavorite_status())) {
						data.get(position).setFavorite_status("0");
						ToastUtil.showLong(context,
								context.getResources().getString(R.string.label_unFavorite));
						data.get(position).setFavorite(String.valueOf(cnt - 1));
						txt.setText("" + Integer.parseInt(data.get(position).getFavorite()));
						imageView.setImageResource(R.mipmap.discover_btn_collect_normal);
						Favorite(data.get(position).getId(), "0");
					} else {
						data.get(position).setFavorite_status("1");
						ToastUtil.showLong(context,
								context.getResources().getString(R.string.label_Favorite));
						data.get(position).setFavorite(String.valueOf(cnt + 1));
						txt.setText("" + Integer.parseInt(data.get(position).getFavorite()));
						imageView
								.setImageResource(R.mipmap.discover_btn_collect_select);
						Favorite(data.get(position).getId(), "1");
					}

				} else {
					ToastUtil.showLong(context,
							context.getResources().getString(R.string.label_no_login));
				}

			}
		});
	}

	/**
	 * The click always shows a toast and calls share with "1"; the login and network checks happen
	 * only inside share.
	 */
	private void setShareLinear(ImageView imageView, final int position) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showLong(context, "分享");
				share(data.get(position).getId(), "1");
			}
		});

	}

	/** 喜欢 */
	private void like(String tid, String cancel) {
		// Reads the cookie again instead of using the field. With none, a short toast appears and
		// LoginActivity opens 2000 ms later, through a Handler bound to the calling thread's
		// looper, which is the main thread when reached from a click.
		String cookie = SharedPreUtils.getStringData(context, "cookie", "");
		if ("".equals(cookie)) {
			ToastUtil.showShort(context, R.string.label_no_login);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}, 2000);

		} else if (!NetworkUtil.isNetworkAvailable(context)) {
			// Without a network nothing is sent, although the click handler has already changed
			// the item and the row.
			ToastUtil.showShort(context, R.string.label_no_networks);
		} else {
			// A new HttpUtils is made for each call. The POST body carries the cookie as key, the
			// post id as tid, the cancel flag, and the language from CheckLanguage.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("key", cookie);
			params.addBodyParameter("tid", tid);
			params.addBodyParameter("cancel", cancel);
			params.addBodyParameter("language",
					CheckLanguage.askLanguageCheck(context));
			// The callbacks run after the request ends and only log the reply or the error
			// message, so the server's answer never changes the list.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Http_URLs.LIKE, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("NEW RESPONSE", responseInfo.result);
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							Log.e("NEW RESPONSE", "onFailure: " + msg);
						}

					});
		}
	}

	/** 收藏 */
	private void Favorite(String tid, String cancel) {
		// Same flow as like, posting to Http_URLs.FAVORITE with the same four parameters; its
		// cancel value comes from setFavatLinear.
		String cookie = SharedPreUtils.getStringData(context, "cookie", "");
		if ("".equals(cookie)) {
			ToastUtil.showShort(context, R.string.label_no_login);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}, 2000);

		} else if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context, R.string.label_no_networks);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("key", cookie);
			params.addBodyParameter("tid", tid);
			params.addBodyParameter("cancel", cancel);
			params.addBodyParameter("language",
					CheckLanguage.askLanguageCheck(context));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Http_URLs.FAVORITE, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("NEW RESPONSE", responseInfo.result);
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							Log.e("NEW RESPONSE", "onFailure: " + msg);
						}

					});
		}
	}

	/** 分享 */
	private void share(String tid, String cancel) {
		// Same flow as like against Http_URLs.SHARE, except that the login screen opens after 1000
		// ms; setShareLinear always passes "1" as cancel.
		String cookie = SharedPreUtils.getStringData(context, "cookie", "");
		if ("".equals(cookie)) {
			ToastUtil.showShort(context, R.string.label_no_login);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);

				}
			}, 1000);
		} else if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context, R.string.label_no_networks);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("key", cookie);
			params.addBodyParameter("tid", tid);
			params.addBodyParameter("cancel", cancel);
			params.addBodyParameter("language",
					CheckLanguage.askLanguageCheck(context));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Http_URLs.SHARE, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e("NEW RESPONSE", responseInfo.result);
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							Log.e("NEW RESPONSE", "onFailure: " + msg);
						}

					});
		}
	}

}
