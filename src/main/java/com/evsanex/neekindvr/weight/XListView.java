/*
 * Adds a hidden header row and footer row, neither selectable, to a ListView and drives them from
 * touches and calls. A pull is measured from finger-down to finger-up: when pull-refresh is
 * enabled, no refresh is running, the first row is visible and the finger moved down more than 60
 * dp, the header appears and onRefresh is called, and stopRefresh hides it again. The footer is
 * visible only while pull-load is enabled; a tap on it calls onLoadMore, and stopLoadMore resets
 * its text.
 */
package com.evsanex.neekindvr.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * A ListView with a header row that refreshes when the list is pulled down from its top, and a
 * footer row that loads more when tapped. The header takes position 0; item ids are the adapter's.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullRefresh;
    private boolean pullLoad;
    private boolean refreshing;
    /**
     * -1 means no finger-down was seen; ACTION_UP checks for downY >= 0, so an up without its down
     * starts nothing.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        header.setVisibility(GONE);
        // Added as not selectable, so the row does not act as a clickable item; it sits at
        // position 0, shifting adapter positions by one in item clicks.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText(ClassicsFooter.REFRESH_FOOTER_PULLING);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the text stays. Nothing blocks
                // repeated taps: each one calls onLoadMore again.
                if (listener != null) {
                    footer.setText(ClassicsFooter.REFRESH_FOOTER_LOADING);
                    listener.onLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(ClassicsHeader.REFRESH_HEADER_FINISH);
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        footer.setText(ClassicsFooter.REFRESH_FOOTER_PULLING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                // At density 3.0 the finger must travel more than 180 px downward; an upward swipe
                // gives a negative pull and never refreshes. The refreshing flag blocks a second
                // refresh until stopRefresh.
                if (pullRefresh && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0
                        && pulled > getResources().getDisplayMetrics().density * 60 && listener != null) {
                    refreshing = true;
                    header.setText(ClassicsHeader.REFRESH_HEADER_REFRESHING);
                    header.setVisibility(VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so normal scrolling and clicks work alongside the
        // pull check.
        return super.onTouchEvent(ev);
    }
}
