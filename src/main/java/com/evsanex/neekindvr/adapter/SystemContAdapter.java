/*
 * Binds SystemContBean message entries into list rows showing the date, the sender's avatar, and
 * either the plain message or, when the entry has a top picture, a block with the picture and the
 * message. A selection mode is layered on top: every choose icon view seen in getView is collected
 * in chooseList, so showChoose and hideChoose can switch all of them at once, and chooseShown
 * reapplies the last state to rows bound later. setCurrentPosition flips one entry's choose flag,
 * and its icon image changes only when getView binds that row again. hideChoose also clears every
 * entry's flag.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.model.SystemContBean;

import java.util.ArrayList;

public class SystemContAdapter extends BaseAdapter {

    private Context mContext;
    private SystemContBean mBean;

    /**
     * Holds the holder of the most recently bound row; showChoose and hideChoose use it only as a
     * sign that at least one row has been built.
     */
    private MyHolder mHolder;
    private LayoutInflater mInflater;
    /**
     * Grows by one for each distinct icon view; recycled rows are not added again, so its size is
     * bounded by the number of rows inflated.
     */
    private ArrayList<ImageView> chooseList;
    /**
     * Last choose icon visibility applied by showChoose or hideChoose; null keeps the layout default.
     */
    private Boolean chooseShown;

    public SystemContAdapter(SystemContBean bean, Context context) {
        mBean = bean;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        chooseList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return mBean.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_system_msg_content, null);
            mHolder = new MyHolder();
            mHolder.contDate = (TextView) convertView.findViewById(R.id.tv_cont_date);
            mHolder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_msg_cont_icon);
            mHolder.choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            mHolder.msg1 = (TextView) convertView.findViewById(R.id.tv_msg_cont);
            mHolder.msg2 = (TextView) convertView.findViewById(R.id.tv_cont);
            mHolder.msg = (LinearLayout) convertView.findViewById(R.id.ll_msg_cont);
            mHolder.pic = (ImageView) convertView.findViewById(R.id.iv_cont);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyHolder) convertView.getTag();
        }
        SystemContBean.DataBean dataBean = mBean.getData().get(position);
        String toppic = dataBean.getToppic();
        // TextUtils.isEmpty treats null and "" alike, so both give the plain text layout.
        if (TextUtils.isEmpty(toppic)) {
            mHolder.msg.setVisibility(View.GONE);
            mHolder.msg1.setVisibility(View.VISIBLE);
            mHolder.msg1.setText(dataBean.getMessage());
        } else {
            mHolder.msg.setVisibility(View.VISIBLE);
            mHolder.msg1.setVisibility(View.GONE);
            mHolder.msg2.setText(dataBean.getMessage());
            Glide.with(mContext).load(toppic).into(mHolder.pic);
        }
        Glide.with(mContext).load(dataBean.getSendavatar()).into(mHolder.msgIcon);
        mHolder.contDate.setText(dataBean.getDateline());

        // Recycled rows hand back icon views already in the list, and this check keeps them from
        // being added twice.
        if (!chooseList.contains(mHolder.choose)) {
            chooseList.add(mHolder.choose);
        }
        // While chooseShown is null, no toggle has happened yet, and the icon keeps its layout
        // default.
        if (chooseShown != null) {
            mHolder.choose.setVisibility(chooseShown ? View.VISIBLE : View.INVISIBLE);
        }

        // The icon image follows the entry's flag: choose2 when selected, choose1 otherwise.
        if (dataBean.isChoose()) {
            mHolder.choose.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.choose2));
        } else {
            mHolder.choose.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.choose1));
        }

        return convertView;
    }

    public void setCurrentPosition(int position) {
        SystemContBean.DataBean dataBean = mBean.getData().get(position);
        dataBean.setChoose(!dataBean.isChoose());
    }

    class MyHolder {
        TextView contDate;
        ImageView msgIcon, choose;
        TextView msg1, msg2;
        LinearLayout msg;
        ImageView pic;
    }

    public void showChoose() {
        // Before any row is bound, mHolder is null, so the call does nothing and chooseShown stays
        // null.
        if (mHolder != null) {
            chooseShown = true;
            for (int i = 0; i < chooseList.size(); i++) {
                chooseList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideChoose() {
        if (mHolder != null) {
            chooseShown = false;
            for (int i = 0; i < chooseList.size(); i++) {
                chooseList.get(i).setVisibility(View.INVISIBLE);
            }
            // Clears every entry's flag; visible icons switch back to choose1 only when their rows
            // are bound again.
            for (int i = 0; i < mBean.getData().size(); i++) {
                mBean.getData().get(i).setChoose(false);
            }
        }
    }
}
