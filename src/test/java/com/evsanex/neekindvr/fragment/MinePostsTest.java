/*
 * Robolectric tests of the signed-in user's two post lists. ShareFragment lists the user's own
 * posts and deletes them through a swipe menu. CollectFragment lists the posts the user has marked
 * as favourites. Each test signs in a fresh account, builds posts in Community and hosts the
 * fragment in an activity. It then checks the rows, the detail intent that a tap starts and, for
 * deletion, both the list and Community.posts.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.host;
import static com.evsanex.neekindvr.TestHelper.login;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.standin.Community;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinePostsTest {

    @BeforeClass
    public static void standIns() {
        // StandIns is started once for the class, before the first test signs in or adds posts.
        StandIns.start();
    }

    /** My posts are listed and open their detail; the swipe menu's delete removes one. */
    @Test
    public void myPostsAndSwipeDelete() {
        Community.Account me = login("13800000037", "Mine");
        Community.Post first = Community.addPost(me, "First trip", "a", "img/pic1.png");
        Community.Post second = Community.addPost(me, "Second trip", "b", "img/pic2.png");
        // A post by another user that the list must leave out; the count of 2 below checks this.
        Community.addPost(Community.addUser("13800000137", "pw", "Else"), "Not mine", "c", "img/pic3.png");
        FragmentActivity a = host(new ShareFragment());
        ListView list = (ListView) a.findViewById(R.id.SMLV_share_listview);
        // Both counts are needed because getChildAt below reads laid-out rows, and the adapter can
        // hold the posts before the ListView has made its children.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.RL_no_photos_videos).getVisibility());
        assertEquals("First trip", text(list.getChildAt(0), R.id.tv_post_subject));
        // Rows keep the order in which the posts were added, so row 1 is the second post and the
        // started intent must carry second.id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = nextStarted(a);
        assertEquals(PostDetailIJKActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second.id, intent.getStringExtra("id"));

        // Row 0 is the first post; once it is gone the second post moves up to position 0, which
        // the next swipe uses.
        SwipeDelete.clickMenuItem(list, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(Community.posts.containsKey(first.id));
        assertEquals("Second trip", ((com.evsanex.neekindvr.model.ShareListBean) list.getAdapter().getItem(0)).getSubject());
        // The next swipe reads child 0, so the list must first have laid itself out again with a
        // single row.
        waitFor(() -> list.getChildCount() == 1);
        SwipeDelete.clickMenuItem(list, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // With no posts left, both the empty panel and its text show.
        assertEquals(View.VISIBLE, a.findViewById(R.id.RL_no_photos_videos).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.TV_no_photos_videos_text).getVisibility());
    }

    /** My favourites are listed with their authors and open the post. */
    @Test
    public void favourites() {
        Community.Account me = login("13800000038", "Fav");
        Community.Account author = Community.addUser("13800000138", "pw", "Shooter");
        Community.Post liked = Community.addPost(author, "Mountain pass", "x", "img/pic1.png");
        Community.addPost(author, "Other", "y", "img/pic2.png");
        // The favourite is put straight into the post's favourites by uid, so only this post, and
        // not "Other", may appear in the list.
        liked.favourites.add(me.uid);
        FragmentActivity a = host(new CollectFragment());
        ListView list = (ListView) a.findViewById(R.id.collect_listview);
        // The row must also carry the author's name, which the list shows beside each favourite.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Mountain pass", text(list.getChildAt(0), R.id.tv_post_subject));
        assertEquals("Shooter", text(list.getChildAt(0), R.id.tv_post_author));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(liked.id, nextStarted(a).getStringExtra("id"));
    }
}
