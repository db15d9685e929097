package com.evsanex.neekindvr.gpufilter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal bar of the editing tabs (declared by EditPhotoActivity, which lays out its own tabs).
 */
public class TabBar extends LinearLayout {
    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
