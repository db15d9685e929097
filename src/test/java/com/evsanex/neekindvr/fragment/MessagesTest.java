/*
 * Robolectric tests for the message pages: the two-tab pager, the list of replies to the user's
 * posts, the system-message summary row and the full system-message screen. Each test logs in,
 * seeds Community with posts, replies or system messages, and then hosts the fragment or builds
 * the activity. It drives clicks on the views and checks both the widgets and the Community
 * records. Community's lists are static and shared by every test, so each test logs in with its
 * own account number and reads back only what that account created.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.host;
import static com.evsanex.neekindvr.TestHelper.login;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.LinkWebsiteActivity;
import com.evsanex.neekindvr.activity.MainShellTest;
import com.evsanex.neekindvr.activity.PostDetailIJKActivity;
import com.evsanex.neekindvr.activity.SystemMsgActivity;
import com.evsanex.standin.Community;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Runs once before any test in the class, so the Community data seeded by each test is served
     * from the start.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The message page has the replies and system tabs; the tabs switch the pages. */
    @Test
    public void twoTabs() {
        login("13800000039", "Tabs");
        FragmentActivity a = host(new MessageFragment());
        ViewPager pager = (ViewPager) a.findViewById(R.id.VP_mine_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the replies page, index 0; the system radio button moves it to index
        // 1 and the comment button moves it back.
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.RB_btn_system).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.RB_btn_comment).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** A reply to my post is listed; opening it marks it read and opens the post. */
    @Test
    public void repliesToMe() {
        Community.Account me = login("13800000040", "Poster");
        Community.Post post = Community.addPost(me, "Snow", "Chains on", "img/pic1.png");
        Community.Account other = Community.addUser("13800000140", "pw", "Fan");
        Community.Notice notice;
        Community.reply(other, post, "Stay safe", null);
        // Community.reply is expected to append the new notice, so the last element is the one for
        // this reply; its id is later compared with the intent's delId extra.
        notice = Community.notices.get(Community.notices.size() - 1);
        FragmentActivity a = host(new mineCommentFragment());
        ListView list = (ListView) a.findViewById(R.id.SMLV_com_msg_listview);
        // Both counts are awaited: the adapter count shows the data has come, and the child count
        // shows the row is laid out, so getChildAt(0) is not null.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Stay safe", text(list.getChildAt(0), R.id.TV_msg_content));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = nextStarted(a);
        assertEquals(PostDetailIJKActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post.id, intent.getStringExtra("id"));
        // The opened post gets the notice id as delId alongside the post id; the test then waits
        // for Community to show that notice as read.
        assertEquals(notice.id, intent.getStringExtra("delId"));
        waitFor(() -> notice.read);
    }

    /** The system summary shows the newest message and the unread count; opening it reads it. */
    @Test
    public void systemSummary() {
        Community.Account me = login("13800000041", "Sys");
        Community.addSystemMessage(me, "Welcome", null, null);
        Community.addSystemMessage(me, "New firmware", null, null);
        FragmentActivity a = host(new mineSystemFragment());
        ListView list = (ListView) a.findViewById(R.id.lv_content);
        // The adapter is null until the fragment sets one, so it is checked first to keep the wait
        // from throwing.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("New firmware", text(row, R.id.tv_msg));
        // The summary row shows only the latest of the two messages, and the unread badge counts
        // both: two messages give "2".
        assertEquals("2", text(row, R.id.tv_unread));
        assertFalse(a.findViewById(R.id.TV_no_photos_videos_text).isShown());
        row.findViewById(R.id.sys_list_container).performClick();
        assertEquals(SystemMsgActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Opening the system screen clears the badge: it is hidden with GONE, not just set to "0".
        waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_unread).getVisibility() == View.GONE);
    }

    /** Deleting the summary removes the messages on the server and the row from the list. */
    @Test
    public void deletingSummaryRemovesRow() {
        Community.Account me = login("13800000141", "SysDel");
        Community.addSystemMessage(me, "Old notice", null, null);
        FragmentActivity a = host(new mineSystemFragment());
        ListView list = (ListView) a.findViewById(R.id.lv_content);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // A long click on the row opens a dialog. ShadowDialog returns the latest dialog shown,
        // and its tv_just_del view does the delete.
        list.getChildAt(0).findViewById(R.id.sys_list_container).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_just_del).performClick();
        waitFor(() -> Community.systemMessagesOf(me).isEmpty());
        // The server is checked first, then the adapter, so the row is awaited only after the
        // messages are gone from the server.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /** More does nothing while no list has come (here the server is down). */
    @Test
    public void moreBeforeTheList() {
        login("13800000242", "Early");
        // down returns a Runnable that brings the endpoint back. The finally block runs it even
        // when an assertion fails, so later tests still reach the message endpoint.
        Runnable up = MainShellTest.down("/DVR/getMessage.php");
        try {
            SystemMsgActivity a = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
            a.findViewById(R.id.iv_more).performClick();
            // With no list loaded, the more button leaves the edit panel hidden.
            assertEquals(View.GONE, a.findViewById(R.id.ll_dialog).getVisibility());
        } finally {
            up.run();
        }
    }

    /** The system messages: a picture message opens its link; chosen ones and then all are deleted. */
    @Test
    public void systemMessagesListLinkAndDelete() {
        Community.Account me = login("13800000042", "List");
        Community.addSystemMessage(me, "Plain one", null, null);
        Community.SystemMessage linked = Community.addSystemMessage(me, "Read more", "img/notice.png", "page/notice.html");
        Community.addSystemMessage(me, "Third", null, null);
        SystemMsgActivity a = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_system_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Loading the list alone marks the linked message read, with no item click.
        assertTrue(linked.read);

        // Position 1 is the second message added, "Read more", which carries the picture and link.
        // The view argument is null because only position and id are used here.
        list.performItemClick(null, 1, 1);
        Intent intent = nextStarted(a);
        assertEquals(LinkWebsiteActivity.class.getName(), intent.getComponent().getClassName());
        // The link opens at the dvr.web system property followed by the message's relative path.
        assertEquals(System.getProperty("dvr.web") + "page/notice.html", intent.getStringExtra("uri"));

        a.findViewById(R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_dialog).getVisibility());
        // With the edit panel open, an item click chooses a message instead of opening it.
        // Position 0 is "Plain one", so deleting leaves two messages with "Read more" first, as
        // checked below.
        list.performItemClick(null, 0, 0);
        a.findViewById(R.id.tv_delet).performClick();
        waitFor(() -> Community.systemMessagesOf(me).size() == 2);
        waitFor(() -> list.getAdapter().getCount() == 2 && a.findViewById(R.id.ll_dialog).getVisibility() == View.GONE);
        assertEquals("Read more", Community.systemMessagesOf(me).get(0).message);

        a.findViewById(R.id.iv_more).performClick();
        // tv_empty removes every remaining message, leaving both the server list and the adapter
        // empty.
        a.findViewById(R.id.tv_empty).performClick();
        waitFor(() -> Community.systemMessagesOf(me).isEmpty());
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
