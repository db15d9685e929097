/*
 * Robolectric tests for the "mine" pages: the daily sign-in and coin pages, rank and settings
 * titles, feedback, the about page with its update check, and cache clearing. Most tests log in,
 * host one fragment, click its buttons, and compare the shown text, SharedPreUtils values and the
 * static Community fields. Tests that change shared Community fields, take an endpoint down or
 * remove a fragment restore or clean up in finally blocks, so later tests see the default server.
 * Text that comes from server answers is read inside waitFor rather than asserted at once.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.host;
import static com.evsanex.neekindvr.TestHelper.login;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.pause;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.LinkWebsiteActivity;
import com.evsanex.neekindvr.activity.MainShellTest;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.Community;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signing in once a day adds the day's coins; a second try the same day is refused. */
    @Test
    public void dailySignIn() {
        Community.Account me = login("13800000043", "Signer");
        FragmentActivity a = host(new KBSignFragment());
        TextView sign = (TextView) a.findViewById(R.id.tv_sign_btn);
        // A new account starts with a coin count of "0", and the sign button is enabled before any
        // sign-in.
        waitFor(() -> "0".equals(text(a.findViewById(android.R.id.content), R.id.tv_sign_kb_count)));
        assertTrue(sign.isEnabled());
        // The day strip always has seven cells, one for each day of a week-long streak.
        assertEquals(7, ((RecyclerView) a.findViewById(R.id.sign_recyclerview)).getAdapter().getItemCount());
        sign.performClick();
        waitFor(() -> "5".equals(text(a.findViewById(android.R.id.content), R.id.tv_sign_kb_count)));
        assertEquals(5, me.kcoin);
        // After a sign-in the day is stored locally under SIGNTIME in Community.today's form; the
        // offline test below relies on this value.
        assertEquals(Community.today(), SharedPreUtils.getStringData(a, "SIGNTIME", ""));
        assertFalse(sign.isEnabled());
        assertEquals(a.getString(R.string.signed_today), sign.getText().toString());
        // A second click on the same day is refused with a toast, and the coin total stays at 5.
        sign.performClick();
        waitFor(() -> "Already signed in today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, me.kcoin);
    }

    /** Offline the page goes by the stored sign date: signed yesterday, so today is still open. */
    @Test
    public void offlineSignPageGoesByStoredDate() {
        login("13800000243", "Offline");
        // LocalDate.toString gives year-month-day with dashes, and removing them gives the
        // eight-digit form that SIGNTIME holds. Setting it to yesterday leaves today unsigned.
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "SIGNTIME",
                LocalDate.now().minusDays(1).toString().replace("-", ""));
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "SIGNINCOUNT", "3");
        // With the sign endpoint down, the page can go only by the stored SIGNTIME and
        // SIGNINCOUNT, so the count shows the stored "3" and the button stays open.
        Runnable up = MainShellTest.down("/getSignin.php");
        try {
            FragmentActivity a = host(new KBSignFragment());
            waitFor(() -> "3".equals(text(a.findViewById(android.R.id.content), R.id.tv_sign_count)));
            TextView sign = (TextView) a.findViewById(R.id.tv_sign_btn);
            assertEquals(a.getString(R.string.click_to_sign), sign.getText().toString());
            assertTrue(sign.isEnabled());
        } finally {
            up.run();
        }
    }

    /** After six days in a row the page shows them claimed, and the seventh is worth 15 coins. */
    @Test
    public void seventhDayBonus() {
        Community.Account me = login("13800000143", "Week");
        // Days 1 to 6 are yesterday back to six days ago, taken from Community.clock so that they
        // line up with the server's today and form an unbroken streak.
        for (int day = 1; day <= 6; day++) {
            me.signDays.add(LocalDate.now(Community.clock).minusDays(day).toString().replace("-", ""));
        }
        me.kcoin = 30;
        FragmentActivity a = host(new KBSignFragment());
        waitFor(() -> "6".equals(text(a.findViewById(android.R.id.content), R.id.tv_sign_count)));
        RecyclerView days = (RecyclerView) a.findViewById(R.id.sign_recyclerview);
        // Child 5 is the sixth cell, already claimed, so its credits text is empty. Child 6, the
        // seventh day, offers +15.
        assertEquals("", ((TextView) days.getChildAt(5).findViewById(R.id.tv_credits_count)).getText().toString());
        assertEquals("+15", ((TextView) days.getChildAt(6).findViewById(R.id.tv_credits_count)).getText().toString());
        a.findViewById(R.id.tv_sign_btn).performClick();
        // Signing on the seventh day adds the 15 coins to the 30 set above, giving 45.
        waitFor(() -> "45".equals(text(a.findViewById(android.R.id.content), R.id.tv_sign_kb_count)));
    }

    /** The coin page signs in at once; a second try says it is done for today. */
    @Test
    public void coinPage() {
        Community.Account me = login("13800000044", "Coins");
        FragmentActivity a = host(new IntegralFragment());
        // The coin page signs in as soon as it opens, so the account reaches 5 coins without a
        // click.
        waitFor(() -> me.kcoin == 5);
        waitFor(() -> "5".equals(text(a.findViewById(android.R.id.content), R.id.integral_total_content)));
        TextView sign = (TextView) a.findViewById(R.id.integral_sign);
        sign.performClick();
        // The second click only changes the button text; the coin total stays at 5.
        waitFor(() -> "Already signed in today".equals(sign.getText().toString()));
        assertEquals(5, me.kcoin);
    }

    /** The rank and settings pages show under their titles. */
    @Test
    public void rankAndSettingsPages() {
        FragmentActivity rank = host(new RankFragment());
        assertEquals(rank.getString(R.string.label_mine_rank), text(rank.findViewById(android.R.id.content), R.id.titlebar_name));
        FragmentActivity setting = host(new SettingFragment());
        assertEquals(setting.getString(R.string.label_mine_set), text(setting.findViewById(android.R.id.content), R.id.titlebar_name));
    }

    /** Feedback with an e-mail address reaches the server and closes the page. */
    @Test
    public void sendsFeedback() {
        Community.Account me = login("13800000046", "Critic");
        FragmentActivity a = host(new FeedbackFragment());
        ((EditText) a.findViewById(R.id.activity_feedback_content)).setText("The map freezes");
        ((EditText) a.findViewById(R.id.feedback_email)).setText("critic@mail.example");
        a.findViewById(R.id.titlebar_right_tv).performClick();
        waitFor(a::isFinishing);
        // Each feedback entry is a String array of uid, e-mail and content, in that order, and the
        // test reads the newest entry.
        String[] last = Community.feedback.get(Community.feedback.size() - 1);
        assertEquals(me.uid, last[0]);
        assertEquals("critic@mail.example", last[1]);
        assertEquals("The map freezes", last[2]);
    }

    /** Without a login nothing is sent, and the button works again. */
    @Test
    public void feedbackNeedsLogin() {
        // An empty cookie means no login, so the send is refused.
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", "");
        FragmentActivity a = host(new FeedbackFragment());
        // The count is taken before sending so the test can show that nothing was added.
        int before = Community.feedback.size();
        ((EditText) a.findViewById(R.id.activity_feedback_content)).setText("Hello");
        ((EditText) a.findViewById(R.id.feedback_email)).setText("me@mail.example");
        a.findViewById(R.id.titlebar_right_tv).performClick();
        assertEquals(a.getString(R.string.label_pls_login), ShadowToast.getTextOfLatestToast());
        // The send button works again after the refusal, so the user can retry once logged in.
        assertTrue(a.findViewById(R.id.titlebar_right_tv).isEnabled());
        assertEquals(before, Community.feedback.size());
    }

    /** The about page shows the version and opens the terms of use. */
    @Test
    public void aboutPage() {
        FragmentActivity a = host(new AboutFragment());
        assertEquals("1.0", text(a.findViewById(android.R.id.content), R.id.item_about_checkversion_state));
        a.findViewById(R.id.TV_Terms_of_use).performClick();
        Intent intent = nextStarted(a);
        assertEquals(LinkWebsiteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Http_URLs.APPS_AGREEMENT_EN, intent.getStringExtra("uri"));
    }

    /** A newer version on the server offers the update; the same version says so. */
    @Test
    public void checksForUpdate() {
        FragmentActivity a = host(new AboutFragment());
        // appVersion is a static field shared by all tests, so the old value is put back in
        // finally.
        String was = Community.appVersion;
        try {
            // The server reports 1.2 while the page shows the app's version as 1.0, so an update
            // dialog appears; its title is the label followed by "1.2".
            Community.appVersion = "1.2";
            a.findViewById(R.id.item_about_checkversion_re).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.label_have_newVersion) + "1.2", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the positive button, so the download
            // intent has been started before nextStarted reads it.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(System.getProperty("dvr.web") + Community.appUrl, nextStarted(a).getDataString());

            // When the server version equals the app's 1.0, a toast says the app is up to date and
            // no dialog opens.
            Community.appVersion = "1.0";
            a.findViewById(R.id.item_about_checkversion_re).performClick();
            waitFor(() -> "Already the newest version".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Community.appVersion = was;
        }
    }

    /** Leaving the page before a newer version is told does not crash. */
    @Test
    public void leavesBeforeUpdateAnswer() {
        AboutFragment about = new AboutFragment();
        FragmentActivity a = host(about);
        String was = Community.appVersion;
        try {
            Community.appVersion = "1.2";
            a.findViewById(R.id.item_about_checkversion_re).performClick();
            // commitNow removes the fragment at once, while the version check is still out.
            a.getSupportFragmentManager().beginTransaction().remove(about).commitNow();
            // The pause lets the server answer arrive after the fragment is gone; the test passes
            // as long as nothing throws.
            pause(1500);
        } finally {
            Community.appVersion = was;
        }
    }

    /**
     * Returns the Robolectric shadow of the dialog, so the test can read the title set on it.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }

    /** The settings page adds up the caches and clearing empties them. */
    @Test
    public void cacheSizeAndClear() throws Exception {
        java.io.File upload = com.evsanex.neekindvr.utils.ViewerUtils.getAppDirUpload();
        // A 4096-byte file in the upload folder and one ACache entry give the page a cache size
        // that is not zero.
        java.nio.file.Files.write(new java.io.File(upload, "a.jpg").toPath(), new byte[4096]);
        org.afinal.simplecache.ACache.get(RuntimeEnvironment.getApplication()).put("k", "v");
        FragmentActivity a = host(new mineSettingFragment());
        waitFor(() -> text(a.findViewById(android.R.id.content), R.id.TV_mine_clear_cache_howmuch).endsWith("KB"));
        // Four kilobytes of file data means the shown size is greater than zero, so the text
        // cannot start with "0".
        assertFalse(text(a.findViewById(android.R.id.content), R.id.TV_mine_clear_cache_howmuch).startsWith("0"));
        a.findViewById(R.id.RL_mine_clear_cache_Image).performClick();
        // Clearing must remove both the file in the upload folder and the ACache entry.
        waitFor(() -> !new java.io.File(upload, "a.jpg").exists()
                && org.afinal.simplecache.ACache.get(RuntimeEnvironment.getApplication()).getAsString("k") == null);
    }
}
