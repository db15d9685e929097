/*
 * Forwards every scroll change of the ScrollView to one optional listener, passing the new and old
 * offsets unchanged.
 */
package com.evsanex.neekindvr.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll position to a listener (the author page's title bar).
 */
public class AuthorScrollView extends ScrollView {

    public interface IScrollChangedListener {
        void onScrollViewListener(int x, int y, int oldx, int oldy);
    }

    private IScrollChangedListener listener;

    public AuthorScrollView(Context context) {
        super(context);
    }

    public AuthorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangedListener(IScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call keeps ScrollView's own handling.
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling simply reports nothing.
        if (listener != null) {
            listener.onScrollViewListener(x, y, oldx, oldy);
        }
    }
}
