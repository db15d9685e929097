/*
 * Binds a post's pictures to grid cells: each cell inflates post_author_detail_item once, keeps
 * its RoundedImageView in a ViewHolder tag, and has Glide load the picture URL into it.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.model.NewPostPicListBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a post, in the cells of the author page's grid (post_author_detail_item).
 */
public class DetailGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<NewPostPicListBean> postpic;

    public DetailGridAdapter(Context context, List<NewPostPicListBean> list) {
        this.mContext = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        this.postpic = list != null ? list : new ArrayList<NewPostPicListBean>();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return postpic.size();
    }

    @Override
    public Object getItem(int position) {
        return postpic.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null root drops the layout_ attributes of the item's root view; the
            // grid then gives the cell its default layout params.
            convertView = inflater.inflate(R.layout.post_author_detail_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The same drawable serves while the picture loads and when it fails. dontAnimate turns
        // off Glide's fade-in on recycled cells, and dontTransform stops Glide from cropping or
        // fitting the bitmap to the view's scale type.
        Glide.with(mContext).load(postpic.get(position).getPic()).
                error(R.mipmap.selecition_load_grid).
                placeholder(R.mipmap.selecition_load_grid).
                dontAnimate().
                dontTransform().
                into(viewHolder.imageView);
        return convertView;
    }

    public class ViewHolder {
        RoundedImageView imageView;

        public ViewHolder(View view) {
            this.imageView = (RoundedImageView) view.findViewById(R.id.selection_gradview_image);
        }
    }
}
