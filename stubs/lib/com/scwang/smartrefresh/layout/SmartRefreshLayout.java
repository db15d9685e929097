/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
 * registry serves: a FrameLayout around one content view. Pulling the content down while it is
 * scrolled to its top shows a caption over it (ClassicsHeader's texts); let go beyond 60 dp and it
 * refreshes: the caption stays and the listener is called once until finishRefresh. There is no
 * load-more (the app turns it off).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final long FINISH_SHOWN_MS = 300;

    private final TextView header;
    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downX, downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) threshold, Gravity.TOP));
    }

    /**
     * Returns nothing here. The library's setter returns the layout so that calls can be chained.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    public RefreshLayout finishRefresh() {
        if (!refreshing) return this;
        refreshing = false;
        header.setText(ClassicsHeader.REFRESH_HEADER_FINISH);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) settle(0);
            }
        }, FINISH_SHOWN_MS);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && !contentScrolled()) {
                    pulling = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && ev.getY() - downY > touchSlop && !contentScrolled()) pulling = true;
                if (pulling) {
                    float distance = Math.max(0, (ev.getY() - downY) / 2);
                    header.setVisibility(VISIBLE);
                    header.setText(distance >= threshold ? ClassicsHeader.REFRESH_HEADER_RELEASE
                            : ClassicsHeader.REFRESH_HEADER_PULLING);
                    moveContent(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= threshold) {
                        startRefresh();
                    } else {
                        settle(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        refreshing = true;
        header.setVisibility(VISIBLE);
        header.setText(ClassicsHeader.REFRESH_HEADER_REFRESHING);
        moveContent(threshold);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    /**
     * The content jumps straight to the given offset with no animation, while the library animates
     * the header back into place.
     */
    private void settle(float distance) {
        moveContent(distance);
        if (distance == 0) header.setVisibility(GONE);
    }

    private void moveContent(float distance) {
        View content = content();
        if (content != null) content.setTranslationY(distance);
    }

    private boolean contentScrolled() {
        View content = content();
        return content != null && content.canScrollVertically(-1);
    }

    /** The app's view: the last child that is not the caption. */
    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }
}
