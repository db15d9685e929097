/*
 * List adapter for reply entries: each row shows an avatar loaded through the shared
 * MyApplication.imageLoader, a formatted time, the author's name and the reply text. A ViewHolder
 * holding the row's views is built once per inflated row and stored as its tag, so recycled rows
 * skip the lookups. Entries whose mid is not "0" have their text prefixed with who answered whom.
 */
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
import com.evsanex.neekindvr.model.ReplyDataListBean;
import com.evsanex.neekindvr.utils.DateUtil;
import com.evsanex.neekindvr.weight.CircleImageView;

import java.util.List;

public class DetailDiscussAdapter extends BaseAdapter {

    private Context context;
    private List<ReplyDataListBean> list;
    private LayoutInflater inflater;

    public DetailDiscussAdapter(Context context, List<ReplyDataListBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is used directly without a copy check.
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
        ViewHolder viewHolder = null;
        ReplyDataListBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.detail_listview_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyApplication.imageLoader.displayImage(bean.getAvatar(), viewHolder.im_icon, MyApplication.options);

        // The dateline is parsed as a long and formatted as "yyyy-MM-dd HH:mm"; an empty string
        // leaves the time blank, and a null or non-numeric value throws NumberFormatException.
        if (!"".equals(bean.getDateline())) {
            viewHolder.tv_time.setText(DateUtil.getDateToString(Long.parseLong(bean.getDateline()), "yyyy-MM-dd HH:mm"));
        } else if ("".equals(bean.getDateline())) {
            viewHolder.tv_time.setText("");
        }

        viewHolder.im_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        viewHolder.tv_name.setText(bean.getName());
        // A mid of "0" shows the content alone; otherwise name "A", byname "B" and content "hi"
        // show as "A 回复 B: hi".
        if (list.get(position).getMid().equals("0")) {
            viewHolder.tv_content.setText(bean.getContent());
        } else {
            viewHolder.tv_content.setText(bean.getName() + " 回复 " + bean.getByname() + ": " + bean.getContent());
        }


        return convertView;
    }

    /**
     * Holds one row's views, found once when the row is inflated.
     */
    public class ViewHolder {
        private CircleImageView im_icon;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
        private ImageView im_reply;

        public ViewHolder(View view) {
            im_icon = (CircleImageView) view.findViewById(R.id.detail_listview_icon);
            tv_name = (TextView) view.findViewById(R.id.detail_listview_subject);
            tv_content = (TextView) view.findViewById(R.id.detail_listview_content);
            tv_time = (TextView) view.findViewById(R.id.detail_listview_time);
            im_reply = (ImageView) view.findViewById(R.id.detail_listview_reply);
        }
    }

}
