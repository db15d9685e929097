/*
 * Robolectric test of the video list screen. It waits for the list to load from the server, taps
 * play on the second row, and checks that an inline player is put into that row. It then checks
 * that playback stops once the activity is paused and stopped. The ActivityController is kept so
 * the test can drive those lifecycle steps after setup.
 */
package com.evsanex.neekindvr.illegalquery;

import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.illegalquery.media.other.VideoListLayout;
import com.evsanex.neekindvr.illegalquery.media.other.VideoPlayView;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoAcitvityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The list comes from the server; play puts the inline player into the row, leaving the screen pauses it. */
    @Test
    public void listPlaysInlineAndPausesOnStop() throws Exception {
        ActivityController<VideoAcitvity> controller = Robolectric.buildActivity(VideoAcitvity.class).setup();
        VideoListLayout listLayout = (VideoListLayout) controller.get().findViewById(R.id.videoListLayout);
        // The RecyclerView is VideoListLayout's first child.
        final RecyclerView list = (RecyclerView) listLayout.getChildAt(0);
        // Items arrive asynchronously, so the count is polled before the exact three is asserted.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // No player exists until a row's play button is tapped.
        assertNull(listLayout.getVideoPlayView());
        // Lets the RecyclerView lay out its rows; otherwise the view holder for position 1 may not
        // exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Rear-end collision on the motorway", ((TextView) row.findViewById(R.id.from)).getText().toString());
        row.findViewById(R.id.image_play).performClick();
        VideoPlayView player = listLayout.getVideoPlayView();
        // The player sits as the first child of the row's layout_video frame, and showview is
        // hidden. Position 1's URL ends in /video/2.mp4.
        assertSame(player, ((FrameLayout) row.findViewById(R.id.layout_video)).getChildAt(0));
        assertEquals(View.GONE, row.findViewById(R.id.showview).getVisibility());
        assertTrue(player.getUrl().endsWith("/video/2.mp4"));
        assertTrue(player.getMediaController().isPlaying());

        // Pausing and stopping the activity, with no tap on the player, must halt playback.
        controller.pause().stop();
        assertFalse(player.getMediaController().isPlaying());
    }
}
