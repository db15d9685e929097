/*
 * Shows every adapter item as a child view, placed side by side in one row, and scrolls them by
 * dragging. Adapter changes set mDataChanged and request a layout. onLayout then rebuilds the
 * children, measures them to get the total content width, clamps the scroll offset and places
 * them. Drags move mScrollX through scrollRowBy and re-place the children without a new layout; a
 * tap finds the child under the finger and reports its position.
 */
package com.evsanex.neekindvr.diydialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row: every item of the adapter side by side at its measured width,
 * scrolled by dragging; a tap on an item reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mScrollX = 0;
    private int mContentWidth = 0;
    private boolean mDataChanged = true;
    private final GestureDetector mGesture;

    /**
     * Any adapter change, invalidation included, leads to a full rebuild on the next layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture; otherwise the detector gets no later scroll
                // or tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the last scroll event and is positive when the finger
                // moves left, which raises mScrollX and reveals later items.
                scrollRowBy((int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // Child index i equals the adapter position, because onLayout adds one
                        // child per item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering keeps the old adapter's changes from triggering layouts of this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void scrollRowBy(int dx) {
        // Example: content 900 px wide in a 300 px view gives max 600, so mScrollX stays between 0
        // and 600.
        int max = Math.max(0, mContentWidth - getWidth());
        mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
        placeChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (mDataChanged) {
            // Rebinds every item, handing each its old view to reuse.
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // The view at the same index is offered for reuse, whatever item it showed before.
                View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            mDataChanged = false;
        }
        int height = bottom - top;
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each item takes its natural width; height is capped at the
            // view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            mContentWidth += child.getMeasuredWidth();
        }
        // If the content is narrower than the view, the upper bound is negative and the outer max
        // makes the offset 0.
        mScrollX = Math.max(0, Math.min(mScrollX, mContentWidth - (right - left)));
        placeChildren();
    }

    private void placeChildren() {
        int x = -mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }
}
