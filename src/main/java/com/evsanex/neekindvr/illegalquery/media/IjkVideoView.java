/*
 * Subclasses the ijkplayer widget's IjkVideoView under this package's name, adding only two
 * constructors that pass straight through.
 */
package com.evsanex.neekindvr.illegalquery.media;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测试页和列表内播放器用的视频控件，即 ijkplayer 的 IjkVideoView
 */
public class IjkVideoView extends tv.danmaku.ijk.media.widget.media.IjkVideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
