/*
 * Feeds a list of strings into a list view as one-column rows built from the item_province layout,
 * and lets one row be highlighted. A caller picks the row with changeState, which stores the
 * position and redraws the list. getView then paints that row blue with white text and every other
 * row white with dark text. Row views are recycled through a Holder kept in each view's tag.
 */
package com.evsanex.neekindvr.illegalquery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

import java.util.List;

public class CodeAdapter extends BaseAdapter {

    private List<String> mList;
    private Context mContext;
    /**
     * -1 matches no row, so nothing is highlighted until changeState is called.
     */
    private int selectorPosition = -1;

    public CodeAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the string at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province, parent, false);
            holder.province = (TextView) convertView.findViewById(R.id.item_province);
            holder.root = (LinearLayout) convertView.findViewById(R.id.item_root);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.province.setText(mList.get(position));
        // Both branches set colour and background, so a recycled view never keeps the highlight of
        // the row it showed before.
        if (selectorPosition == position) {
            holder.province.setTextColor(Color.parseColor("#ffffff"));
            holder.root.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_province_blue));
        } else {
            holder.province.setTextColor(Color.parseColor("#333333"));
            holder.root.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_province_white));

        }
        return convertView;
    }

    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();
    }

    class Holder {
        TextView province;
        LinearLayout root;
    }
}
