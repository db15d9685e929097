/*
 * Shows a post author's profile page. onCreate posts the "uid" extra and the device language to
 * the author endpoint, then looks up the views. When the parsed response carries errCode 1001,
 * initAuthorDetail fills the header, profile fields and a picture grid from the first data entry.
 * A scroll listener switches the title bar between transparent and the toolbar color. Tapping a
 * grid picture opens that post in PostDetailIJKActivity.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.AuthorDetailBean;
import com.evsanex.neekindvr.model.AuthorDetailErrorBean;
import com.evsanex.neekindvr.model.authorPostLinks;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.DateUtil;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.weight.AuthorScrollView;
import com.evsanex.neekindvr.weight.CircleImageView;
import com.evsanex.neekindvr.weight.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class PostAuthorDetail extends BaseActivity {
    //背景图
    private FrameLayout RL_item_background;
    private AuthorScrollView SV_author_detail;
    Handler ScrollViewHandler = new Handler();
    /**
     * Scrolls the page back to the top; initAuthorDetail posts it 500 ms after filling the grid.
     */
    Runnable ScrollViewRun = new Runnable() {
        @Override
        public void run() {
            SV_author_detail.fullScroll(ScrollView.FOCUS_UP);
        }
    };
    /**
     * Status bar height plus 48dp, in pixels; also the height given to the title bar.
     */
    int titleHeight;
    int stateHeight;
    //自定义Adapter
    private DetailGridAdapter adapter = null;
    //自定义Gradview
    private GridViewForScrollView mGridViewForScrollView = null;
    //UID
    private String UID = "";
    /**
     * Holds the parsed response (errCode plus a data list); initView sets an empty instance and
     * the response handler replaces it.
     */
    AuthorDetailErrorBean mErrorBean;


    private AuthorDetailBean mAuthorDetailBeanGlobal = null;
    private AuthorDetailErrorBean mAuthorDetailErrorBean = null;
    //用户头像
    private CircleImageView CIV_item_head_author_icon;
    //用户名
    private TextView TV_author_head_user_name;
    //地区
    private TextView TV_author_head_user_region;
    //性别
    private TextView TV_author_sex;
    //用户组
    private TextView TV_author_user_group;
    //注册时间
    private TextView TV_author_reg_time;
    //签名
    private TextView TV_author_Sign;
    //他的图片
    private TextView TV_author_picView;
    //背景图
    private ImageView IV_author_background;
    /**
     * Cached by setLayoutParams, which resizes the background frame.
     */
    private LinearLayout.LayoutParams mLayoutParams = null;
    //左侧返回按钮
    private ImageView IV_left_ImageIcon;
    private TextView tvTitle;
    private ConstraintLayout clTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_author_detail);
        getPostAuthor();
        initView();
    }

    private void initView() {
        SV_author_detail = (AuthorScrollView) findViewById(R.id.SV_author_detail);
        //背景图
        RL_item_background = (FrameLayout) findViewById(R.id.RL_item_background);
        // Placeholder instance; initAuthorDetail replaces it with the first entry of the response
        // data.
        mAuthorDetailBeanGlobal = new AuthorDetailBean();
        mAuthorDetailErrorBean = new AuthorDetailErrorBean();
        mErrorBean = new AuthorDetailErrorBean();
        IV_author_background = (ImageView) findViewById(R.id.IV_author_background);

        tvTitle = (TextView) findViewById(R.id.tv_author_title);
        tvTitle.setVisibility(View.GONE);

        clTitle = (ConstraintLayout) findViewById(R.id.cl_author_title);
        // The bar starts transparent over the header; the scroll listener below gives it a color
        // later.
        clTitle.setBackgroundColor(Color.TRANSPARENT);
        stateHeight = ScreenUtil.getStateHeight(PostAuthorDetail.this);
        // The top padding equal to the status bar height keeps the bar's content below the status
        // bar. For example, 72 px of status bar at density 3 gives 72 + 144 = 216 px of bar
        // height.
        clTitle.setPadding(0, stateHeight, 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clTitle.getLayoutParams();
        titleHeight = stateHeight + ScreenUtil.dip2px(PostAuthorDetail.this, 48.0F);
        Log.i(TAG, "initView: " + (843 - titleHeight));
        layoutParams.height = titleHeight;
        clTitle.setLayoutParams(layoutParams);
        //返回按钮
        IV_left_ImageIcon = (ImageView) findViewById(R.id.IV_left_ImageIcon);
        IV_left_ImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //用户头像
        CIV_item_head_author_icon = (CircleImageView) findViewById(R.id.CIV_item_head_author_icon);
        //用户名
        TV_author_head_user_name = (TextView) findViewById(R.id.TV_author_head_user_name);
        //地区
        TV_author_head_user_region = (TextView) findViewById(R.id.TV_author_head_user_region);
        //性别
        TV_author_sex = (TextView) findViewById(R.id.TV_author_sex);
        //用户组
        TV_author_user_group = (TextView) findViewById(R.id.TV_author_user_group);
        //注册时间
        TV_author_reg_time = (TextView) findViewById(R.id.TV_author_reg_time);
        //签名
        TV_author_Sign = (TextView) findViewById(R.id.TV_author_Sign);
        //他的图片
        TV_author_picView = (TextView) findViewById(R.id.TV_author_picView);

        SV_author_detail.setScrollChangedListener(new AuthorScrollView.IScrollChangedListener() {
            @Override
            public void onScrollViewListener(int x, int y, int oldx, int oldy) {
                // The threshold is the fixed 843 minus titleHeight (843 - 216 = 627 for the
                // example above). Past it the title text shows on the toolbar color; at or below
                // it the bar goes back to hidden and transparent. This runs on every scroll event.
                if (y > (843 - titleHeight)) {
                    tvTitle.setVisibility(View.VISIBLE);
                    clTitle.setBackgroundResource(R.color.evsanex_toolbar);
                } else {
                    tvTitle.setVisibility(View.GONE);
                    clTitle.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * Needs mErrorBean to hold at least one data entry, because only get(0) is shown.
     */
    private void initAuthorDetail() {
        Log.i(TAG, "initAuthorDetail: " + mErrorBean);
        mAuthorDetailBeanGlobal = mErrorBean.getData().get(0);
        //设置头像
        MyApplication.imageLoader.displayImage(mAuthorDetailBeanGlobal.getAvatar(), CIV_item_head_author_icon);
        //设置背景图
        MyApplication.imageLoader.displayImage(mAuthorDetailBeanGlobal.getCover(), IV_author_background);
        //设置用户名
        TV_author_head_user_name.setText(mAuthorDetailBeanGlobal.getName());
        tvTitle.setText(mAuthorDetailBeanGlobal.getName());
        //地区
        TV_author_head_user_region.setText(mAuthorDetailBeanGlobal.getRegion());
        Log.i(TAG, "initAuthorDetail: " + mAuthorDetailBeanGlobal.getGender());
        //性别
        TV_author_sex.setText(mAuthorDetailBeanGlobal.getGender());
        //用户组
        TV_author_user_group.setText(mAuthorDetailBeanGlobal.getGroups());
        //注册时间
        TV_author_reg_time.setText(DateUtil.getDateToString(Long.parseLong(mAuthorDetailBeanGlobal.getDateline()), "yyyy-MM-dd"));
        //签名
        TV_author_Sign.setText(mAuthorDetailBeanGlobal.getSignature());
        //他的图片
        if (mAuthorDetailBeanGlobal.getPostpic() == null) {
            TV_author_picView.append("(0)");
        } else {
            TV_author_picView.append("(" + mAuthorDetailBeanGlobal.getPostpic().size() + ")");
        }

        //Gradview
        mGridViewForScrollView = (GridViewForScrollView) findViewById(R.id.GV_author_gridview);
        // The adapter turns a null list into an empty one, so the grid then shows no cells.
        adapter = new DetailGridAdapter(PostAuthorDetail.this, mAuthorDetailBeanGlobal.getPostpic());
        mGridViewForScrollView.setAdapter(adapter);
        mGridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PostAuthorDetail.this, PostDetailIJKActivity.class);
                // The position is used directly as the list index, matching getItemId, which
                // returns the position.
                intent.putExtra("id", mAuthorDetailBeanGlobal.getPostpic().get(position).getId());
                if (mAuthorDetailBeanGlobal.getPostpic().get(position).getId() != null) {
                    Log.i("mylog", "ASK_ID:" + mAuthorDetailBeanGlobal.getPostpic().get(position).getId());
                }
                // Closes the currently open PostDetailIJKActivity through its static instance
                // before opening the tapped post.
                PostDetailIJKActivity.instance.finish();
                PostAuthorDetail.this.startActivity(intent);
            }
        });
        adapter.notifyDataSetChanged();
        ScrollViewHandler.postDelayed(ScrollViewRun, 500);
    }

    private void getPostAuthor() {
        UID = getIntent().getStringExtra("uid");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", UID);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(PostAuthorDetail.this));
        // The response comes back through the callback after the request completes. Only then is
        // mErrorBean replaced and the views filled.
        httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.getPostAuthor, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty body is ignored, and so is any errCode other than 1001; in those
                // cases the page keeps its layout defaults.
                if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                    mErrorBean = GsonUtil.getBean(responseInfo.result, AuthorDetailErrorBean.class);
                    if (mErrorBean.getErrCode() == 1001) {
                        initAuthorDetail();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures are only logged; nothing is shown to the user.
                Log.i(TAG, "onFailure: " + msg);
            }
        });
    }

    /**
     * Sizes the background frame to the full screen width and 45% of the screen height (1920 px
     * tall gives 864). It reads the display through MyApplication.recorderActivityGlobal and
     * expects the frame's params to be LinearLayout params.
     */
    @SuppressWarnings("deprecation")
    public void setLayoutParams() {
        // 屏幕宽度（像素）
        WindowManager wm = (WindowManager) MyApplication.recorderActivityGlobal.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕高度（像素）
        int height = wm.getDefaultDisplay().getHeight();
        mLayoutParams = (LinearLayout.LayoutParams) RL_item_background.getLayoutParams();
        mLayoutParams.width = width;
        mLayoutParams.height = height * 45 / 100;
        RL_item_background.setLayoutParams(mLayoutParams);
    }

    /**
     * 自定义的Gradview Adapter
     */
    public class DetailGridAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private List<authorPostLinks> PostLinksList;

        public DetailGridAdapter(Context context, List<authorPostLinks> list) {
            this.mContext = context;
            // Falling back to an empty list keeps getCount and the size log free of null checks.
            this.PostLinksList = list != null ? list : new ArrayList<authorPostLinks>();
            Log.i(TAG, "DetailGridAdapter: " + PostLinksList.size());
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return PostLinksList.size();
        }

        @Override
        public Object getItem(int position) {
            return PostLinksList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; a recycled row reuses
            // the ViewHolder kept in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.post_author_detail_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The same grid drawable serves as placeholder and error image, so a failed load looks
            // like a loading cell. dontAnimate and dontTransform show the bitmap without a fade or
            // a Glide transformation.
            Glide.with(PostAuthorDetail.this).load(PostLinksList.get(position).getPic()).
                    error(R.mipmap.selecition_load_grid).
                    placeholder(R.mipmap.selecition_load_grid).
                    dontAnimate().
                    dontTransform().
                    into(viewHolder.imageView);
            return convertView;
        }

        public class ViewHolder {
            RoundedImageView imageView;

            public ViewHolder(View view) {
                this.imageView = (RoundedImageView) view.findViewById(R.id.selection_gradview_image);

            }

        }
    }
}
