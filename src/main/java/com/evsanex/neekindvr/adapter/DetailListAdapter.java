/*
 * List adapter for post details: each row shows the author, subject, content, time, location text
 * and counters, plus like and favorite icons chosen from "1" status strings. Each bind also builds
 * a nested grid of the post's pictures, with 1 to 3 columns depending on how many there are. It
 * also attaches a nested reply list fed by the one shared rlist, or shows a placeholder when that
 * list is empty. Clicking like updates the bean and rebinds all rows; clicking favorite only
 * changes the icon.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.DetailDataListBean;
import com.evsanex.neekindvr.model.ReplyDataListBean;
import com.evsanex.neekindvr.utils.DateUtil;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.CircleImageView;
import com.evsanex.neekindvr.weight.GridViewForScrollView;
import com.evsanex.neekindvr.weight.ListViewForScrollView;

import java.util.List;

public class DetailListAdapter extends BaseAdapter {

    private Context context;
    private List<DetailDataListBean> list;
    /**
     * One reply list shared by all rows, so every post row shows the same replies.
     */
    private List<ReplyDataListBean> rlist;
    private LayoutInflater inflater;
    /**
     * Replaced with a new adapter each time a row is bound while rlist has entries.
     */
    DetailDiscussAdapter adapter1;

    public DetailListAdapter(Context context, List<DetailDataListBean> list, List<ReplyDataListBean> rlist) {
        this.context = context;
        this.list = list;
        this.rlist = rlist;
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
        ViewHolder viewHolder = null;
        DetailDataListBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.postdetail_listview_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyApplication.imageLoader.displayImage(bean.getAvatar(), viewHolder.im_avatar, MyApplication.options);

        viewHolder.tv_name.setText(bean.getAuthor());
        viewHolder.tv_subject.setText(bean.getSubject());
        viewHolder.tv_content.setText(bean.getContent());
        // Same dateline handling as the reply rows: empty shows blank, anything else must parse as
        // a long.
        if (!"".equals(bean.getDateline())) {
            viewHolder.tv_time.setText(DateUtil.getDateToString(Long.parseLong(bean.getDateline()), "yyyy-MM-dd HH:mm"));
        } else if ("".equals(bean.getDateline())) {
            viewHolder.tv_time.setText("");
        }

        // Only the exact string "1" selects the highlighted icon; any other value shows the normal
        // one, and a null status throws.
        if (bean.getFavorite_status().equals("1")) {
            viewHolder.im_collect.setImageResource(R.mipmap.discover_btn_collect_select);
        } else {
            viewHolder.im_collect.setImageResource(R.mipmap.discover_btn_collect_normal);
        }
        if (bean.getLike_status().equals("1")) {
            viewHolder.im_like.setImageResource(R.mipmap.discover_btn_ok_select);
        } else {
            viewHolder.im_like.setImageResource(R.mipmap.discover_btn_ok_normal);
        }
        viewHolder.tv_position.setText(bean.getPosition());
        viewHolder.tv_likeNum.setText(bean.getLikes());
        viewHolder.tv_lookNum.setText(bean.getViews());
        viewHolder.tv_discussNum.setText(bean.getReplies());
        viewHolder.tv_collectNum.setText(bean.getFavorite());

        // A new picture adapter is built on every bind, including when a row is recycled.
        DetailGridAdapter adapter = new DetailGridAdapter(context, bean.getPostpic());
        // One picture gives 1 column, two give 2, three or more give 3; with no pictures the grid
        // keeps the column count a recycled row already had.
        if (bean.getPostpic().size() == 1) {
            viewHolder.gridView.setNumColumns(1);
        } else if (bean.getPostpic().size() == 2) {
            viewHolder.gridView.setNumColumns(2);
        } else if (bean.getPostpic().size() > 2) {
            viewHolder.gridView.setNumColumns(3);
        }
        viewHolder.gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Log.e("rlist", rlist.toString());
        // Emptiness is judged by the list printing as "[]", as an empty standard Java list does;
        // with replies the list is shown and the tv_null placeholder hidden, and without them the
        // reverse.
        if (!"[]".equals(rlist.toString())) {
            adapter1 = new DetailDiscussAdapter(context, rlist);
            viewHolder.listView.setVisibility(View.VISIBLE);
            viewHolder.tv_null.setVisibility(View.GONE);
            viewHolder.listView.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        } else if ("[]".equals(rlist.toString())) {
            viewHolder.listView.setVisibility(View.GONE);
            viewHolder.tv_null.setVisibility(View.VISIBLE);
        }


        // The anonymous listeners need a final reference to this bind's holder; each bind sets new
        // listeners, so a recycled row acts on its current bean.
        final ViewHolder finalViewHolder = viewHolder;
        // Clicking shows a toast and switches this row's icon to the selected image. The bean's
        // like status is set too, so the rebind keeps the icon.
        viewHolder.im_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showLong(context, "点赞");
                bean.setLike_status("1");
                notifyDataSetChanged();
                finalViewHolder.im_like.setImageResource(R.mipmap.discover_btn_ok_select);
            }
        });

        viewHolder.im_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showLong(context, "收藏");
                // Only the icon changes; the bean is left as it was, so the next rebind, such as
                // the one a like click triggers, draws the icon from getFavorite_status again.
                finalViewHolder.im_collect.setImageResource(R.mipmap.discover_btn_collect_select);
            }
        });
        return convertView;
    }

    /**
     * Holds one post row's views, found once when the row is inflated and reused while the row is
     * recycled.
     */
    public class ViewHolder {
        private CircleImageView im_avatar;
        private TextView tv_subject;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;
        private GridViewForScrollView gridView;

        private TextView tv_position;
        private ImageView im_like;
        private TextView tv_likeNum;
        private ImageView im_look;
        private TextView tv_lookNum;
        private ImageView im_discuss;
        private TextView tv_discussNum;
        private ImageView im_collect;
        private TextView tv_collectNum;
        private ListViewForScrollView listView;
        private TextView tv_null;

        public ViewHolder(View view) {
            im_avatar = (CircleImageView) view.findViewById(R.id.detail_icon);
            tv_subject = (TextView) view.findViewById(R.id.detail_subject);
            tv_name = (TextView) view.findViewById(R.id.detail_name);
            tv_time = (TextView) view.findViewById(R.id.detail_time);
            tv_content = (TextView) view.findViewById(R.id.detail_content);
            gridView = (GridViewForScrollView) view.findViewById(R.id.postdetail_gridview);

            tv_position = (TextView) view.findViewById(R.id.detail_position);
            im_like = (ImageView) view.findViewById(R.id.detail_like_icon);
            tv_likeNum = (TextView) view.findViewById(R.id.detail_like_num);
            im_look = (ImageView) view.findViewById(R.id.detail_look_icon);
            tv_lookNum = (TextView) view.findViewById(R.id.detail_look_num);
            im_discuss = (ImageView) view.findViewById(R.id.detail_discuss_icon);
            tv_discussNum = (TextView) view.findViewById(R.id.detail_discuss_num);
            im_collect = (ImageView) view.findViewById(R.id.detail_collect_icon);
            tv_collectNum = (TextView) view.findViewById(R.id.detail_collect_num);
            listView = (ListViewForScrollView) view.findViewById(R.id.detail_discuss_listview);
            tv_null = (TextView) view.findViewById(R.id.discuss_null_tv);
        }
    }
}
