/*
 * Follows a recording through the share flow screen by screen: choosing it from the recordings
 * list, choosing its sound, cutting a clip, picking a cover frame and releasing the post for
 * upload. Each screen is built on its own with Robolectric. The steps hand data to one another
 * through static fields of MyApplication, which the tests set or read directly in place of the
 * earlier step. A real 12-second video made once by ffmpeg backs the files, so ffmpeg and ffprobe
 * must be on the path. Background work is awaited by polling with waitFor.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.diydialog.HorizontalListView;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.evsanex.standin.StandIns;
import com.jaygoo.widget.RangeSeekBar;
import com.lidroid.xutils.http.RequestParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class VideoShareChainTest {
    /** A 12 s video with sound, made once by ffmpeg. */
    private static File sample;

    /**
     * Runs once for the class. ffmpeg draws a 160x90 test pattern at 10 frames a second with a 300
     * Hz tone, cut to 12 s. The video is MPEG-4 with a key frame every 10 frames, so one each
     * second, and the sound is 32 kbit/s AAC.
     */
    @BeforeClass
    public static void makeSample() throws Exception {
        StandIns.start();
        sample = File.createTempFile("share", ".mp4");
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=300", "-t", "12", "-c:v", "mpeg4", "-g", "10",
                "-c:a", "aac", "-b:a", "32k", "-shortest", sample.getAbsolutePath());
    }

    /**
     * Runs an external command with its error output merged into its standard output and collects
     * every line. It then requires exit code 0, using the whole output as the failure message so
     * the tool's own error is shown. It returns the output trimmed, which for ffprobe is the bare
     * number.
     */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder out = new StringBuilder();
        // The output is drained before waitFor, so a command that writes a lot cannot stall on a
        // full pipe.
        for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString().trim();
    }

    /** The sample as a recording, with the duration and size its metadata gives on a phone. */
    private static File recording(String name) throws Exception {
        // The file goes into the app's video folder, the folder the recordings list reads. A file
        // left there under the same name is replaced.
        File f = new File(ViewerUtils.getAppDirVID(), name);
        Files.copy(sample.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Robolectric's metadata retriever does not read the file itself. So the 12000 ms duration
        // and the 160x90 size are registered for this path, and the screens see these values, not
        // the real stream.
        DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        return f;
    }

    /**
     * Asks ffprobe for the container duration only, printed without key or header, and parses it
     * as seconds.
     */
    static double seconds(File video) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getAbsolutePath()));
    }

    /** The recordings list; a tap chooses one (its path and size), Next opens the trimming. */
    @Test
    public void picksRecording() throws Exception {
        final File mp4 = recording("NK_D20240102_103000.MP4");
        // The AVI is empty, so its length and size can only come from the side file written next.
        File avi = new File(ViewerUtils.getAppDirVID(), "NK_E20240103_080000.AVI");
        new FileOutputStream(avi).close();
        FileOutputStream msg = new FileOutputStream(new File(ViewerUtils.getAppDirFileMsg(), "NK_E20240103_080000.txt"));
        // The side file holds date, length in seconds and size, separated by '#'. 30 s shows as
        // "00:30/" and 1280x720 as "720P".
        msg.write("2024-01-03 08:00:00#30#1280x720".getBytes("UTF-8"));
        msg.close();
        // Cleared so the test can see that the tap sets it.
        MyApplication.FilePathForVideoShare = "";
        final SelectVideoToShareActivity activity = Robolectric.buildActivity(SelectVideoToShareActivity.class).setup().get();
        MyApplication.recorderActivityGlobal = activity;   // as the main screen's pages set it
        final GridView grid = (GridView) activity.findViewById(R.id.Sticky_Gridview_show_video);
        // The list fills in the background, so the test polls for up to 20 s until both recordings
        // are in it.
        waitFor(() -> grid.getAdapter().getCount() == 2, 20000);

        // Newest first: the avi (its length and size from the sidecar), then the mp4.
        View aviCell = grid.getAdapter().getView(0, null, grid);
        assertEquals("720P", ((TextView) aviCell.findViewById(R.id.TV_pixels)).getText().toString());
        assertEquals("00:30/", ((TextView) aviCell.findViewById(R.id.TV_video_Time)).getText().toString());
        View cell = grid.getAdapter().getView(1, null, grid);
        // The mp4's "90P" comes from the height 90 registered in its metadata.
        assertEquals("90P", ((TextView) cell.findViewById(R.id.TV_pixels)).getText().toString());
        // Tapping position 1 chooses the mp4. Its path and "160x90" go to the shared fields, and
        // position 1 is saved under "VideoShowSelectePositionNow".
        grid.performItemClick(cell, 1, 1);
        assertEquals(mp4.getAbsolutePath(), MyApplication.FilePathForVideoShare);
        assertEquals("160x90", MyApplication.videoWidthHeight);
        assertEquals(1, SharedPreUtils.getIntData(activity, "VideoShowSelectePositionNow", 0));
        // Next, the title bar's right text, must open the trimming screen. The started intent is
        // taken from the activity's shadow and not launched.
        activity.findViewById(R.id.titlebar_right_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectVideoToEditActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The sound choice (mute, original, a track) and the clip cut by ffmpeg from 2 to 12 s. */
    @Test
    public void trimsWithSoundChoice() throws Exception {
        // The trimming screen reads the chosen recording from this field, set here as the list's
        // tap would set it.
        MyApplication.FilePathForVideoShare = recording("NK_D20240102_110000.MP4").getAbsolutePath();
        final File mp3 = new File(ViewerUtils.getAppDirForVideoShareMP3(), "evsanex_music_3.mp3");
        // Registers the music track with Robolectric's player as 1000 ms long, prepared with no
        // delay, so the player can prepare it when it is chosen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final SelectVideoToEditActivity activity = Robolectric.buildActivity(SelectVideoToEditActivity.class).setup().get();
        waitFor(() -> mp3.length() > 0, 20000);                          // the assets are copied
        shadowOf(Looper.getMainLooper()).idle();                         // prepared: range 0..12
        // 12000 ms of registered duration shows as "12s".
        assertEquals("12s", ((TextView) activity.findViewById(R.id.tv_video_all_time)).getText().toString());

        HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.id_horizontalScrollView_music);
        // The sound strip has nine entries. The taps below show that position 0 mutes, position 1
        // keeps the original sound and position 3 is the music file copied from the assets.
        assertEquals(9, strip.getAdapter().getCount());
        strip.performItemClick(null, 0, 0);
        // Muting sets the silent flag and leaves the track name as the string "null", not a null
        // value.
        assertTrue(MyApplication.VideoSilentFlag);
        assertEquals("null", MyApplication.MusicPlayingName_true);
        strip.performItemClick(null, 1, 1);
        assertFalse(MyApplication.VideoSilentFlag);
        // A chosen track sets the silent flag just as muting does, and also names the track.
        strip.performItemClick(null, 3, 3);
        assertTrue(MyApplication.VideoSilentFlag);
        assertEquals("evsanex_music_3.mp3", MyApplication.MusicPlayingName_true);

        ((RangeSeekBar) activity.findViewById(R.id.seekbar2)).setValue(2, 12);
        activity.findViewById(R.id.titlebar_right_tv).performClick();
        assertEquals("00:02", MyApplication.cutTime);
        assertEquals("00:12", MyApplication.totalTime);
        final File clip = new File(ViewerUtils.getAppDirVideoShare(), MyApplication.outputVideoNameInLocal);
        // The cut runs off the main thread, so the test waits up to 20 s for the release screen to
        // be started. peek leaves the intent in place for the check below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        assertEquals(ReleaseVideoPostActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // From 2 s to 12 s is 10 s, and the length ffprobe reports may differ by up to a second.
        assertEquals(10.0, seconds(clip), 1.0);
    }

    /** A recording ffmpeg cannot read gives no clip and no next screen. */
    @Test
    public void failedClipStaysOnTrimming() throws Exception {
        // The file first gets metadata registered as a good recording, then its contents are
        // replaced with text. The screen therefore opens normally and only ffmpeg fails.
        File broken = recording("NK_D20240102_120000.MP4");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a video".getBytes("UTF-8"));
        out.close();
        MyApplication.FilePathForVideoShare = broken.getAbsolutePath();
        final SelectVideoToEditActivity activity = Robolectric.buildActivity(SelectVideoToEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.titlebar_right_tv).performClick();
        // Waits until no thread named "ffmpeg" is alive, meaning the cut has ended. It then runs
        // what that work posted to the main thread before checking.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ffmpeg")), 20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(ViewerUtils.getAppDirVideoShare(), MyApplication.outputVideoNameInLocal).exists());
    }

    /** The clip the trimming step cuts, for the steps after it. */
    private static void clipReady(String name) throws Exception {
        // Sets the shared fields the trimming step fills: the clip name, the size "160x90" and no
        // cover yet. It also copies the sample into the share folder under that name.
        MyApplication.outputVideoNameInLocal = name;
        Files.copy(sample.toPath(), new File(ViewerUtils.getAppDirVideoShare(), name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        MyApplication.videoWidthHeight = "160x90";
        MyApplication.videoCoverHaveSelect = "";
        // The upload flag is cleared so each test starts with no upload marked in progress.
        MyApplication.isuploading = false;
    }

    /** The frames become the covers; release fills params and the zip and starts the upload. */
    @Test
    public void releasesVideoPost() throws Exception {
        clipReady("null_20240102110000123.MP4");
        // The saved cookie must come back as the "key" parameter of the upload.
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", "cookie-j95");
        ReleaseVideoPostActivity activity = Robolectric.buildActivity(ReleaseVideoPostActivity.class).setup().get();
        // Twelve frames are taken from the clip in the background. The first becomes the cover,
        // since none was chosen.
        waitFor(() -> MyApplication.scrollViewDataGlobal.size() == 12, 20000);
        assertEquals(MyApplication.scrollViewDataGlobal.get(0), MyApplication.videoCoverHaveSelect);
        assertTrue(new File(MyApplication.videoCoverHaveSelect).length() > 0);

        ((EditText) activity.findViewById(R.id.ET_video_post_content)).setText("Morning drive");
        activity.findViewById(R.id.titlebar_right_tv).performClick();
        RequestParams params = MyApplication.params;
        assertNotNull(params);
        // The zip takes the clip's name with ".zip", in the app's "sharecache" folder.
        assertEquals(new File(ViewerUtils.getAppDir(), "sharecache/null_20240102110000123.zip"), MyApplication.zipfile);
        // textParams and fileParams hold name-value pairs: p[0] is the name, and p[1] is the value
        // or the file.
        assertTrue(params.textParams.stream().anyMatch(p -> p[0].equals("message") && p[1].equals("Morning drive")));
        assertTrue(params.textParams.stream().anyMatch(p -> p[0].equals("key") && p[1].equals("cookie-j95")));
        assertTrue(params.fileParams.stream().anyMatch(p -> p[1].equals(MyApplication.zipfile)));
        assertTrue(params.fileParams.stream().anyMatch(p -> p[1].equals(new File(MyApplication.videoCoverHaveSelect))));
        // Release starts the upload service and closes the post screen.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.evsanex.neekindvr.service.uploadService", service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A tapped frame becomes the cover; OK opens the post screen again with it. */
    @Test
    public void choosesCoverFrame() throws Exception {
        // The clip name differs from the test above, so the two tests' files stay apart.
        clipReady("null_20240102120000456.MP4");
        ReleaseVideoPostActivity post = Robolectric.buildActivity(ReleaseVideoPostActivity.class).setup().get();
        waitFor(() -> MyApplication.scrollViewDataGlobal.size() == 12, 20000);
        ((EditText) post.findViewById(R.id.ET_video_post_content)).setText("typed before");
        post.findViewById(R.id.IV_video_post_cover).performClick();
        assertEquals(SelectVideoCoverActivity.class.getName(),
                shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        // The frame picker is built on its own and gets its 12 frames through
        // scrollViewDataGlobal.
        SelectVideoCoverActivity cover = Robolectric.buildActivity(SelectVideoCoverActivity.class).setup().get();
        LinearLayout strip = (LinearLayout) ((android.view.ViewGroup) cover.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        assertEquals(12, strip.getChildCount());
        // Taps the sixth frame, index 5.
        strip.getChildAt(5).performClick();
        assertEquals(MyApplication.scrollViewDataGlobal.get(5), MyApplication.videoCoverHaveSelect);
        cover.findViewById(R.id.titlebar_right_tv).performClick();
        assertTrue(cover.isFinishing());
        assertEquals(ReleaseVideoPostActivity.class.getName(),
                shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

        // A new post screen still shows frame 5 as the cover and the text typed before leaving, so
        // both survive the round trip through the frame picker.
        ReleaseVideoPostActivity again = Robolectric.buildActivity(ReleaseVideoPostActivity.class).setup().get();
        assertEquals(MyApplication.scrollViewDataGlobal.get(5), MyApplication.videoCoverHaveSelect);
        assertEquals("typed before", ((EditText) again.findViewById(R.id.ET_video_post_content)).getText().toString());
    }
}
