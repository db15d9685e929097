/*
 * Lists years in a RecyclerView and highlights the one the user taps. Each tap posts the tapped
 * position on the default EventBus under EVENT_YEARS. change then stores the position and rebinds
 * all rows, so only that row shows the #00bed2 colour and the others show #999999.
 */
package com.evsanex.neekindvr.illegalquery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.Constant;
import com.evsanex.neekindvr.illegalquery.eventbus.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YearsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Integer> mList;
    private LayoutInflater mInflater;
    /**
     * -1 leaves every year unhighlighted until a tap or a call to change.
     */
    private int selectPosition = -1;
    private int brandPosition;
    private int serisePosition;

    public YearsAdapter(Context context, List<Integer> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_years_content, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MyHolder) holder).tvYears.setText("" + String.valueOf(mList.get(position)));
        if (position == selectPosition) {
            ((MyHolder) holder).tvYears.setTextColor(Color.parseColor("#00bed2"));
        } else {
            ((MyHolder) holder).tvYears.setTextColor(Color.parseColor("#999999"));
        }
        ((MyHolder) holder).tvYears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so it carries the position this view
                // was last bound to.
                sendYearsPosition(position);
                change(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView tvYears;

        public MyHolder(View itemView) {
            super(itemView);
            tvYears = (TextView) itemView.findViewById(R.id.tv_years);
        }
    }

    /**
     * notifyDataSetChanged rebinds every item, which clears the old highlight as well as painting
     * the new one.
     */
    public void change(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 通过EventBus发送年份位置
     *
     * @param yearsPosition 年份位置
     */
    public void sendYearsPosition(int yearsPosition) {
        EventBus.getDefault().post(new MessageEvent(yearsPosition, Constant.EVENT_YEARS));
    }
}
