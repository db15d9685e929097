/*
 * Supplies the item views for a horizontal gallery of music covers, binding each MusicCover in the
 * list to an image and a label. getView reuses rows through a ViewHolder stored in the view tag.
 * It loads cover images from local file paths with Glide, except at position 1, which always shows
 * a fixed drawable. Label text is chosen by position from string resources, not from the item, and
 * its color follows the item's press flag.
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
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.MusicCover;

import java.util.ArrayList;

public class HorizontalScrollViewMusicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, so changes made to it are seen on the next getView call.
	 */
	private ArrayList<MusicCover> mDatas;
	private Context mContext;

	public HorizontalScrollViewMusicAdapter(Context context, ArrayList<MusicCover> mDatas) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_index_gallery_item, parent, false);
			viewHolder.mImg = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.id_index_gallery_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position 1 never loads from a file. Glide.clear cancels any load still pending on a
		// recycled image view, so that load cannot later overwrite the fixed drawable.
		if (position == 1) {
			Glide.clear(viewHolder.mImg);
			viewHolder.mImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.evsanex_music_1));
		} else {
			Glide.with(MyApplication.getAppContext())
					.load("file://" + mDatas.get(position).getCoverPath())
					.asBitmap()
					.into(viewHolder.mImg);
		}
		// Both branches set a color, so a recycled view never keeps the previous row's highlight.
		if (mDatas.get(position).isPress()) {
			viewHolder.mText.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.evsanex_text_bg));
		} else {
			viewHolder.mText.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.white));
		}
		// Only positions 0 to 8 have labels. For any higher position setText is not called, so the
		// view shows the text it held before, or the layout's text when newly inflated.
		if (position == 0) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music0));
		}  else if (position == 1) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music1));
		}
		else if (position == 2) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music2));
		}
		else if (position == 3) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music3));
		}
		else if (position == 4) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music4));
		}
		else if (position == 5) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music5));
		}
		else if (position == 6) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music6));
		}
		else if (position == 7) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music7));
		}
		else if (position == 8) {
			viewHolder.mText.setText(MyApplication.getAppContext().getResources().getString(R.string.music8));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
		TextView mText;
	}

}
