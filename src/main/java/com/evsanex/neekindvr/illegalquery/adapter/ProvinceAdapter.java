/*
 * Binds a list of strings to item_province rows and marks at most one row as selected. changeState
 * records the chosen position and calls notifyDataSetChanged, so getView repaints every visible
 * row. The matching row gets the blue background with white text, and the rest get the white
 * background with #333333 text. Each inflated row keeps its TextView and root layout in a Holder
 * set as its tag, so recycled rows skip findViewById.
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

public class ProvinceAdapter extends BaseAdapter {

    private List<String> mList;
    private Context mContext;
    /**
     * Starts at -1, below every valid position, so no row is selected at first.
     */
    private int selectorPosition = -1;

    public ProvinceAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position itself as an Integer rather than the list entry.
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
        // Both states are set on every bind because convertView may come from a row that was
        // highlighted before.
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
