/*
 * Runs the logged-in main screen under Robolectric on a tall 360 by 1600 dp configuration, with
 * Community used to seed accounts and posts and to read what the screens changed. Helpers open
 * Mine-tab pages from the intents the rows start, answer the album picker and crop with JPEGs
 * written where the app reads them, take server paths down and bring them back, and pull lists to
 * refresh. The upload tests make a real clip with an external ffmpeg process, fill the
 * MyApplication statics, release the clip, then run uploadService by hand and read its
 * notifications.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.loggedIn;
import static com.evsanex.neekindvr.TestHelper.main;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.pause;
import static com.evsanex.neekindvr.TestHelper.tab;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.fragment.CollectFragment;
import com.evsanex.neekindvr.service.uploadService;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.evsanex.neekindvr.weight.XListView;
import com.evsanex.standin.WebServer;
import com.youth.banner.Banner;
import com.evsanex.standin.Community;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

/** The main screen's Mine and Discovery tabs, logged in, against the web-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainShellTest {

    /**
     * Started once for the class, so accounts, posts and server paths are shared by every test;
     * each test uses its own phone number.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The Mine tab shows the account's name, signature and counters. */
    @Test
    public void mineTab() {
        Community.Account me = loggedIn("13800000015", "Miner");
        // The signature and kcoin are changed on the account after it is made and before the main
        // screen starts, yet the tab shows them, so they are read when the tab asks.
        me.signature = "On the road";
        me.kcoin = 12;
        MainActivity a = main();
        tab(a, R.id.main_tab_setting);
        View root = a.findViewById(android.R.id.content);
        waitFor(() -> "Miner".equals(text(root, R.id.item_head_user_name)));
        assertEquals("On the road", text(root, R.id.item_head_user_sgin));
        // Once the name has arrived the other fields are asserted without waiting; kcoin 12 shows
        // as "12".
        assertEquals("12", text(root, R.id.mine_integral_num));
    }

    /** Opens a Mine-tab row's page in SettingActivity the way the row starts it. */
    static SettingActivity minePage(MainActivity a, int row, String type) {
        tab(a, R.id.main_tab_setting);
        a.findViewById(row).performClick();
        Intent page = nextStarted(a);
        // The row must start SettingActivity with the expected type extra, so a row wired to
        // another page fails before anything is built.
        assertEquals(SettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(type, page.getStringExtra("type"));
        return Robolectric.buildActivity(SettingActivity.class, page).setup().get();
    }

    /** Answers the picker, then the crop (a picture written where the crop puts it), as the system apps do. */
    static void pickAndCrop(Activity a, View opener) throws Exception {
        pickAndCrop(a, opener, new Intent());
    }

    static void pickAndCrop(Activity a, View opener, Intent cropReply) throws Exception {
        opener.performClick();
        // The second child of the dialog's first content child is clicked, and the next started
        // intent must be ACTION_PICK, so that entry has to be the album choice.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writeJpeg(photo, 400, 400);
        // A 400x400 JPEG in the cache folder is returned as the picked file with RESULT_OK.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app answers the pick by starting the system crop; a picture of the crop's outputX by
        // outputY size is written in the upload folder under the crop's output file name, where
        // the app then reads it.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "EvsanexDVR/upload/" + out.getLastPathSegment()),
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        // cropReply is an empty intent by default; avatarFromBareCrop passes null to check a crop
        // answered with no data.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropReply);
    }

    static void writeJpeg(File f, int w, int h) throws Exception {
        // Creates the upload folder if needed; try-with-resources closes the stream even if
        // compress fails.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The person row opens the personal page with the account's fields. */
    @Test
    public void personalInfo() {
        Community.Account me = loggedIn("13800000016", "Person");
        me.email = "person@mail.example";
        SettingActivity page = minePage(main(), R.id.mine_relative_person, "person");
        View root = page.findViewById(android.R.id.content);
        waitFor(() -> "Person".equals(text(root, R.id.personal_nickname_content)));
        assertEquals("person@mail.example", text(root, R.id.personal_email_content));
    }

    /** An album picture, cropped, becomes the account's avatar. */
    @Test
    public void changeAvatar() throws Exception {
        Community.Account me = loggedIn("13800000017", "Face");
        SettingActivity page = minePage(main(), R.id.mine_relative_person, "person");
        waitFor(() -> "Face".equals(text(page.findViewById(android.R.id.content), R.id.personal_nickname_content)));
        pickAndCrop(page, page.findViewById(R.id.personal_avtname_re));
        // The account object is polled until the server has recorded an upload path starting with
        // upload/, the uid and _avatar.
        waitFor(() -> me.avatar.startsWith("upload/" + me.uid + "_avatar"));
        waitFor(() -> page.getString(R.string.label_uploadsuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A crop that answers without data (the picture is at its output address) still sets the avatar. */
    @Test
    public void avatarFromBareCrop() throws Exception {
        Community.Account me = loggedIn("13800000117", "Face2");
        SettingActivity page = minePage(main(), R.id.mine_relative_person, "person");
        waitFor(() -> "Face2".equals(text(page.findViewById(android.R.id.content), R.id.personal_nickname_content)));
        pickAndCrop(page, page.findViewById(R.id.personal_avtname_re), null);
        waitFor(() -> me.avatar.startsWith("upload/" + me.uid + "_avatar"));
    }

    /** A refused avatar is told as refused; an answer after the page is left is dropped. */
    @Test
    public void avatarUploadAnswers() throws Exception {
        Community.Account me = loggedIn("13800000217", "Face3");
        SettingActivity page = minePage(main(), R.id.mine_relative_person, "person");
        waitFor(() -> "Face3".equals(text(page.findViewById(android.R.id.content), R.id.personal_nickname_content)));
        // A cookie the server does not know, so this upload is refused and the server's message
        // comes up as a toast.
        SharedPreUtils.saveStringData(page, "cookie", "lapsed");
        pickAndCrop(page, page.findViewById(R.id.personal_avtname_re));
        waitFor(() -> "Please log in".equals(ShadowToast.getTextOfLatestToast()));

        // The real cookie goes back before a second upload starts.
        SharedPreUtils.saveStringData(page, "cookie", me.cookie);
        pickAndCrop(page, page.findViewById(R.id.personal_avtname_re));
        // The page's first fragment is removed before the reply arrives; the 2 s pause after the
        // success keeps the test alive while any late handling of that reply runs.
        page.getSupportFragmentManager().beginTransaction()
                .remove(page.getSupportFragmentManager().getFragments().get(0)).commitNow();
        waitFor(() -> me.avatar.startsWith("upload/" + me.uid + "_avatar"));
        pause(2000);
    }

    /** The cover button on the Mine tab uploads a cropped picture as the cover. */
    @Test
    public void changeCover() throws Exception {
        Community.Account me = loggedIn("13800000018", "Cover");
        MainActivity a = main();
        tab(a, R.id.main_tab_setting);
        waitFor(() -> "Cover".equals(text(a.findViewById(android.R.id.content), R.id.item_head_user_name)));
        pickAndCrop(a, a.findViewById(R.id.tv_backcover));
        waitFor(() -> me.cover.startsWith("upload/" + me.uid + "_cover"));
    }

    /** Lets the web server fail these paths (500) until the returned step puts them back. */
    public static Runnable down(String... paths) {
        // Each path's current endpoint is kept, then replaced by one that throws IOException.
        WebServer.Endpoint[] kept = new WebServer.Endpoint[paths.length];
        for (int i = 0; i < paths.length; i++) {
            kept[i] = StandIns.web.endpoint(paths[i]);
            StandIns.web.on(paths[i], request -> {
                throw new IOException("server down");
            });
        }
        // The returned step puts every kept endpoint back; callers run it in finally, since
        // StandIns is shared and a path left down would break later tests.
        return () -> {
            for (int i = 0; i < paths.length; i++) {
                StandIns.web.on(paths[i], kept[i]);
            }
        };
    }

    /** A pull down on a list, past the refresh distance. */
    static void pull(View list) {
        // DOWN at y 10 and UP at y 600 after 50 ms, a 590 px drag with no MOVE events in between.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    /**
     * Row numbers count data rows only. A row at or past the count minus headers and footers gives
     * null, as does a row not laid out yet, so waitFor keeps polling; otherwise the header count
     * is added to reach the child view.
     */
    static String row(ListView list, int row, int id) {
        if (row >= list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) {
            return null;
        }
        View v = list.getChildAt(row + list.getHeaderViewsCount());
        return v == null ? null : text(v, id);
    }

    /** The Discovery tab's newest sub-tab. */
    static XListView newest(MainActivity a) {
        a.findViewById(R.id.radio2).performClick();
        // Idling runs the sub-tab switch before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (XListView) a.findViewById(R.id.newset_listview);
    }

    /** The Discovery tab shows the selection, its second sub-tab the newest posts and back. */
    @Test
    public void discoverySubTabs() {
        loggedIn("13800000025", "Finder");
        MainActivity a = main();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.LVFSV_selection_listview));
        assertNotNull(newest(a));
        // The sub-tabs replace one another, so only one of the two lists is in the view tree at a
        // time.
        assertNull(a.findViewById(R.id.LVFSV_selection_listview));
        a.findViewById(R.id.radio1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.LVFSV_selection_listview));
        assertNull(a.findViewById(R.id.newset_listview));
    }

    /** The banner and the sections come from the server; with the server down, from the cache. */
    @Test
    public void selectionFeed() {
        loggedIn("13800000026", "Reader");
        MainActivity a = main();
        RecyclerView feed = (RecyclerView) a.findViewById(R.id.LVFSV_selection_listview);
        // Three children: the banner at 0, then the sections Video clips and Scenery.
        waitFor(() -> feed.getChildCount() == 3 && "Video clips".equals(text(feed.getChildAt(1), R.id.selection_world_title)));
        assertEquals("Scenery", text(feed.getChildAt(2), R.id.selection_world_title));
        // The Banner's first child is its ViewPager, which must end up with four pages.
        ViewPager banner = (ViewPager) ((Banner) feed.getChildAt(0).findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
        banner.getChildAt(0).performClick();
        Intent link = nextStarted(a);
        assertEquals(LinkWebsiteActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("uri").endsWith("page/notice.html"));
        // With both feed paths failing, a fresh main screen still shows the same three rows, so
        // the earlier replies were kept and read back.
        Runnable up = down("/DVR/getFocus.php", "/DVR/getPopular.php");
        try {
            MainActivity offline = main();
            RecyclerView cached = (RecyclerView) offline.findViewById(R.id.LVFSV_selection_listview);
            waitFor(() -> cached.getChildCount() == 3 && "Video clips".equals(text(cached.getChildAt(1), R.id.selection_world_title)));
        } finally {
            up.run();
        }
    }

    /** A section's title opens its posts, asked for by section and type. */
    @Test
    public void sectionPosts() {
        loggedIn("13800000027", "Sectioner");
        MainActivity a = main();
        RecyclerView feed = (RecyclerView) a.findViewById(R.id.LVFSV_selection_listview);
        waitFor(() -> feed.getChildCount() == 3);
        feed.getChildAt(1).findViewById(R.id.selection_title_world).performClick();
        Intent section = nextStarted(a);
        // The first section's title must start the section page with fid 13 and
        // MyApplication.VideoType.
        assertEquals("13", section.getStringExtra("fid"));
        assertEquals(MyApplication.VideoType, section.getStringExtra("type"));
        SelectionActivity page = Robolectric.buildActivity(SelectionActivity.class, section).setup().get();
        XListView list = (XListView) page.findViewById(R.id.selection_listview);
        List<Community.Post> videos = Community.posts.values().stream().filter(p -> "13".equals(p.fid)).collect(Collectors.toList());
        // Row 0 must show the last fid-13 post in the order Community.posts iterates, and the
        // adapter's data rows must equal the number of those posts.
        waitFor(() -> videos.get(videos.size() - 1).subject.equals(row(list, 0, R.id.newset_content)));
        assertEquals("Video clips", text(page.findViewById(android.R.id.content), R.id.titlebar_name));
        assertEquals(videos.size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** The newest feed lists posts newest first; a pull loads the ones posted since. */
    @Test
    public void newestFeed() {
        Community.Account me = loggedIn("13800000028", "Poster");
        Community.addPost(me, "First light", "Dawn", "img/pic1.png");
        MainActivity a = main();
        XListView list = newest(a);
        waitFor(() -> "First light".equals(row(list, 0, R.id.newset_content)));
        assertEquals("Poster", row(list, 0, R.id.newset_name));
        // The second post is added on the server after the list has loaded, so only the pull
        // brings it in, above the first.
        Community.addPost(me, "Second light", "Noon", "img/pic2.png");
        pull(list);
        waitFor(() -> "Second light".equals(row(list, 0, R.id.newset_content)));
        assertEquals("First light", row(list, 1, R.id.newset_content));
    }

    /** Like, favourite and share from a feed row reach the post; a second tap takes the like back. */
    @Test
    public void likeFavouriteShare() {
        Community.Account me = loggedIn("13800000029", "Fan");
        Community.Post post = Community.addPost(me, "Likeable", "Sun", "img/pic1.png");
        MainActivity a = main();
        XListView list = newest(a);
        waitFor(() -> "Likeable".equals(row(list, 0, R.id.newset_content)));
        View first = list.getChildAt(list.getHeaderViewsCount());
        first.findViewById(R.id.newest_like_re).performClick();
        // The count changes on screen at once, while the server side is awaited below; one share
        // must be counted.
        assertEquals("1", text(first, R.id.newset_like_num));
        first.findViewById(R.id.newset_collect_re).performClick();
        first.findViewById(R.id.newset_share_icon).performClick();
        waitFor(() -> post.likes.contains(me.uid) && post.favourites.contains(me.uid) && post.shares == 1);
        first.findViewById(R.id.newest_like_re).performClick();
        // The second tap sets the shown count back to 0 and the server's likes are awaited until
        // empty.
        assertEquals("0", text(first, R.id.newset_like_num));
        waitFor(() -> post.likes.isEmpty());
    }

    /** The write button opens the post-type chooser; Photo opens the photo post, Video the recordings to share. */
    @Test
    public void newPostChooser() {
        loggedIn("13800000031", "Writer");
        MainActivity a = main();
        shadowOf(Looper.getMainLooper()).idle();
        View chooser = a.findViewById(R.id.LL_share_choosePostType);
        a.findViewById(R.id.IV_writeSomethingToShow).performClick();
        // The chooser shows on the write button and hides once a type is picked.
        assertEquals(View.VISIBLE, chooser.getVisibility());
        a.findViewById(R.id.LL_share_post_Photo).performClick();
        assertEquals(View.GONE, chooser.getVisibility());
        Intent photo = nextStarted(a);
        assertEquals(ReleaseActivity.class.getName(), photo.getComponent().getClassName());
        // The photo post is started with fid "4"; ReleaseActivity built from that intent must stay
        // open.
        assertEquals("4", photo.getStringExtra("fid"));
        assertFalse(Robolectric.buildActivity(ReleaseActivity.class, photo).setup().get().isFinishing());
        a.findViewById(R.id.IV_writeSomethingToShow).performClick();
        a.findViewById(R.id.LL_share_post_Video).performClick();
        Intent video = nextStarted(a);
        assertEquals(SelectVideoToShareActivity.class.getName(), video.getComponent().getClassName());
        SelectVideoToShareActivity share = Robolectric.buildActivity(SelectVideoToShareActivity.class, video).setup().get();
        assertNotNull(share.findViewById(R.id.Sticky_Gridview_show_video));
    }

    /** Mine rows open their pages in SettingActivity: the favourites (with the post) and About. */
    @Test
    public void minePagesFromStart() {
        Community.Account me = loggedIn("13800000036", "Keeper");
        Community.Post post = Community.addPost(me, "Kept", "Worth keeping", "img/pic1.png");
        // The favourite is added on the server side directly, so the collect page must list
        // exactly this one post.
        post.favourites.add(me.uid);
        SettingActivity collect = minePage(main(), R.id.mine_relative_collect, "collect");
        assertTrue(collect.getSupportFragmentManager().findFragmentByTag("collect") instanceof CollectFragment);
        ListView kept = (ListView) collect.findViewById(R.id.collect_listview);
        waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 1);
        SettingActivity about = minePage(main(), R.id.mine_relative_about, "about");
        assertEquals(about.getString(R.string.label_mine_about), text(about.findViewById(android.R.id.content), R.id.titlebar_name));
    }

    /** A clip of the given length left by the trimming step, released from the video post screen; the service it starts. */
    static uploadService release(String name, int seconds, String text, boolean valid) throws Exception {
        // The clip is created in the share folder under the name the post screen reads from
        // outputVideoNameInLocal.
        MyApplication.outputVideoNameInLocal = name;
        File clip = new File(ViewerUtils.getAppDirVideoShare(), name);
        // ffmpeg writes a 160x90 test pattern at 10 frames a second with a 300 Hz tone, cut to the
        // given seconds, as MPEG-4 video with AAC audio.
        Process ff = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=300", "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-c:a", "aac", "-shortest",
                clip.getAbsolutePath()).redirectErrorStream(true).start();
        while (ff.getInputStream().read() >= 0) ;
        // A non-zero exit fails the test here, before anything is released.
        assertEquals(0, ff.waitFor());
        MyApplication.videoWidthHeight = "160x90";
        MyApplication.videoCoverHaveSelect = "";
        // "00:" plus the seconds, so 10 gives "00:10", the time uploadsVideoPost expects on the
        // post.
        MyApplication.totalTime = "00:" + seconds;   // as the trimming step leaves them
        MyApplication.cutTime = "00:00";
        MyApplication.startTime = 0;
        MyApplication.endTime = seconds;
        MyApplication.isuploading = false;
        ReleaseVideoPostActivity post = Robolectric.buildActivity(ReleaseVideoPostActivity.class).setup().get();
        // videoCoverHaveSelect was cleared above, so the post is released only after the screen
        // has picked a cover.
        waitFor(() -> !MyApplication.videoCoverHaveSelect.isEmpty());
        ((EditText) post.findViewById(R.id.ET_video_post_content)).setText(text);
        post.findViewById(R.id.titlebar_right_tv).performClick();
        if (!valid) {
            // For an invalid clip the file is truncated to zero bytes after the release click but
            // before the service runs.
            new FileOutputStream(clip).close();
        }
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The release starts uploadService through the application; that intent is taken, and the
        // service is created and given one start command by hand.
        return Robolectric.buildService(uploadService.class, start).create().startCommand(0, 1).get();
    }

    /** The text of the result notice once there is one. */
    static String result() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 2 carries the result; notification 1 holds the in-progress text.
        waitFor(() -> shadowOf(nm).getNotification(2) != null);
        return shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString();
    }

    /** A released clip is transcoded, zipped and uploaded by the service; the post shows in the newest feed. */
    @Test
    public void uploadsVideoPost() throws Exception {
        Community.Account me = loggedIn("13800000097", "Uploader");
        uploadService service = release("null_20240105090000123.MP4", 10, "Evening ride", true);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(service.getString(R.string.label_uploadinfocontent),
                shadowOf(shadowOf(nm).getNotification(1)).getContentText());
        assertEquals(service.getString(R.string.label_share_success), result());
        // The account's post must carry the typed subject and the time "00:10".
        Community.Post uploaded = Community.posts.values().stream().filter(p -> me.uid.equals(p.uid)).findFirst().get();
        assertEquals("Evening ride", uploaded.subject);
        assertEquals("00:10", uploaded.time);
        // The service was built by hand, so it is destroyed by hand.
        service.onDestroy();
        XListView list = newest(main());
        waitFor(() -> "Evening ride".equals(row(list, 0, R.id.newset_content)));
        assertEquals("00:10", row(list, 0, R.id.TV_videotime));
    }

    /** A clip with chosen music loses its sound, gets the music, is cut to its length and posted. */
    @Test
    public void uploadsClipWithMusic() throws Exception {
        Community.Account me = loggedIn("13800000197", "Musician");
        try (InputStream mp3 = RuntimeEnvironment.getApplication().getAssets().open("evsanex_music_2.mp3")) {
            // The MP3 asset is copied into the music folder, replacing any copy left by an earlier
            // run.
            Files.copy(mp3, new File(ViewerUtils.getAppDirForVideoShareMP3(), "evsanex_music_2.mp3").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MyApplication.MusicPlayingName_true = "evsanex_music_2.mp3";   // as the music row sets them
        MyApplication.VideoSilentFlag = true;
        uploadService service = release("null_20240105100000123.MP4", 10, "With music", true);
        assertEquals(service.getString(R.string.label_share_success), result());
        assertTrue(Community.posts.values().stream().anyMatch(p -> me.uid.equals(p.uid) && "With music".equals(p.subject)));
        service.onDestroy();
        // Reset because the statics outlive the test and later releases must go without music.
        MyApplication.MusicPlayingName_true = "null";
    }

    /** A clip ffmpeg cannot read ends in a failure notice, and nothing is zipped or posted. */
    @Test
    public void failedTranscodeStops() throws Exception {
        Community.Account me = loggedIn("13800000297", "Unlucky");
        uploadService service = release("null_20240105110000123.MP4", 10, "Broken", false);
        assertEquals(service.getString(R.string.label_share_fail), result());
        // A short wait and an idle let any later step run, so the missing zip file and post are
        // not just too early to see.
        SystemClock.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.zipfile.exists());
        assertFalse(Community.posts.values().stream().anyMatch(p -> me.uid.equals(p.uid)));
        service.onDestroy();
    }
}
