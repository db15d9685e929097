/*
 * Shows a section's recommended posts as thumbnails through MyApplication.imageLoader, with a play
 * mark shown or hidden by isVideo. Tapping a cell opens PostDetailIJKActivity with the post's tid
 * and picture URL; SelectionGridPICAdapter overrides isVideo to hide the mark.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.RecommendListBean;

import java.util.List;

/**
 * The thumbnails of a recommended video section; a thumbnail opens its post. Video thumbnails
 * carry a play mark.
 */
public class SelectionGridAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<RecommendListBean.ListsBean> lists;

    public SelectionGridAdapter(Context context, List<RecommendListBean.ListsBean> lists) {
        mContext = context;
        this.lists = lists;
    }

    /** Whether the thumbnails show the play mark. */
    protected boolean isVideo() {
        // The base class always shows the play mark, and subclasses override this to hide it.
        return true;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid. getItem and getView still assume a non-null list, but
        // they are only called for positions below this count.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells are reused, and their views are looked up again on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selection_grid, parent, false);
        }
        // The item is final so the listener can capture it. A new listener is set on every call,
        // so a recycled cell opens the post it now shows.
        final RecommendListBean.ListsBean item = lists.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_selection_grid);
        MyApplication.imageLoader.displayImage(item.getPic(), image, MyApplication.options);
        convertView.findViewById(R.id.iv_selection_grid_play).setVisibility(isVideo() ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PostDetailIJKActivity reads the post id from "id" and the cover picture from
                // "img_url".
                Intent intent = new Intent(mContext, PostDetailIJKActivity.class);
                intent.putExtra("id", item.getTid());
                intent.putExtra("img_url", item.getPic());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
