/*
 * Drives the local album fragment, hosted in a plain activity, against real files put in the app's
 * video, photo and side-file folders. It covers listing by date, opening files in the player and
 * photo viewer, deleting a selection, and the select-all and Back rules. Cells are found by
 * polling the grid for views tagged ViewTag, because the scan runs in the background. Two tests
 * use the grid's adapter on its own to check thumbnails loaded from the cache and from the png
 * beside a video, and that a reused cell keeps its own.
 */
package com.evsanex.neekindvr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evsanex.neekindvr.TestHelper.pause;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static com.evsanex.neekindvr.TestHelper.waitForLoad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivityIJK;
import com.evsanex.neekindvr.activity.PictureViewLocal;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForLocal;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

    /** The grid list is app-wide; no test sees the files of the one before. */
    @Before
    public void emptyGrid() {
        LocalFragment.hasHeaderIdListGlobal.clear();
    }

    /** Scans and loads that a test started end within it, not in the next one. */
    @After
    public void settle() {
        pause(500);
    }

    private static File put(File dir, String name) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // The content is 2048 zero bytes. Lengths and sizes come from metadata or side files, not
        // from the file itself.
        out.write(new byte[2048]);
        out.close();
        return f;
    }

    private static File write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** The album in a plain host, the phone on a Wi-Fi that is not the recorder's. */
    private static FragmentActivity album() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist when this method returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PhotoFragment()).commitNow();
        return host;
    }

    /** The file cells the grid shows, waiting until there are n. */
    private static List<View> cells(FragmentActivity host, int n) {
        // Polls for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        List<View> cells = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            // Each round first runs main-thread tasks, so scan results posted to the looper reach
            // the grid.
            shadowOf(Looper.getMainLooper()).idle();
            cells.clear();
            GridView grid = (GridView) host.findViewById(R.id.download_gridview);
            // Only children tagged ViewTag are file cells. The grid is skipped while hidden, as on
            // an empty tab.
            for (int i = 0; grid != null && grid.isShown() && i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).getTag() instanceof ViewTag) cells.add(grid.getChildAt(i));
            }
            // For n = 0 an empty grid is not enough: the no-files view must also be shown, so the
            // wait does not end before the scan has run.
            if (cells.size() == n && (n > 0 || host.findViewById(R.id.RL_no_photos_videos).isShown())) break;
            SystemClock.sleep(20);
        }
        // After time runs out the count is asserted, so the failure reports how many cells were
        // found.
        assertEquals(n, cells.size());
        return cells;
    }

    private static String name(View cell) {
        // mName holds the full path, and only the file name is compared.
        return new File(((ViewTag) cell.getTag()).mFileNode.mName).getName();
    }

    private static void tap(FragmentActivity host, View cell) {
        GridView grid = (GridView) host.findViewById(R.id.download_gridview);
        // The position comes from the view because cells are grid children. The main looper is
        // then run so the click's posted work is done.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date headers the grid draws above its rows. */
    private static List<String> headers(FragmentActivity host) {
        // Headers are looked up by child index and null results skipped, so a date can appear more
        // than once in the list.
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) host.findViewById(R.id.download_gridview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View header = grid.getHeaderAt(i);
            if (header != null) out.add(((TextView) header.findViewById(R.id.TV_GridView_Header)).getText().toString());
        }
        return out;
    }

    /** The album opens on the downloaded videos, newest first under date headers; the photo tab lists the photos. */
    @Test
    public void listsDownloadedFilesByDate() throws IOException {
        put(ViewerUtils.getAppDirVID(), "NK_D20261215_080000.MP4");
        put(ViewerUtils.getAppDirVID(), "NK_D20261217_101500.MP4");
        put(ViewerUtils.getAppDirVID(), "NK_D20261217_120000.MP4");
        put(ViewerUtils.getAppDirPIC(), "NK_P20261216_090000.JPG");
        // Only the newest video has a side file: 125 s long, 1280x720.
        write(new File(ViewerUtils.getAppDirFileMsg(), "NK_D20261217_120000.txt"), "2026-12-17 12:00:00#125#1280x720");
        FragmentActivity host = album();

        List<View> videos = cells(host, 3);
        // Newest first: 17 December 12:00 before 10:15, with 15 December last.
        assertEquals("NK_D20261217_120000.MP4", name(videos.get(0)));
        // The cell shows the clock time taken from the name.
        assertEquals("12:00:00", ((TextView) videos.get(0).findViewById(R.id.picture_gradview_type)).getText().toString());
        // length and size from the side file the download wrote
        assertEquals("02:05/", ((TextView) videos.get(0).findViewById(R.id.TV_video_Time)).getText().toString());
        // 125 s is 2 min 5 s, so the length reads "02:05/", and 1280x720 reads "720P".
        assertEquals("720P", ((TextView) videos.get(0).findViewById(R.id.TV_pixels)).getText().toString());
        assertEquals("NK_D20261215_080000.MP4", name(videos.get(2)));
        List<String> headers = headers(host);
        assertTrue(headers.toString(), headers.contains("2026-12-17") && headers.contains("2026-12-15"));

        host.findViewById(R.id.photo_top_rbtn_picture).performClick();
        assertEquals("NK_P20261216_090000.JPG", name(cells(host, 1).get(0)));

        // two tabs only: video and photo
        for (int id : new int[]{R.id.photo_top_rbtn_capture, R.id.photo_top_rbtn_clips, R.id.photo_top_rbtn_download}) {
            assertEquals(View.GONE, host.findViewById(id).getVisibility());
        }
    }

    /** The player shows lengths, the same in a time zone half an hour off the hour (India). */
    @Test
    public void playerTimesInAnyTimeZone() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is 5 h 30 min off UTC. The old zone is restored in finally so other tests
        // keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            File video = put(ViewerUtils.getAppDirVID(), "NK_D20261217_111500.MP4");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            Intent play = new Intent(RuntimeEnvironment.getApplication(), MainActivityIJK.class).putExtra("uri", video.getPath());
            MainActivityIJK player = Robolectric.buildActivity(MainActivityIJK.class, play).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // 3000 ms of registered duration must read "00:03" in this zone too.
            assertEquals("00:03", ((TextView) player.findViewById(R.id.TV_videoTotalTime)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A video plays in the app's player to its end; a photo opens in the photo viewer. */
    @Test
    public void opensLocalFiles() throws IOException {
        File video = put(ViewerUtils.getAppDirVID(), "NK_D20261217_101500.MP4");
        File photo = put(ViewerUtils.getAppDirPIC(), "NK_P20261216_090000.JPG");
        // A 3 s duration for the player to show and to play up to.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        FragmentActivity host = album();

        // The album opens on the video tab, so the only cell is the video.
        tap(host, cells(host, 1).get(0));
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivityIJK.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("uri"));

        MainActivityIJK player = Robolectric.buildActivity(MainActivityIJK.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", ((TextView) player.findViewById(R.id.TV_videoTotalTime)).getText().toString());
        // Play hides the play button.
        player.findViewById(R.id.IV_videoPlayButton).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.IV_videoPlayButton).getVisibility());
        // After 2.5 s of playback the controls have hidden themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, player.findViewById(R.id.rl_control).getVisibility());
        // 600 ms more takes playback past its 3 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // at the end the controls come back with the play button, rewound
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_control).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.IV_videoPlayButton).getVisibility());

        host.findViewById(R.id.photo_top_rbtn_picture).performClick();
        tap(host, cells(host, 1).get(0));
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(PictureViewLocal.class.getName(), view.getComponent().getClassName());
        PictureViewLocal viewer = Robolectric.buildActivity(PictureViewLocal.class, view).setup().get();
        // The viewer's title is the photo's file name.
        assertEquals("NK_P20261216_090000.JPG", ((TextView) viewer.findViewById(R.id.titlebar_name)).getText().toString());
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.IV_picture_view_local)).getDrawable());
    }

    /** Long-press, pick two files, confirm: both leave the disk with thumbnail and side file, and the grid. */
    @Test
    public void deletesSelectedFiles() throws IOException {
        put(ViewerUtils.getAppDirVID(), "NK_D20261215_080000.MP4");
        put(ViewerUtils.getAppDirVID(), "NK_D20261217_101500.MP4");
        put(ViewerUtils.getAppDirVID(), "NK_D20261217_120000.MP4");
        // The thumbnail lies beside the video, named with ".png" appended.
        File thumb = put(ViewerUtils.getAppDirVID(), "NK_D20261217_101500.MP4.png");
        File side = write(new File(ViewerUtils.getAppDirFileMsg(), "NK_D20261217_101500.txt"), "2026-12-17 10:15:00#60#1920x1080");
        FragmentActivity host = album();
        List<View> cells = cells(host, 3);
        GridView grid = (GridView) host.findViewById(R.id.download_gridview);

        // The long press is sent to the listener directly. It opens the bottom bar without
        // selecting the pressed cell, as "Selected(2)" after two taps shows.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cells.get(0), grid.getPositionForView(cells.get(0)), 0);
        assertEquals(View.VISIBLE, host.findViewById(R.id.RL_LocalFragment_bottom).getVisibility());
        // Cells 1 and 2 are 17 December 10:15 and 15 December 08:00.
        tap(host, cells.get(1));
        tap(host, cells.get(2));
        assertEquals("Selected(2)", ((TextView) host.findViewById(R.id.TV_Local_haveChoosed)).getText().toString());

        host.findViewById(R.id.IV_Local_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 200 ms of main-thread time lets the deletion's updates reach the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(new File(ViewerUtils.getAppDirVID(), "NK_D20261217_101500.MP4").exists());
        assertFalse(new File(ViewerUtils.getAppDirVID(), "NK_D20261215_080000.MP4").exists());
        assertTrue(new File(ViewerUtils.getAppDirVID(), "NK_D20261217_120000.MP4").exists());
        // Deleting a video also removes its png thumbnail and its side file.
        assertFalse(thumb.exists());
        assertFalse(side.exists());
        // The grid rescans to one cell, and selection mode ends.
        assertEquals("NK_D20261217_120000.MP4", name(cells(host, 1).get(0)));
        assertEquals(View.GONE, host.findViewById(R.id.RL_LocalFragment_bottom).getVisibility());
    }

    /** Select all toggles with its label; Back first leaves selection mode, then lets the key through; an empty tab says so. */
    @Test
    public void selectionAndBackRules() throws IOException {
        put(ViewerUtils.getAppDirVID(), "NK_D20261215_080000.MP4");
        put(ViewerUtils.getAppDirVID(), "NK_D20261217_101500.MP4");
        FragmentActivity host = album();
        List<View> cells = cells(host, 2);
        GridView grid = (GridView) host.findViewById(R.id.download_gridview);
        TextView selectAll = (TextView) host.findViewById(R.id.TV_Local_select_text);
        TextView chosen = (TextView) host.findViewById(R.id.TV_Local_haveChoosed);

        // The long press enters selection mode, which shows the title bar's right text.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cells.get(0), grid.getPositionForView(cells.get(0)), 0);
        assertEquals(View.VISIBLE, host.findViewById(R.id.titlebar_right_tv).getVisibility());
        // Select all picks both cells and turns its label to "Deselect all". A second click clears
        // them and turns the label back.
        selectAll.performClick();
        assertEquals("Selected(2)", chosen.getText().toString());
        assertEquals("Deselect all", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("Selected(0)", chosen.getText().toString());
        assertEquals("Select all", selectAll.getText().toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is static. It returns true while in selection mode, and the mode is then left.
        assertTrue(PhotoFragment.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // 20 ms of main-thread time lets the bottom bar hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.GONE, host.findViewById(R.id.RL_LocalFragment_bottom).getVisibility());
        // With selection mode left, Back is not consumed and goes on to the host.
        assertFalse(PhotoFragment.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        host.findViewById(R.id.photo_top_rbtn_picture).performClick();
        // No photos were put in this test, so the tab shows the no-files view.
        cells(host, 0);
        assertEquals(View.VISIBLE, host.findViewById(R.id.RL_no_photos_videos).getVisibility());
    }

    /** A picture of the width given, with a height of half that. */
    private static void png(File f, int width) throws IOException {
        // The picture is all black. Only its width matters, since the thumbnail tests tell
        // pictures apart by width.
        ImageIO.write(new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    private static FileNode video(String name) throws Exception {
        // A video entry for the given name in the video folder, with fixed size, date, "1920x1080"
        // and "60" that the thumbnail tests do not check.
        return new FileNode(new File(ViewerUtils.getAppDirVID(), name).getPath(), FileNode.Format.mp4, 2048, "RW",
                "2026-12-18 09:00:00", "1920x1080", "60");
    }

    /** A thumbnail already in the cache is what the download task hands back for its cell. */
    @Test
    public void cachedThumbnailComes() throws Exception {
        // The cache file is named by the md5 of the video's name inside ImageUtil's cache folder.
        // Its 64 px width shows that the result came from there.
        png(new File(ImageUtil.getCacheImgPath() + ImageUtil.md5("NK_D20261218_080000.MP4")), 64);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StickyGridAdapterForLocal ad = new StickyGridAdapterForLocal(host, LocalFragment.hasHeaderIdListGlobal, new GridView(host));
        // DownloadthumbnailTask is an inner class, so it is created from the adapter, and get
        // waits up to 10 s.
        Bitmap thumb = ad.new DownloadthumbnailTask().execute(video("NK_D20261218_080000.MP4")).get(10, TimeUnit.SECONDS);
        assertNotNull(thumb);
        assertEquals(64, thumb.getWidth());
    }

    /** A cell reused before its thumbnail came shows no thumbnail but its own video's. */
    @Test
    public void reusedCellKeepsItsOwnThumbnail() throws Exception {
        File dir = ViewerUtils.getAppDirVID();
        // Widths 64 and 160 tell the two thumbnails apart.
        png(new File(dir, "NK_D20261218_090000.MP4.png"), 64);
        png(new File(dir, "NK_D20261218_100000.MP4.png"), 160);
        // the third video has no thumbnail
        List<GridviewItem> files = new ArrayList<>();
        for (String n : new String[]{"NK_D20261218_090000.MP4", "NK_D20261218_100000.MP4", "NK_D20261218_110000.MP4"}) {
            files.add(new GridviewItem(video(n), "2026-12-18"));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView g = new GridView(host);
        StickyGridAdapterForLocal ad = new StickyGridAdapterForLocal(host, files, g);
        // Tries the second video (160 px thumbnail) and then the third (no thumbnail) as the other
        // binding.
        for (int other : new int[]{1, 2}) {
            // A fresh cell for the first video, whose thumbnail loads at 64 px.
            View cell = ad.getView(0, null, g);
            ImageView thumb = ((ViewTag) cell.getTag()).mThumbnail;
            waitFor(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() == 64);
            // The same cell is rebound to the other video before that video's thumbnail arrives,
            // then rebound to the first.
            ad.getView(other, cell, g);
            // the first video's thumbnail is in memory now and comes at once
            ad.getView(0, cell, g);
            // a second load of the other thumbnail joins the cell's, and ends after it
            waitForLoad(files.get(other).getmFileNode().mName + ".png", 10000);
            // After the other load ends, the cell still shows its own 64 px thumbnail, not 160 px
            // and not an empty one.
            assertEquals(64, thumb.getDrawable().getIntrinsicWidth());
        }
    }
}
