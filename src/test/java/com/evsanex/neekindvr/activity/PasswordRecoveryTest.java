/*
 * Drives password recovery end to end against the in-process community server that StandIns starts
 * once for the class. The first test goes through both screens: RetrievePasswordActivity asks for
 * a code by e-mail and checks it, then starts ResetPasswordActivity with an intent that carries
 * the data. The second test builds ResetPasswordActivity straight from its own intent. Success is
 * checked only through Community.login against hashed passwords, never through the screens.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.code;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.MD5Util;
import com.evsanex.standin.Community;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @BeforeClass
    public static void standIns() {
        // The server must be running before any activity is built, because the screens send their
        // requests as soon as they are clicked.
        StandIns.start();
    }

    /** A code by e-mail, then a new password with it; the new password logs in. */
    @Test
    public void recoversPassword() {
        Community.addUser("lost@mail.example", "oldpass", "Lost");
        RetrievePasswordActivity r = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        r.findViewById(R.id.btn_forgetpass_getphone_yzm).performClick();
        // Clicking before any address is typed gives this toast, so the code button checks its
        // input before it sends anything.
        assertEquals(r.getString(R.string.label_register_error), ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.forgetpass_edit_phone)).setText("lost@mail.example");
        r.findViewById(R.id.btn_forgetpass_getphone_yzm).performClick();
        ((EditText) r.findViewById(R.id.forgetpass_edit_yzm)).setText(code("lost@mail.example"));
        r.findViewById(R.id.forgetpass_phone).performClick();

        // nextStarted returns the intent the recovery screen launched; passing that same intent to
        // the reset screen carries over whatever extras it holds.
        Intent next = nextStarted(r);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ResetPasswordActivity s = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        ((EditText) s.findViewById(R.id.forgetpass_edit_phone)).setText("newpass1");
        ((EditText) s.findViewById(R.id.forgetpass_edit_agian)).setText("newpass1");
        s.findViewById(R.id.forgetpass_phone_finish).performClick();
        // The reset request is asynchronous and the screen finishes itself only after the server
        // accepts it, so the asserts below must wait for that.
        waitFor(s::isFinishing);
        // Community.login takes the MD5 of the password, so both checks hash first; the new
        // password must work and the old one must fail.
        assertNotNull(Community.login("lost@mail.example", MD5Util.MD5("newpass1")));
        assertNull(Community.login("lost@mail.example", MD5Util.MD5("oldpass")));
    }

    /** A wrong code or two different passwords change nothing. */
    @Test
    public void wrongCodeOrMismatchKeepsPassword() {
        Community.addUser("kept@mail.example", "oldpass", "Kept");
        // The intent is made by hand here, so this screen gets an e-mail and a code without going
        // through the recovery screen.
        Intent intent = new Intent().putExtra("email", "kept@mail.example").putExtra("code", "000000");
        ResetPasswordActivity s = Robolectric.buildActivity(ResetPasswordActivity.class,
                intent.setClassName("com.evsanex.neekindvr", ResetPasswordActivity.class.getName())).setup().get();
        EditText one = (EditText) s.findViewById(R.id.forgetpass_edit_phone);
        EditText two = (EditText) s.findViewById(R.id.forgetpass_edit_agian);
        one.setText("newpass1");
        two.setText("newpass2");
        s.findViewById(R.id.forgetpass_phone_finish).performClick();
        // A mismatch is caught on the screen itself: the toast is already there right after the
        // click, with no wait.
        assertEquals(s.getString(R.string.label_forget_newpsw_error), ShadowToast.getTextOfLatestToast());
        two.setText("newpass1");
        s.findViewById(R.id.forgetpass_phone_finish).performClick();
        // Once the two fields match, the request goes to the server and its refusal comes back as
        // a toast later, hence the wait.
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(Community.login("kept@mail.example", MD5Util.MD5("oldpass")));
    }
}
