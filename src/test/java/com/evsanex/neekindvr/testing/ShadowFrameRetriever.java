package com.evsanex.neekindvr.testing;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Map;

/** Robolectric's frame reader, noting the thread that last opened a video by address. */
@Implements(MediaMetadataRetriever.class)
public class ShadowFrameRetriever extends ShadowMediaMetadataRetriever {
    public static volatile Thread openedOn;

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
        openedOn = Thread.currentThread();
        super.setDataSource(uri, headers);
    }
}
