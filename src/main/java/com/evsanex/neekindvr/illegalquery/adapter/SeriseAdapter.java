/*
 * Backs an ExpandableListView with one group per CarSeries in the given list, and shows each
 * series name as the group row. Each group has a single child row holding a RecyclerView grid of
 * that series' years, bound to a YearsAdapter. The list is kept as passed and is not copied.
 */
package com.evsanex.neekindvr.illegalquery.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.illegalquery.model.CarSeries;

import java.util.List;

/**
 * 车系列表：每个车系一组，展开后是该车系的年份（YearsAdapter）
 */
public class SeriseAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<CarSeries> mList;
    private LayoutInflater mInflater;

    public SeriseAdapter(Context context, List<CarSeries> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 年份整体作为一个子项
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the series' whole years list, which matches the single child per group.
        return mList.get(groupPosition).getYears();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is bound again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_series, parent, false);
        }
        TextView tvSeries = (TextView) convertView.findViewById(R.id.tv_series);
        tvSeries.setText(mList.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_years, parent, false);
        }
        RecyclerView rvYears = (RecyclerView) convertView.findViewById(R.id.rv_years);
        // Each bind sets a fresh four-column grid; for example, 9 years lay out as three rows of
        // 4, 4 and 1.
        rvYears.setLayoutManager(new GridLayoutManager(mContext, 4));
        rvYears.setAdapter(new YearsAdapter(mContext, mList.get(groupPosition).getYears()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list does not treat year rows as selectable items.
        return false;
    }
}
