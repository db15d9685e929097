/*
 * Tests the post composer. Picture files are written into the app's picture folder, and the "+"
 * cell opens an in-page picker whose ticked cells become the post's pictures. Tapping the title
 * bar's right button sends the text and pictures. The sent post is found in Community.posts by the
 * poster's uid, and each uploaded picture's bytes are matched through PostingEndpoints.pictures.
 * The signed-out test checks that an empty cookie stops the send with a toast.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ViewerUtils;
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
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Writes five bytes that begin and end with the JPEG start and end markers. The seed byte
     * makes each file's contents different, so an upload can be traced back to its source file.
     */
    static File picture(String name, int seed) throws IOException {
        File f = new File(ViewerUtils.getAppDirPIC(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) seed, (byte) 0xFF, (byte) 0xD9});
        out.close();
        return f;
    }

    /**
     * The stored cookie decides whether the screen counts as signed in. The "fid" extra "4" is
     * expected to end up as the post's fid.
     */
    private static ReleaseActivity open(String cookie) {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreUtils.saveStringData(c, "cookie", cookie);
        Intent intent = new Intent(c, ReleaseActivity.class).putExtra("fid", "4");
        return Robolectric.buildActivity(ReleaseActivity.class, intent).setup().get();
    }

    /** Taps the picker cell's marker at position. */
    private static void tick(GridView picker, int position) {
        // Builds the cell through the adapter rather than taking it from the grid's children, then
        // clicks its selection marker.
        View cell = picker.getAdapter().getView(position, null, picker);
        cell.findViewById(R.id.id_item_select).performClick();
    }

    /** Two pictures ticked and a text go to synPostPhoto.php; the stand-in holds the post. */
    @Test
    public void postsTextAndPictures() throws Exception {
        File a = picture("NK_P20240101_101010.JPG", 1);
        picture("NK_P20240101_101011.JPG", 2);
        File b = picture("NK_P20240101_101012.JPG", 3);
        Community.Account me = Community.addUser("13800000032", "secret", "Poster");
        ReleaseActivity activity = open(me.cookie);
        GridView pictures = (GridView) activity.findViewById(R.id.GV_release_pictures);
        // Position 0 of the release grid is the "+" cell, which shows the picker panel.
        pictures.performItemClick(null, 0, 0);                       // the "+" cell
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LL_picker).getVisibility());
        GridView picker = (GridView) activity.findViewById(R.id.id_gridView);
        // The picker lists the three pictures written above.
        assertEquals(3, picker.getAdapter().getCount());
        // Ticking positions 0 and 2 should upload the first and third files, a and b, in that
        // order, leaving the middle one out.
        tick(picker, 0);
        tick(picker, 2);
        activity.findViewById(R.id.TV_picker_done).performClick();
        assertEquals(3, pictures.getAdapter().getCount());            // two pictures and "+"
        ((EditText) activity.findViewById(R.id.ET_release_content)).setText("Sunset on the ring road");
        activity.findViewById(R.id.titlebar_right_tv).performClick();

        waitFor(activity::isFinishing);
        Community.Post post = null;
        // Scans every post and keeps the last one whose uid matches the poster.
        for (Community.Post p : Community.posts.values()) {
            if (p.uid.equals(me.uid)) post = p;
        }
        assertEquals("4", post.fid);
        assertEquals("Sunset on the ring road", post.content);
        assertEquals(2, post.pictures.size());
        // The text after the first '=' in a picture entry's first element is the key under which
        // PostingEndpoints.pictures holds the uploaded bytes.
        String first = post.pictures.get(0)[0];
        assertArrayEquals(java.nio.file.Files.readAllBytes(a.toPath()),
                PostingEndpoints.pictures.get(first.substring(first.indexOf('=') + 1)));
        String second = post.pictures.get(1)[0];
        assertArrayEquals(java.nio.file.Files.readAllBytes(b.toPath()),
                PostingEndpoints.pictures.get(second.substring(second.indexOf('=') + 1)));
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
    }

    /** Without a sign-in nothing is sent. */
    @Test
    public void signedOutSendsNothing() {
        // An empty cookie is the signed-out case.
        ReleaseActivity activity = open("");
        ((EditText) activity.findViewById(R.id.ET_release_content)).setText("hello");
        int before = Community.posts.size();
        activity.findViewById(R.id.titlebar_right_tv).performClick();
        // Runs the pending main-thread work so the toast has been shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.label_release_login_first), ShadowToast.getTextOfLatestToast());
        // The post count is unchanged, and no screen is started in response.
        assertEquals(before, Community.posts.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
