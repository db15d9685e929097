/*
 * Shows a fixed row of seven day cells, where count marks how many leading cells are drawn as
 * already claimed. onBindViewHolder compares each position with count: cells below it get the
 * pressed background and no text, and the rest get the default background and a credit label. The
 * day names are loaded from string resources once in the constructor, and the size of that list
 * sets the item count.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

import java.util.ArrayList;
import java.util.List;

public class KbSignAdapter extends RecyclerView.Adapter<KbSignAdapter.KbHolder> {
    private Context mContext;
    private int count;
    private List<String> stringList = new ArrayList<>();

    public KbSignAdapter(Context mContext, int count) {
        this.mContext = mContext;
        this.count = count;
        stringList.add(mContext.getString(R.string.first_day));
        stringList.add(mContext.getString(R.string.second_days));
        stringList.add(mContext.getString(R.string.third_day));
        stringList.add(mContext.getString(R.string.fourth_day));
        stringList.add(mContext.getString(R.string.fifth_day));
        stringList.add(mContext.getString(R.string.sixth_day));
        stringList.add(mContext.getString(R.string.seventh_day));
    }


    @Override
    public KbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_kbsign_list_item, parent, false);
        return new KbHolder(itemView);
    }

    @Override
    public void onBindViewHolder(KbHolder holder, int position) {
        Log.i("ggg",position+" onBindViewHolder: "+(position <= count-1)+"    "+count);
        // With count 3, positions 0 to 2 are pressed and blank, 3 to 5 show +5 and 6 shows +15.
        // Count 0 leaves all seven unclaimed, and any count of 7 or more marks all of them
        // claimed.
        if(position <= count-1){//如果当前position 小于等于 count - 1 则证明 这个position 是有积分的不显示
            holder.tvCreditsCount.setBackgroundResource(R.mipmap.kbi_jifen_press);
            holder.tvCreditsCount.setText("");
        }else {
            holder.tvCreditsCount.setBackgroundResource(R.mipmap.kbi_jifen_default);
            // Only the last cell, position 6, offers +15.
            if (position < 6){
                holder.tvCreditsCount.setText("+5");
            }else {
                holder.tvCreditsCount.setText("+15");
            }
        }
        holder.tvDay.setText(stringList.get(position));
    }

    @Override
    public int getItemCount() {
        // Always seven, whatever count is passed.
        return stringList.size();
    }

    public class KbHolder extends RecyclerView.ViewHolder {
        private TextView tvCreditsCount;
        private TextView tvDay;
        public KbHolder(View itemView) {
            super(itemView);
            tvCreditsCount = (TextView) itemView.findViewById(R.id.tv_credits_count);
            tvDay = (TextView) itemView.findViewById(R.id.tv_day_time);
        }
    }


    /**
     * Only stores the value; rows already bound stay as they are until the adapter is told of a
     * change and rebinds them.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
