/*
 * Binds the user's own posts to list rows: each row inflates item_mine_post once, keeps its views
 * in a ViewHolder tag, and shows the picture through Glide, the subject and the dateline formatted
 * by DateUtil.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.model.ShareListBean;
import com.evsanex.neekindvr.utils.DateUtil;

import java.util.List;

/**
 * The rows of my posts: picture, subject and date.
 */
public class ShareAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept as given, not copied, and must not be null, because getCount calls
     * size on it.
     */
    private List<ShareListBean> list;
    private LayoutInflater inflater;

    public ShareAdapter(Context context, List<ShareListBean> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is none to reuse, so the holder lookups run once per
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mine_post, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareListBean bean = list.get(position);
        // The placeholder covers the picture a recycled row held until the new one loads.
        Glide.with(mContext).load(bean.getPic()).placeholder(R.mipmap.selecition_load_grid).into(holder.pic);
        holder.subject.setText(bean.getSubject());
        // A null or empty dateline shows blank. Any other value goes through Long.parseLong, which
        // throws on text that is not a number.
        holder.time.setText(bean.getDateline() == null || "".equals(bean.getDateline()) ? ""
                : DateUtil.getDateToString(Long.parseLong(bean.getDateline()), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView subject;
        TextView time;

        ViewHolder(View view) {
            pic = (ImageView) view.findViewById(R.id.iv_post_pic);
            subject = (TextView) view.findViewById(R.id.tv_post_subject);
            time = (TextView) view.findViewById(R.id.tv_post_time);
        }
    }
}
