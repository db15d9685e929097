/*
 * Exercises the post detail screen, the author page and the full-screen player against the
 * community server model. Each test seeds users and posts in Community, opens the screen through
 * the open helper, clicks views, and then waits for the server-side objects (views, replies,
 * likes) or the redrawn UI to change. Screens reached by navigation are built from the intent that
 * the previous activity launched, as taken by nextStarted. That way the extras that pass between
 * screens (uid, uri, procress) are checked as well.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.login;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.Community;
import com.evsanex.standin.PostingEndpoints;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class PostDetailIJKActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * The detail list shows the whole post as its single row, so the wait holds until the adapter
     * has that item and the ListView has laid it out; callers can then read row 0 at once.
     */
    private static PostDetailIJKActivity open(Community.Post post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailIJKActivity.class).putExtra("id", post.id);
        PostDetailIJKActivity a = Robolectric.buildActivity(PostDetailIJKActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_post_detail);
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        return a;
    }

    /** The post with its pictures and replies; a reply and a like reach the server. */
    @Test
    public void showsPostRepliesAndLikes() {
        Community.Account author = Community.addUser("13800000033", "pw", "Author");
        Community.Account other = Community.addUser("13800000133", "pw", "Other");
        Community.Post post = Community.addPost(author, "Sunset", "On the coast road", "img/pic1.png", "img/pic2.png");
        Community.reply(other, post, "Nice view", null);
        Community.Account me = login("13800000233", "Me");

        PostDetailIJKActivity a = open(post);
        // The activity publishes itself in a static field, and this checks that the field points
        // to the instance just built.
        assertTrue(PostDetailIJKActivity.instance == a);
        View row = ((ListView) a.findViewById(R.id.lv_post_detail)).getChildAt(0);
        assertEquals("Sunset", text(row, R.id.detail_subject));
        // The grid holds one cell per picture given to addPost, so two paths give a count of 2.
        assertEquals(2, ((GridView) row.findViewById(R.id.postdetail_gridview)).getAdapter().getCount());
        waitFor(() -> ((ListView) ((ListView) a.findViewById(R.id.lv_post_detail)).getChildAt(0)
                .findViewById(R.id.detail_discuss_listview)).getAdapter() != null);
        // Opening the post is expected to raise its view counter on the server exactly once.
        waitFor(() -> post.views == 1);

        ((EditText) a.findViewById(R.id.et_detail_reply)).setText("Thanks for sharing");
        a.findViewById(R.id.tv_detail_send).performClick();
        // The reply from setup is entry 0, so the one sent from the screen must arrive as entry 1.
        waitFor(() -> post.replies.size() == 2);
        assertEquals("Thanks for sharing", post.replies.get(1).content);
        // After the send, the row is rebound with the new reply count; row 0 is looked up again on
        // each poll because the list may replace that view.
        waitFor(() -> "2".equals(text(((ListView) a.findViewById(R.id.lv_post_detail)).getChildAt(0), R.id.detail_discuss_num)));

        a.findViewById(R.id.tv_detail_like).performClick();
        // The like is stored under the uid of the account that login returned, which shows that
        // the request carried the current session.
        waitFor(() -> post.likes.contains(me.uid));
        waitFor(() -> a.getString(R.string.label_liked).equals(text(a.getWindow().getDecorView(), R.id.tv_detail_like)));
    }

    /** Without a login a like is refused with a prompt and nothing is sent. */
    @Test
    public void likeNeedsLogin() {
        Community.Account author = Community.addUser("13800000333", "pw", "Author3");
        Community.Post post = Community.addPost(author, "Rain", "Wet", "img/pic3.png");
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", "");
        PostDetailIJKActivity a = open(post);
        a.findViewById(R.id.tv_detail_like).performClick();
        assertEquals(a.getString(R.string.label_no_login), ShadowToast.getTextOfLatestToast());
        assertTrue(post.likes.isEmpty());
    }

    /** A tap on the row's like icon selects it, and the rebind that follows keeps it so. */
    @Test
    public void rowLikeIconStaysSelected() {
        Community.Account author = Community.addUser("13800000433", "pw", "Author4");
        Community.Post post = Community.addPost(author, "Hill", "Climb", "img/pic3.png");
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", "");
        ListView list = (ListView) open(post).findViewById(R.id.lv_post_detail);
        list.getChildAt(0).findViewById(R.id.detail_like_icon).performClick();
        // Lets the main looper run for 100 ms so the rebind that follows the click takes place
        // before the icon is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The icon is looked up again from the current row 0 rather than kept from before the
        // click, because the rebind may have redrawn the row.
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.detail_like_icon);
        assertEquals(R.mipmap.discover_btn_ok_select, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The author's name opens the author page with the profile and the post pictures. */
    @Test
    public void opensAuthorPage() {
        Community.Account author = Community.addUser("13800000034", "pw", "Writer");
        author.region = "China Beijing";
        author.signature = "Always on the road";
        Community.Post post = Community.addPost(author, "Bridge", "At night", "img/pic1.png");
        Community.addPost(author, "Tunnel", "Long", "img/pic2.png");
        login("13800000134", "Reader");
        PostDetailIJKActivity a = open(post);
        // The author's name arrives asynchronously, and clicking before it shows up could open the
        // page without the author.
        waitFor(() -> "Writer".equals(text(a.getWindow().getDecorView(), R.id.tv_detail_author)));
        a.findViewById(R.id.tv_detail_author).performClick();
        Intent intent = nextStarted(a);
        assertEquals(author.uid, intent.getStringExtra("uid"));
        PostAuthorDetail page = Robolectric.buildActivity(PostAuthorDetail.class, intent).setup().get();
        waitFor(() -> "Writer".equals(text(page.getWindow().getDecorView(), R.id.TV_author_head_user_name)));
        assertEquals("China Beijing", text(page.getWindow().getDecorView(), R.id.TV_author_head_user_region));
        assertEquals("Always on the road", text(page.getWindow().getDecorView(), R.id.TV_author_Sign));
        GridView grid = (GridView) page.findViewById(R.id.GV_author_gridview);
        // The author has two posts of one picture each, so the page grid shows 2 cells.
        assertEquals(2, grid.getAdapter().getCount());

        // a picture opens that post in place of the detail screen it came from
        grid.performItemClick(null, 1, 1);
        // Opening a post from the author page finishes the detail screen that led there, so only
        // the new detail screen stays on the stack.
        assertTrue(a.isFinishing());
        assertEquals(PostDetailIJKActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    /** A video post plays in the post and goes full screen from its address and back. */
    @Test
    public void playsVideoFullScreen() throws Exception {
        Community.Account author = Community.addUser("13800000035", "pw", "Filmer");
        Community.Post post = Community.addPost(author, "Clip", "Dash cam", "img/pic1.png");
        // The clip is read from the test resources and attached to the post, which gives
        // post.video the relative address checked below.
        PostingEndpoints.addVideo(post, Files.readAllBytes(new File(getClass().getResource("/standin/sample.mp4").toURI()).toPath()));
        login("13800000135", "Viewer");
        PostDetailIJKActivity a = open(post);
        IjkVideoView inline = (IjkVideoView) a.findViewById(R.id.ijk_detail_video);
        waitFor(() -> inline.getVisibility() == View.VISIBLE);
        // The inline player is polled until it reports a duration of 0 before the switch to full
        // screen.
        waitFor(() -> inline.getDuration() == 0);
        a.findViewById(R.id.tv_detail_video).performClick();
        assertFalse(inline.isPlaying());
        Intent intent = nextStarted(a);
        assertEquals(VideoNetForPostFullscreen.class.getName(), intent.getComponent().getClassName());
        // The full-screen address is the base from the dvr.web system property joined with the
        // post's relative video path.
        assertEquals(System.getProperty("dvr.web") + post.video, intent.getStringExtra("uri"));
        // The "procress" extra carries the playback position; nothing has played yet, so it is 0,
        // and -1 as the default catches a missing extra.
        assertEquals(0, intent.getIntExtra("procress", -1));

        VideoNetForPostFullscreen full = Robolectric.buildActivity(VideoNetForPostFullscreen.class, intent).setup().get();
        VideoView video = (VideoView) full.findViewById(R.id.VV_VideoPlayShow);
        assertEquals(intent.getStringExtra("uri"), shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, full.findViewById(R.id.TV_LoadingVideo).getVisibility());
        // The prepared callback is called by hand, because Robolectric's VideoView does not
        // prepare media on its own; the loading label should then hide and the controls show.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, full.findViewById(R.id.TV_LoadingVideo).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.LL_VideoBottomSide).getVisibility());
        assertTrue(video.isPlaying());

        full.onBackPressed();
        Intent back = shadowOf(full).getResultIntent();
        // Back returns the position in the same "procress" extra, so the detail screen can resume
        // from it.
        assertEquals(0, back.getIntExtra("procress", -1));
        // The result is handed back to the detail activity as if it came from the launch, with
        // request code 0; it must be taken without throwing.
        shadowOf(a).receiveResult(intent, 0, back);
    }
}
