/*
 * Robolectric tests of the recorder's SD-card album as reached over its Wi-Fi. They cover
 * SdCardActivity with its four tabs of video, picture, capture and clip grids, the photo viewer,
 * the download manager, and the delete and set commands. They also cover the four
 * StickyGridAdapter classes on their own. Before each test, onRecorderWifi resets Glide and puts
 * the phone on the recorder's network. The album tests then wait on SDPhotoFragment's static lists
 * and find grid cells through the file name in each cell's ViewTag, so taps and long presses hit a
 * given file whatever its position.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static com.evsanex.neekindvr.TestHelper.waitForLoad;
import static com.evsanex.neekindvr.TestHelper.wifiAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivityIJK;
import com.evsanex.neekindvr.activity.SdCardActivity;
import com.evsanex.neekindvr.activity.pictureView;
import com.evsanex.neekindvr.activity.downloadManager;
import com.evsanex.neekindvr.cameraviewer.filebrowser.FileBrowser;
import com.evsanex.neekindvr.utils.ViewerUtils;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import org.robolectric.annotation.Config;
import com.evsanex.neekindvr.testing.ShadowScanner;
import com.evsanex.neekindvr.testing.ShadowFrameRetriever;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import java.net.URL;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForCap;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForPic;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForShort;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForVideo;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.standin.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.Random;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScanner.class)
public class SdAlbumTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The phone is on the recorder's Wi-Fi: gateway and DHCP server are the recorder. */
    @Before
    public void onRecorderWifi() throws Exception {
        // as at a new start of the app, no image load is left over from the test before
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        // setAccessible lets the reflective call through whatever access tearDown has, and invoke
        // takes null because the method is static.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Context c = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first, then wifiAt places the phone at the recorder's address held
        // in DvrWifiGateway_copy.
        wm.setWifiEnabled(true);
        wifiAt(MyApplication.DvrWifiGateway_copy);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its fragments and
     * grids exist when the test looks them up.
     */
    private SdCardActivity open() {
        return Robolectric.buildActivity(SdCardActivity.class).setup().get();
    }

    private static GridView grid(SdCardActivity a, int id) {
        return (GridView) a.findViewById(id);
    }

    private static int count(GridView g) {
        // Gives 0 while the grid or its adapter does not exist yet, so waitFor conditions can poll
        // before a tab has built its grid.
        ListAdapter ad = g == null ? null : g.getAdapter();
        return ad == null ? 0 : ad.getCount();
    }

    /** The grid cell (a direct child of the grid) that shows the file with this name. */
    static View cell(GridView g, String name) {
        // Only cells already laid out are searched, which is why callers first wait for enough
        // children; the match is on the full recorder path in mName, such as /SD/Normal/NK_...MP4.
        for (int i = 0; i < g.getChildCount(); i++) {
            Object tag = g.getChildAt(i).getTag();
            if (tag instanceof ViewTag && ((ViewTag) tag).mFileNode.mName.equals(name)) {
                return g.getChildAt(i);
            }
        }
        // Throwing AssertionError makes a missing cell count as a test failure rather than an
        // error.
        throw new AssertionError("no cell for " + name);
    }

    static void click(GridView g, String name) {
        View v = cell(g, name);
        // performItemClick hands the grid's click listener the cell's adapter position from
        // getPositionForView, as a real tap would.
        g.performItemClick(v, g.getPositionForView(v), 0);
    }

    static void longClick(GridView g, String name) {
        View v = cell(g, name);
        // The long-click listener is called straight with the cell and its position; this is what
        // enters the selection mode that later tests check.
        g.getOnItemLongClickListener().onItemLongClick(g, v, g.getPositionForView(v), 0);
    }

    /** Four tabs; the video tab lists all 18 clips of Normal (two pages). */
    @Test
    public void albumListsRecorderVideos() throws Exception {
        final SdCardActivity a = open();
        for (int id : new int[]{R.id.photo_top_rbtn_video, R.id.photo_top_rbtn_picture, R.id.photo_top_rbtn_capture, R.id.photo_top_rbtn_clips}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Waits up to 15 s for the whole listing; the first entry must then be the clip named on
        // the next line.
        waitFor(() -> SDPhotoFragment.videoList.size() == 18, 15000);
        assertEquals("/SD/Normal/NK_D20261203100500.MP4", SDPhotoFragment.videoList.get(0).mName);
        // A logged request under /thumb/Normal/ shows that the video tab asks the recorder for
        // clip thumbnails once it has listed them.
        waitFor(() -> com.evsanex.standin.Log.last("recorder /thumb/Normal/") != null, 15000);
        a.findViewById(R.id.photo_top_rbtn_picture).performClick();
        // The picture tab loads its own list only after this tap, and its entries carry the jpeg
        // format.
        waitFor(() -> SDPhotoFragment.picList.size() > 0, 15000);
        assertEquals(FileNode.Format.jpeg, SDPhotoFragment.picList.get(0).mFormat);
    }

    /** The width of the picture the cell shows (the thumbnail once it has come). */
    private static int thumbWidth(View cell) {
        // Reads the intrinsic width of whatever the cell's image view holds, which tells
        // placeholder from thumbnail: 48 for the placeholder, and 64 or 160 for the thumbnails
        // used in these tests.
        return ((ViewTag) cell.getTag()).mThumbnail.getDrawable().getIntrinsicWidth();
    }

    /** Each cell shows its file's own length, resolution and picture, in a row under its time. */
    @Test
    public void cellsShowEachFile() throws Exception {
        SdCardActivity a = open();
        // More than one child is also required, because cell() looks only at laid-out children.
        waitFor(() -> SDPhotoFragment.videoList.size() == 18 && grid(a, R.id.video_gridview).getChildCount() > 1, 15000);
        View clip = cell(grid(a, R.id.video_gridview), SDPhotoFragment.videoList.get(0).mName);
        // A clip's time field ends with a slash after its length, and its resolution shows as a
        // number followed by P.
        assertEquals("00:01/", text(clip, R.id.TV_video_Time));
        assertEquals("36P", text(clip, R.id.TV_pixels));
        waitFor(() -> thumbWidth(clip) == 64, 15000);

        a.findViewById(R.id.photo_top_rbtn_capture).performClick();
        waitFor(() -> count(grid(a, R.id.capture_gridview)) > 0 && grid(a, R.id.capture_gridview).getChildCount() > 1, 15000);
        View event = cell(grid(a, R.id.capture_gridview), SDPhotoFragment.capList.get(0).mName);
        assertEquals("00:03/", text(event, R.id.TV_video_Time));
        assertEquals("90P", text(event, R.id.TV_pixels));
        View time = event.findViewById(R.id.TV_video_Time);
        // Compares the top of the row that holds the time with the bottom of the type view, so the
        // row must lie wholly below it.
        assertTrue(((View) time.getParent()).getTop() >= event.findViewById(R.id.picture_gradview_type).getBottom());
        assertTrue(event.findViewById(R.id.TV_video_Side).getLeft() > time.getRight());
        waitFor(() -> thumbWidth(event) == 160, 15000);

        a.findViewById(R.id.photo_top_rbtn_picture).performClick();
        waitFor(() -> count(grid(a, R.id.picture_gridview)) > 2 && grid(a, R.id.picture_gridview).getChildCount() > 2, 15000);
        // A picture shows its resolution, such as "128x72/", in the field where clips show their
        // length.
        assertEquals("128x72/", text(cell(grid(a, R.id.picture_gridview), "/SD/Photo/NK_P20261202090100.JPG"), R.id.TV_video_Time));
    }

    /** A tap on a clip plays its recorder URL in the player. */
    @Test
    public void tapPlaysRecorderVideo() throws Exception {
        SdCardActivity a = open();
        waitFor(() -> SDPhotoFragment.videoList.size() == 18, 15000);
        GridView g = grid(a, R.id.video_gridview);
        waitFor(() -> g.getChildCount() > 1, 15000);
        String name = SDPhotoFragment.videoList.get(1).mName;
        click(g, name);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivityIJK.class.getName(), next.getComponent().getClassName());
        assertEquals("http://" + MyApplication.DvrWifiGateway + name, next.getStringExtra("uri"));
    }

    /**
     * Opens the album and waits until its first listing, the videos, has entries; then it taps the
     * given tab and waits up to 15 s for the caller's condition on that tab's list.
     */
    private SdCardActivity openTab(int tab, Callable<Boolean> listed) throws Exception {
        SdCardActivity a = open();
        waitFor(() -> SDPhotoFragment.videoList.size() > 0, 15000);
        a.findViewById(tab).performClick();
        waitFor(listed, 15000);
        return a;
    }

    /** A tap on a photo opens the photo viewer; its download saves the photo on the phone. */
    @Test
    public void photoViewerDownloads() throws Exception {
        SdCardActivity a = openTab(R.id.photo_top_rbtn_picture, () -> SDPhotoFragment.picList.size() > 0);
        GridView g = grid(a, R.id.picture_gridview);
        waitFor(() -> g.getChildCount() > 1, 15000);
        String name = SDPhotoFragment.picList.get(0).mName;
        click(g, name);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(pictureView.class.getName(), next.getComponent().getClassName());
        // The viewer is built from the intent the grid started, so it receives the extras the
        // album set.
        pictureView viewer = Robolectric.buildActivity(pictureView.class, next).setup().get();
        viewer.findViewById(R.id.IV_pictureView_download).performClick();
        // The saved name is the part after the last slash, so /SD/Photo/NK_P....JPG is saved as
        // NK_P....JPG under getAppDirPIC.
        File saved = new File(ViewerUtils.getAppDirPIC(), name.substring(name.lastIndexOf('/') + 1));
        waitFor(() -> saved.length() > 0, 15000);
        // The test ends only once the latest dialog, if any, is closed, so the download has
        // finished everything it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 15000);
    }

    /** Long press, select all, download: the clips land in the phone's video folder. */
    @Test
    public void selectAllDownloadsToPhone() throws Exception {
        SdCardActivity a = openTab(R.id.photo_top_rbtn_capture, () -> SDPhotoFragment.capList.size() > 0);
        GridView g = grid(a, R.id.capture_gridview);
        waitFor(() -> g.getChildCount() > 1, 15000);
        // Bare file names are taken before selection starts, because the download saves each clip
        // under its bare name.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (FileNode n : SDPhotoFragment.capList) {
            names.add(n.mName.substring(n.mName.lastIndexOf('/') + 1));
        }
        longClick(g, SDPhotoFragment.capList.get(0).mName);
        // The long press enters selection mode: the bottom bar and the title bar's right text
        // appear.
        assertEquals(View.VISIBLE, a.findViewById(R.id.RL_CaptureFragment_bottom).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.titlebar_right_tv).getVisibility());
        a.findViewById(R.id.TV_Video_select_text).performClick();
        // Select-all makes the count equal the whole capture list; three files, for example, give
        // the label followed by (3).
        assertEquals(a.getString(R.string.label_selected_have) + "(" + names.size() + ")",
                ((TextView) a.findViewById(R.id.TV_Video_haveChoosed)).getText().toString());
        a.findViewById(R.id.IV_Video_download).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(downloadManager.class.getName(), next.getComponent().getClassName());
        // Only setting up downloadManager is needed; the loop then waits for each clip and a .png
        // made from it to appear non-empty in getAppDirVID.
        Robolectric.buildActivity(downloadManager.class, next).setup();
        for (String n : names) {
            File f = new File(ViewerUtils.getAppDirVID(), n);
            File thumb = new File(ViewerUtils.getAppDirVID(), n + ".png");
            waitFor(() -> f.length() > 0 && thumb.length() > 0, 15000);
        }
    }

    /** A delete the recorder refuses ("709\n?") keeps the photo listed and says the command failed. */
    @Test
    public void refusedDeleteKeepsFile() throws Exception {
        SdCardActivity a = openTab(R.id.photo_top_rbtn_picture, () -> SDPhotoFragment.picList.size() > 1);
        GridView g = grid(a, R.id.picture_gridview);
        waitFor(() -> g.getChildCount() > 2, 15000);
        // The second photo is used. substring(4) drops "/SD/", so /SD/Photo/X.JPG maps to
        // Photo/X.JPG under recorder.card, and removing that file makes the recorder refuse the
        // delete.
        FileNode last = SDPhotoFragment.picList.get(1);
        File onCard = new File(StandIns.recorder.card, last.mName.substring(4));
        // The bytes are kept so the photo can be written back at the end for the tests that
        // follow.
        byte[] photo = java.nio.file.Files.readAllBytes(onCard.toPath());
        assertTrue(onCard.delete());
        // The long press opens selection mode and the tap then picks this photo for the delete.
        longClick(g, last.mName);
        click(g, last.mName);
        a.findViewById(R.id.IV_Video_del).performClick();
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getString(R.string.message_command_failed).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(SDPhotoFragment.picList.contains(last));
        java.nio.file.Files.write(onCard.toPath(), photo);
    }

    /** A file already in the phone's video folder is not fetched again. */
    @Test
    public void downloadSkipsFilesOnPhone() throws Exception {
        // A one-byte file with the clip's name is placed in the folder first; its length still
        // being 1 at the end shows the file was not fetched over it.
        File have = new File(ViewerUtils.getAppDirVID(), "NK_D20261201100000.MP4");
        java.nio.file.Files.write(have.toPath(), new byte[]{1});
        // The file is queued on MyApplication.serverDownLoadingList, and downloadManager is then
        // built with no intent.
        MyApplication.serverDownLoadingList.add(new FileNode("/SD/Normal/NK_D20261201100000.MP4", FileNode.Format.mp4,
                1542, "RW", "2026-12-01 10:00:00", "64x36", "1"));
        downloadManager d = Robolectric.buildActivity(downloadManager.class).setup().get();
        assertEquals(d.getString(R.string.label_downloadingFileToCellphoneDone),
                ((TextView) d.findViewById(R.id.TV_download_TitleState)).getText().toString());
        assertEquals(1, have.length());
    }

    /** A set command's reply is left in CommandGetFeedback for the screens that wait on it. */
    @Test
    public void commandFeedback() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The key is cleared first so each wait sees only this command's reply: "1" after the
        // video setting, and "0" after deleting a file the card does not hold.
        SharedPreUtils.saveStringData(c, "CommandGetFeedback", "");
        new CameraCommand.SendRequest().execute(CameraCommand.commandSetVideoUrl(3, null));
        waitFor(() -> SharedPreUtils.getStringData(c, "CommandGetFeedback", "").equals("1"), 15000);
        new CameraCommand.SendRequest().execute(CameraCommand.commandSetdeletesinglefileUrl("/SD/Normal/none.MP4"));
        waitFor(() -> SharedPreUtils.getStringData(c, "CommandGetFeedback", "").equals("0"), 15000);
    }

    /** Selected clips deleted on the recorder leave the recorder's listing. */
    @Test
    public void deleteOnRecorder() throws Exception {
        // The clips tab must list exactly two files, so select-all below can be checked against
        // (2).
        SdCardActivity a = openTab(R.id.photo_top_rbtn_clips, () -> SDPhotoFragment.shortList.size() == 2);
        GridView g = grid(a, R.id.short_gridview);
        waitFor(() -> g.getChildCount() > 1, 15000);
        String name = SDPhotoFragment.shortList.get(0).mName;
        longClick(g, name);
        TextView all = (TextView) a.findViewById(R.id.TV_Video_select_text);
        TextView chosen = (TextView) a.findViewById(R.id.TV_Video_haveChoosed);
        // Select-all toggles: the first tap gives (2), the second gives (0), and the tap on the
        // clip then leaves only that clip chosen for the delete.
        all.performClick();
        assertEquals(a.getString(R.string.label_selected_have) + "(2)", chosen.getText().toString());
        all.performClick();
        assertEquals(a.getString(R.string.label_selected_have) + "(0)", chosen.getText().toString());
        click(g, name);
        a.findViewById(R.id.IV_Video_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> SDPhotoFragment.shortList.size() == 1, 15000);
        // Lists Share straight from the recorder's Config.cgi with a FileBrowser, so the check is
        // against the recorder and not only the grid.
        FileBrowser listing = new FileBrowser(new URL("http://" + MyApplication.DvrWifiGateway + "/cgi-bin/Config.cgi"), 10000);
        listing.retrieveFileList("Share", FileNode.Format.all, 0);
        assertEquals(1, listing.getFileList().size());
        assertFalse(listing.getFileList().get(0).mName.equals(name));
    }

    private static FileNode node(String name) throws Exception {
        // Every field except the name is fixed, so the items built from these nodes differ only in
        // their file.
        return new FileNode(name, FileNode.Format.mp4, 1542, "RW", "2026-12-01 10:00:00", "64x36", "1");
    }

    /** Grid items of one day for the recorder files named. */
    private static List<GridviewItem> items(String... names) throws Exception {
        List<GridviewItem> out = new ArrayList<>();
        for (String n : names) {
            out.add(new GridviewItem(node(n), "2026-12-01"));
        }
        return out;
    }

    /** A cell reused for another file shows that file's selection and carries its name. */
    @Test
    public void reusedCellShowsItsOwnFile() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView g = new GridView(a);
        List<GridviewItem> files = items("/SD/Normal/NK_D20261201100000.MP4", "/SD/Normal/NK_D20261201100100.MP4");
        // Only the first file is selected; when the reused cell shows the second file, its check
        // box must be cleared.
        files.get(0).getmFileNode().mSelected = true;
        String ip = MyApplication.DvrWifiGateway;
        for (BaseAdapter ad : new BaseAdapter[]{new StickyGridAdapterForCap(a, files, g, new Handler(), ip),
                new StickyGridAdapterForPic(a, files, g), new StickyGridAdapterForShort(a, files, g, ip, new Handler()),
                new StickyGridAdapterForVideo(a, files, g, ip, new Handler())}) {
            // getView(0) builds a fresh cell, which getView(1) then receives as convertView, as
            // happens when the grid scrolls.
            View cell = ad.getView(1, ad.getView(0, null, g), g);
            assertFalse(((CheckedTextView) cell.findViewById(R.id.picture_gridview_checkBox)).isChecked());
            // The image view's tag must then hold the second file's full name.
            assertEquals(files.get(1).getmFileNode().mName, cell.findViewById(R.id.picture_gradview_image).getTag());
        }
    }

    /** A cell reused before its thumbnail came shows the placeholder, then no thumbnail but its own file's. */
    @Test
    public void reusedCellKeepsItsOwnThumbnail() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView g = new GridView(a);
        // a clip with a thumbnail 64 wide, a clip the card lacks, then for each adapter an event
        // clip with a thumbnail 160 wide
        List<GridviewItem> files = items("/SD/Normal/NK_D20261201100000.MP4", "/SD/Event/NK_S20261209080000.MP4",
                "/SD/Event/NK_S20261201080000.MP4", "/SD/Event/NK_S20261202080100.MP4", "/SD/Event/NK_S20261203080200.MP4");
        String ip = MyApplication.DvrWifiGateway;
        BaseAdapter[] adapters = {new StickyGridAdapterForCap(a, files, g, new Handler(), ip),
                new StickyGridAdapterForShort(a, files, g, ip, new Handler()), new StickyGridAdapterForVideo(a, files, g, ip, new Handler())};
        for (int i = 0; i < adapters.length; i++) {
            // Each adapter reuses the cell twice: first for its own event clip at i + 2, then for
            // the clip the card lacks at 1. For i = 0 that is 2 then 1, and for i = 2 it is 4 then
            // 1.
            for (int other : new int[]{i + 2, 1}) {
                // Each round starts from a new cell for file 0 and waits for its 64-wide
                // thumbnail.
                View cell = adapters[i].getView(0, null, g);
                waitFor(() -> thumbWidth(cell) == 64, 15000);
                adapters[i].getView(other, cell, g);
                // the placeholder, while the other clip's thumbnail loads
                assertEquals(48, thumbWidth(cell));
                // the first clip's thumbnail is in memory now and comes at once
                adapters[i].getView(0, cell, g);
                // a second load of the other clip's thumbnail joins the cell's, and ends after it
                waitForLoad("http://" + ip + files.get(other).getmFileNode().mName.replace("SD", "thumb"), 15000);
                // After the other file's load has ended, the cell still shows file 0's thumbnail,
                // not the other file's image or the placeholder.
                assertEquals(64, thumbWidth(cell));
            }
        }
    }

    /** A clip whose thumbnail the card lacks shows a frame of the video, read off the main thread. */
    @Test
    @Config(shadows = ShadowFrameRetriever.class)
    public void missingThumbnailShowsFrame() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView g = new GridView(a);
        String ip = MyApplication.DvrWifiGateway;
        List<GridviewItem> files = items("/SD/Event/NK_S20261209080000.MP4");
        // Registers a 32 by 18 frame at time 1 for the clip's full recorder URL; the card has no
        // thumbnail for this clip, so only this frame can give width 32.
        ShadowMediaMetadataRetriever.addFrame("http://" + ip + files.get(0).getmFileNode().mName,
                new HashMap<String, String>(), 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        View cell = new StickyGridAdapterForShort(a, files, g, ip, new Handler()).getView(0, null, g);
        waitFor(() -> thumbWidth(cell) == 32, 15000);
        // ShadowFrameRetriever keeps the thread that opened it in openedOn, and that thread must
        // not be the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), ShadowFrameRetriever.openedOn);
    }

    /** A thumbnail of more than 10 KB is read whole. */
    @Test
    public void largeThumbnailLoads() throws Exception {
        // noise hardly shrinks as a JPEG
        BufferedImage noise = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes every run write the same noise image.
        Random r = new Random(1);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                noise.setRGB(x, y, r.nextInt());
            }
        }
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView g = new GridView(a);
        String ip = MyApplication.DvrWifiGateway;
        List<AsyncTask<FileNode, Integer, Bitmap>> tasks = new ArrayList<>();
        // Each task is an inner class of an adapter built with no items, and is run by itself
        // outside any grid cell.
        tasks.add(new StickyGridAdapterForCap(a, null, g, new Handler(), ip).new DownloadthumbnailTask());
        tasks.add(new StickyGridAdapterForShort(a, null, g, ip, new Handler()).new DownloadthumbnailTask());
        tasks.add(new StickyGridAdapterForVideo(a, null, g, ip, new Handler()).new DownloadthumbnailTask());
        for (int i = 0; i < tasks.size(); i++) {
            // each its own photo, so that none finds the one before in the cache
            File photo = new File(StandIns.recorder.card, "Photo/NK_SHARE_" + i + ".JPG");
            ImageIO.write(noise, "jpg", photo);
            try {
                // get blocks for at most 15 s; a null bitmap fails the assertion, and a task that
                // runs longer throws.
                assertNotNull(tasks.get(i).execute(node("/SD/Photo/" + photo.getName())).get(15, TimeUnit.SECONDS));
            } finally {
                // The photo is removed even when the task fails, so the card's listing is
                // unchanged for other tests.
                photo.delete();
            }
        }
    }
}
