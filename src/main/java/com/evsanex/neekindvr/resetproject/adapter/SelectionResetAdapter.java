/*
 * Shows a scrolling home list whose first row is a header holding an image banner and shortcut
 * tiles, followed by one section row per RecommendListBean. getItemViewType and getItemCount
 * reserve row 0 for the header, and onBindViewHolder shifts every later row back by HEAD_COUNT to
 * index dateList. The banner view is kept in a field when the header holder is built, so setInfos,
 * updateAdViewSrc and stopAutoPlay all work on that one shared Banner. Section title clicks and
 * banner clicks both check MainActivity.isEvsanexNetWork(): one outcome starts an activity, the
 * other offers a dialog that leads to Wi-Fi settings.
 */
package com.evsanex.neekindvr.resetproject.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.LinkWebsiteActivity;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.activity.SelectionActivity;
import com.evsanex.neekindvr.adapter.SelectionGridAdapter;
import com.evsanex.neekindvr.adapter.SelectionGridPICAdapter;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.ADInfoBean;
import com.evsanex.neekindvr.model.RecommendListBean;
import com.evsanex.neekindvr.weight.GridViewForScrollView;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class SelectionResetAdapter  extends RecyclerView.Adapter {
    private MyItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Assigned only in the HeadHolder constructor, so it stays null until the header row is first
     * created; stopAutoPlay checks for that.
     */
    private Banner mAdView;

    /**
     * Replaced in the constructor by the caller's list itself, so later changes to that list show
     * up here after a notify call.
     */
    private List<RecommendListBean> dateList = new ArrayList<>();
    /**
     * Kept in step with imgs by setInfos: the banner shows imgs, and a click at banner index i
     * opens the content of infos[i].
     */
    private List<ADInfoBean> infos = new ArrayList<>();
    private List<String> imgs = new ArrayList<>();

    private static final int TYPE_HEAD = 0;         //广告轮播图
    private static final int TYPE_CONTENT = 1;      //列表内容
    //如果有头部，则条目数量+1
    private static final int HEAD_COUNT = 1;
    private String TAG = "SelectionResetAdapter";

    public SelectionResetAdapter(Context context, List<RecommendListBean> list) {
        this.mContext = context;
        this.dateList = list;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = TYPE_HEAD;
        } else {
            type = TYPE_CONTENT;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_selection_header,parent, false);
            holder = new HeadHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.discovery_list_layout,parent, false);
            holder = new RecommendHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendHolder) {
            // Example: adapter position 3 reads dateList[2], so it gets a picture grid and PicType
            // on title click.
            final int pos = position - HEAD_COUNT;    //初始化头布局后，所有条目上移一位
            RecommendHolder viewHolder = (RecommendHolder)holder;
            viewHolder.tv_title.setText(dateList.get(pos).getName());
            viewHolder.tv_content.setText(dateList.get(pos).getExplain());
            // The first section's name and explanation are written to ACache under fixed keys each
            // time that row is bound, overwriting the previous values.
            if(pos == 0){
                ACache.get(MyApplication.getAppContext()).put("nonettitle",dateList.get(pos).getName());
                ACache.get(MyApplication.getAppContext()).put("nonetcontent",dateList.get(pos).getExplain());
            }
            // The first section fills its grid with SelectionGridAdapter and every later section
            // uses SelectionGridPICAdapter. A new grid adapter is built on each bind because
            // holders are recycled between sections.
            if(pos ==0 ){
                SelectionGridAdapter selectionGridAdapter = new SelectionGridAdapter(mContext, dateList.get(pos ).getLists());
                viewHolder.gridView.setAdapter(selectionGridAdapter);
                selectionGridAdapter.notifyDataSetChanged();
            }else{
                SelectionGridPICAdapter selectionGridAdapter = new SelectionGridPICAdapter(mContext, dateList.get(pos ).getLists());
                viewHolder.gridView.setAdapter(selectionGridAdapter);
                selectionGridAdapter.notifyDataSetChanged();
            }
            //为标题布局设置点击监听
            viewHolder.re_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the check returns false, SelectionActivity opens with the section's fid
                    // and name; when it returns true, the Wi-Fi dialog is offered instead.
                    if (!MainActivity.isEvsanexNetWork()){
                        Intent intent = new Intent(mContext, SelectionActivity.class);
                        intent.putExtra("fid", dateList.get(pos).getFid());
                        intent.putExtra("name", dateList.get(pos).getName());
                        // Only the first content entry (pos 0, the video section) opens as video;
                        // every other entry opens as pictures.
                        if (pos == 0) {
                           intent.putExtra("type", MyApplication.VideoType);
                        }else{
                          intent.putExtra("type", MyApplication.PicType);
                        }
                        mContext.startActivity(intent);
                    }else{
                        initwificontainer();
                    }
                }
            });
        } else {
         //用来初始化头布局
            HeadHolder headHolder = (HeadHolder) holder;
            // The shortcut area with id illegal_function is shown only when SYSTEMLANGUAGE is
            // exactly "zh".
            if (MyApplication.SYSTEMLANGUAGE.equals("zh")){
                headHolder.mIllegalFouction.setVisibility(View.VISIBLE);
            }else{
                headHolder.mIllegalFouction.setVisibility(View.GONE);
            }
            Log.i(TAG, "onBindViewHolder: "+imgs.size()+"    "+infos.size());
            // Rebinding the header reapplies the current imgs and infos to the banner and starts
            // it again, which is how setInfos reaches the banner.
            updateAdViewSrc();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 sections give 5 rows; an empty list still gives 1 row, so the header and
        // banner appear on their own.
        return dateList.size() > 0 ? (dateList.size() + HEAD_COUNT) : 1;
    }
    /**
     * 非头部的内容
     */
    private class RecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Read once, when the holder is constructed, so a listener passed to
         * setOnItemClickListener after this holder exists never reaches it.
         */
        private MyItemClickListener mListener = mItemClickListener;
        TextView tv_title;
        TextView tv_content;
        GridViewForScrollView gridView;
        RelativeLayout re_title;
        public RecommendHolder(View itemView) {
            super(itemView);
            tv_title=(TextView)itemView.findViewById(R.id.selection_world_title);
            tv_content=(TextView)itemView.findViewById(R.id.selection_world_content);
            gridView=(GridViewForScrollView)itemView.findViewById(R.id.selection_world_gridview);
            re_title=(RelativeLayout)itemView.findViewById(R.id.selection_title_world);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The header is subtracted, so the listener gets the section's index in dateList
                // rather than the adapter position.
                mListener.onItemClick(v, getPosition() - HEAD_COUNT);
            }
        }
    }
    /**
     * 头部的内容
     */
    private class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MyItemClickListener mListener = mItemClickListener;
        private ConstraintLayout mIllegalQuery;
        private ConstraintLayout mVideoLook;
        private ConstraintLayout mIllegalFouction;
        public HeadHolder(View view) {
            super(view);
            // Stores the banner in the adapter-wide field instead of the holder, so
            // updateAdViewSrc and stopAutoPlay reach it without a holder reference.
            mAdView = (Banner) view.findViewById(R.id.banner);
            mIllegalQuery = (ConstraintLayout)view.findViewById(R.id.illegal_query);
            mVideoLook = (ConstraintLayout)view.findViewById(R.id.video_look);
            mIllegalFouction = (ConstraintLayout)view.findViewById(R.id.illegal_function);

            // Only these two tiles forward clicks; the illegal_function area gets no listener
            // here.
            mIllegalQuery.setOnClickListener(this);
            mVideoLook.setOnClickListener(this);
        }
       @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The header sits at row 0, so the listener receives 0 plus the clicked view and
                // can tell the two tiles apart by that view.
                mListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int postion);
    }
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Both lists are replaced together and a full refresh follows, which rebinds the header and
     * reloads the banner from the new lists.
     */
    public void setInfos(List<ADInfoBean> infos,List<String> imgs){
        this.infos = infos;
        this.imgs  = imgs;
        SelectionResetAdapter.this.notifyDataSetChanged();
    }

    /**
     * Safe to call before any header exists; the null check skips the call until the banner has
     * been created.
     */
    public void stopAutoPlay(){
        if(mAdView!=null){
            mAdView.stopAutoPlay();
        }
    }
    private void updateAdViewSrc() {
        // The images, the loader and the click handler are all set before start(), so the banner
        // begins with the current lists.
        mAdView.setImages(imgs)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        if (MainActivity.isEvsanexNetWork()){
                            initwificontainer();
                        }else{
                            Log.i(TAG, "OnBannerClick: ");
                            Intent intent = new Intent(mContext, LinkWebsiteActivity.class);
                            // The banner index is used directly as an index into infos, so infos
                            // must hold at least as many entries as imgs.
                            intent.putExtra("uri", infos.get(position).getContent());
                            intent.putExtra("webtitle",mContext.getResources().getString(R.string.label_selection_link));
                            mContext.startActivity(intent);
                        }
                    }
                }).start();
    }

    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Log.i(TAG, "displayImage: "+path);
            // Each path is cast to String and loaded with Picasso, and the same icon shows while
            // loading and if the load fails.
            Picasso.with(context).load((String) path).error(R.mipmap.selection_load_icon).placeholder(R.mipmap.selection_load_icon).into(imageView);
        }
    }

    private void initwificontainer() {
        // The network check is repeated here, so the dialog opens only while isEvsanexNetWork() is
        // still true at the moment of the click.
        if (MainActivity.isEvsanexNetWork()){
            // show() is called before setContentView so that the dialog's window, once created,
            // has its content replaced by the dialog_diy layout.
            final AlertDialog wifi = new AlertDialog.Builder(mContext).create();
            wifi.show();
            wifi.getWindow().setContentView(R.layout.dialog_diy);
            wifi.getWindow().findViewById(R.id.diydialog_positiveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wifi.dismiss();
                    // The dialog is closed first, then the system Wi-Fi settings screen opens from
                    // the adapter's context.
                    mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            wifi.getWindow().findViewById(R.id.diydialog_negativeButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wifi.dismiss();
                                }
                            });
        }
    }
}
