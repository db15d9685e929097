/*
 * Checks the local video player screen. Started with the uri, file name and format extras, it must
 * hand the uri path to its VideoView and show the file name. It must also hide its loading text
 * once the player reports it is prepared.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.evsanex.neekindvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoLocalTest {

    /** The local player plays the file of the uri extra and drops its loading text once ready. */
    @Test
    public void playsLocalFile() {
        // The file is never written. Only the path the player receives and the name it shows are
        // checked.
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/NK_D20261201100000.MP4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLocal.class)
                .putExtra("uri", path).putExtra("FileName", "NK_D20261201100000.MP4")
                .putExtra("mName", path).putExtra("mFormat", "mp4");
        VideoLocal a = Robolectric.buildActivity(VideoLocal.class, intent).setup().get();
        VideoView video = (VideoView) a.findViewById(R.id.VV_VideoPlayShow);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertEquals("NK_D20261201100000.MP4", ((TextView) a.findViewById(R.id.TV_videoFileName)).getText().toString());
        // The prepared listener the screen set on the VideoView is called by hand with a null
        // player, as if the video had become ready. So the screen's handler must run without
        // touching its argument.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, a.findViewById(R.id.TV_LoadingVideo).getVisibility());
    }
}
