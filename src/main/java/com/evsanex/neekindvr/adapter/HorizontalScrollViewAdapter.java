package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;

import java.util.List;

/**
 * Items of the cover strip: one picture per path, with its place in the list (1-based) as caption.
 * isLocal: the paths are files on this device (shown through "file://"), else addresses.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<String> mDatas;
    private final boolean isLocal;

    public HorizontalScrollViewAdapter(Context context, List<String> mDatas, boolean isLocal) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.isLocal = isLocal;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. Without a holder, both views are looked up again
        // on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_index_gallery_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
        TextView text = (TextView) convertView.findViewById(R.id.id_index_gallery_item_text);
        String path = mDatas.get(position);
        MyApplication.imageLoader.displayImage(isLocal ? "file://" + path : path, image);
        // The caption is 1-based, so position 0 shows "1".
        text.setText(String.valueOf(position + 1));
        return convertView;
    }
}
