/*
 * Shows a list of video records as cards, each with a cover area sized to 16:9 of the screen
 * width, a poster image, a title and a play button. refresh replaces the records. onBindViewHolder
 * hands each position to the holder's update, which resets the cover and wires the play button to
 * hide it and report the position through the onClick callback. Every holder ever created is kept
 * in mViewHolderList, so an outside player can reach holders to show or hide their cover.
 */
package com.evsanex.neekindvr.illegalquery.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.illegalquery.media.other.VideoPlayView;
import com.evsanex.neekindvr.illegalquery.model.VideoBean;
import com.evsanex.neekindvr.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private List<VideoBean.RecordsBean> list;
    private Context mContext;
    private onClick click;
    /**
     * Grows by one for each holder created and is never cleared in this class, so it can hold
     * holders that are not currently bound.
     */
    private List<VideoViewHolder> mViewHolderList;
    private int selectPosition = -1;


    public VideoAdapter(Context context) {
        list = new ArrayList<>();
        mContext = context;
        mViewHolderList = new ArrayList<>();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        mViewHolderList.add(holder);
        // Tagging the view with its holder lets code that holds only the item view get back to the
        // holder.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.update(position,holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the given records into the adapter's own list, so later changes to the caller's list
     * don't show until the next refresh.
     */
    public void refresh(List<VideoBean.RecordsBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setClick(onClick click) {
        this.click = click;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private RelativeLayout showView;
        private VideoPlayView videoItemView;
        private ImageView bg, playBtn;
        private TextView title, from;
        private FrameLayout videoLayout;
        private int pos;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoLayout = (FrameLayout) itemView.findViewById(R.id.layout_video);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            showView = (RelativeLayout) itemView.findViewById(R.id.showview);
            playBtn = (ImageView) itemView.findViewById(R.id.image_play);
            title = (TextView) itemView.findViewById(R.id.title);
            from = (TextView) itemView.findViewById(R.id.from);
            bg = (ImageView) itemView.findViewById(R.id.image_bg);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            int widht = ScreenUtil.getWidth(mContext);
            // Integer maths: a screen 1080 pixels wide gives 1080 * 9 / 16 = 607.
            layoutParams.height = widht * 9 / 16;
            layout.setLayoutParams(layoutParams);

        }

        public void initActions(){
        }


        public void update(final int position,VideoViewHolder holder) {
            pos = position;
            // A play tap may have hidden the cover of a recycled holder, so the cover is shown
            // again on each bind.
            showView.setVisibility(View.VISIBLE);

            from.setText(list.get(position).getTitle());
            Glide.with(mContext).load(list.get(position).getPoster()).into(bg);

            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the cover first uncovers the video area. After that, the callback is
                    // told the position, but only if one has been set.
                    showView.setVisibility(View.GONE);
                    if(click != null){
                        click.onclick(position);
                    }
                }
            });
        }

        public VideoPlayView getVideoItemView() {
            return videoItemView;
        }

        public RelativeLayout getShowView() {
            return showView;
        }

        public void showBg(){
            showView.setVisibility(View.VISIBLE);
        }

        /**
         * Makes the bg image itself visible, unlike showBg, which only toggles the cover layout
         * around it.
         */
        public void setBg(Bitmap bitmap) {
            bg.setImageBitmap(bitmap);
            bg.setVisibility(View.VISIBLE);
        }

        public void hideBg() {
            showView.setVisibility(View.GONE);
        }
    }

    public interface onClick {
        void onclick(int position);
    }

    public List<VideoViewHolder> getViewHolderList() {
        return mViewHolderList;
    }
}
