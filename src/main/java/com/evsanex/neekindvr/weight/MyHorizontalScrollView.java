/*
 * Lays the adapter's views side by side in one horizontal LinearLayout, the single child that a
 * HorizontalScrollView holds. initDatas rebuilds that row from the adapter and gives each view a
 * click handler that reports its position first to the item click listener, then to the
 * current-image listener. After a rebuild, the current-image listener, if set, is told that item 0
 * is current.
 */
package com.evsanex.neekindvr.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evsanex.neekindvr.adapter.HorizontalScrollViewAdapter;

/**
 * A scrolling strip of the adapter's items in one row (the video's cover frames). A tap on an item
 * reports it to the item click listener and makes it the current one.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private final LinearLayout mContainer;
    private CurrentImageChangeListener mListener;
    private OnItemClickListener mOnClickListener;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the screen so it can scroll; MATCH_PARENT
        // height fills the strip.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    /** Shows every item of the adapter; the first is the current one. */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        // Old views are removed first, so calling initDatas again replaces the row rather than
        // appending to it.
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            // A null convertView makes the adapter build a fresh view for each position; none are
            // reused.
            final View view = adapter.getView(i, null, mContainer);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(view, position);
                    }
                    if (mListener != null) {
                        mListener.onCurrentImgChanged(position, view);
                    }
                }
            });
            mContainer.addView(view);
        }
        // Listeners must be set before initDatas to hear about item 0; an empty adapter reports
        // nothing.
        if (adapter.getCount() > 0 && mListener != null) {
            mListener.onCurrentImgChanged(0, mContainer.getChildAt(0));
        }
    }
}
