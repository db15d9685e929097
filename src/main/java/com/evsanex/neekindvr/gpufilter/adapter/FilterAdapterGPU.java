/*
 * Binds one thumbnail per filter, pairing mTypes[i] with mThumbs[i]. A click acts only when the
 * context is an EditPhotoActivity: EditFilter applies the type to its GPU image view, the origin
 * view shows just for position 0, and the position is stored as current.
 */
package com.evsanex.neekindvr.gpufilter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.EditPhotoActivity;
import com.evsanex.neekindvr.gpufilter.Utilities.FilterType;
import com.evsanex.neekindvr.gpufilter.edit.EditFilter;

import java.util.List;

/**
 * The strip of filter thumbnails. A tap on EditPhotoActivity's strip puts that filter on its
 * preview (position 0 shows the original) and makes it the one that is saved.
 */
public class FilterAdapterGPU extends RecyclerView.Adapter<FilterAdapterGPU.Holder> {
    private final Context mContext;
    private final Bitmap mOriginal;
    private final FilterType[] mTypes;
    private final List<Bitmap> mThumbs;

    public FilterAdapterGPU(Context context, Bitmap original, FilterType[] types, List<Bitmap> thumbs) {
        mContext = context;
        mOriginal = original;
        mTypes = types;
        mThumbs = thumbs;
    }

    public FilterType getItemType(int position) {
        return mTypes[position];
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Bitmap thumb = mThumbs.get(position);
        // A null thumbnail entry falls back to the full original bitmap, so every cell still shows
        // a picture.
        holder.thumb.setImageBitmap(thumb != null ? thumb : mOriginal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it stays right
                // after items move. NO_POSITION means the holder is being removed, and the click
                // is then ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mContext instanceof EditPhotoActivity) {
                    EditPhotoActivity act = (EditPhotoActivity) mContext;
                    EditFilter.applyEffect(act.getGpuImageView(), getItemType(pos));
                    // Only position 0 makes the origin image view visible; every other position
                    // sets it to GONE.
                    act.setOriginImageView(pos == 0 ? View.VISIBLE : View.GONE);
                    act.setCurrentPosition(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the shorter of the two sizes, so neither the array nor the list is indexed
        // past its end when thumbnails are fewer than types.
        return Math.min(mTypes.length, mThumbs.size());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_filterThumb);
        }
    }
}
