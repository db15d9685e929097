/*
 * A generic list adapter: a subclass gives one item layout id and implements convert. getView asks
 * ViewHolder.get for the row's holder, then lets convert fill it with the item.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evsanex.neekindvr.utils.ViewHolder;

import java.util.List;

/**
 * A list adapter over one item layout: each cell comes from a ViewHolder and is filled by the
 * subclass in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * The list is kept as given, not copied; changes to it show after notifyDataSetChanged.
     */
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get receives the recycled view, the layout id and the position. The row
        // returned is whatever the holder's getConvertView gives back.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called on every getView, for new and reused rows alike, so it must set every view it uses;
     * otherwise stale content from an earlier item stays visible.
     */
    public abstract void convert(ViewHolder helper, T item);
}
