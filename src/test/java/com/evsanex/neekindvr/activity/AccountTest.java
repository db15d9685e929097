/*
 * Drives the account screens under Robolectric. Each test builds an activity from the intent the
 * previous screen started, types into fields and clicks buttons. It then checks toasts, whether
 * the screen is finishing, and the values saved through SharedPreUtils. Community creates accounts
 * before a test and is read afterwards to see what the server side holds. Replies arrive
 * asynchronously, so they are awaited with waitFor. Checks that no request was sent compare the
 * size of Log.lines before and after. The open helper asserts the intent's target first, so a
 * wrong navigation fails where the screen is opened.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.code;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.start;
import static com.evsanex.neekindvr.TestHelper.tab;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.MD5Util;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.Community;
import com.evsanex.standin.Log;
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

import java.time.Duration;

/** Login, registration, password change and log-out against the web-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once for the whole class, so every test shares the started StandIns and the accounts
     * earlier tests added; each test therefore uses its own user name or phone number.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A key never saved reads as the empty string, the value smsCodeRules and logOut compare
     * against.
     */
    static String pref(String key) {
        return SharedPreUtils.getStringData(app(), key, "");
    }

    /**
     * The text is set on the EditText directly, without key events; a view of another type throws
     * ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails when the intent names another activity, so a test that follows the wrong
        // navigation breaks here rather than building a screen the app never started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views can be found and clicked right away.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app started, the Mine tab opened and its header tapped while logged out: the login intent. */
    static Intent loginPrompt(MainActivity main) {
        tab(main, R.id.main_tab_setting);
        main.findViewById(R.id.item_head_re).performClick();
        // Read with getNextStartedActivityForResult, so the header must start the login for a
        // result; the same intent is later the key for receiveResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** A wrong password is refused; the right one logs in, the Mine tab says so, the profile is kept. */
    @Test
    public void passwordLogin() {
        Community.Account me = Community.addUser("nine@mail.example", "right99", "Nine");
        MainActivity main = start().get();
        Intent toLogin = loginPrompt(main);
        LoginActivity login = open(LoginActivity.class, toLogin);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_pwd_login).getVisibility());
        type(login, R.id.login_edit_username, "nine@mail.example");
        type(login, R.id.login_edit_password, "wrong99");
        // The click checks the form and then sends the request, whose answer comes back later,
        // hence the wait on the toast text rather than an immediate assert.
        login.findViewById(R.id.activity_login).performClick();
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password must leave the login screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.login_edit_password, "right99");
        login.findViewById(R.id.activity_login).performClick();
        waitFor(login::isFinishing);
        // The saved cookie and uid must be the account's own, and the saved code must differ from
        // the plain password typed.
        assertEquals(me.cookie, pref("cookie"));
        assertEquals(me.uid, pref("uid"));
        assertFalse("right99".equals(pref("code")));
        // Robolectric does not pass results between activities built separately, so the login's
        // result code and intent are delivered to main by hand under the intent it started.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(main.getString(R.string.label_login_OK),
                ((TextView) main.findViewById(R.id.item_head_user_name)).getText().toString());
        // The profile is saved some time after the login, so the test waits until the stored
        // userinfo holds the quoted nickname.
        waitFor(() -> pref("userinfo").contains("\"Nine\""));
    }

    /** The Chinese UI logs in by a code sent to the phone. */
    @Test
    @Config(qualifiers = "zh")
    public void smsLoginInChinese() {
        Community.Account me = Community.addUser("13800000010", "any", "Ten");
        LoginActivity login = open(LoginActivity.class, loginPrompt(start().get()));
        // With the zh qualifier the fast-login block is the one shown, instead of the password
        // block seen in passwordLogin.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_fast_login).getVisibility());
        assertEquals(login.getString(R.string.label_get_code), ((TextView) login.findViewById(R.id.tv_get_code)).getText().toString());
        type(login, R.id.login_edit_username, "13800000010");
        login.findViewById(R.id.tv_get_code).performClick();
        // The code is read only after the get-code click has asked for one for this number.
        type(login, R.id.et_code, code("13800000010"));
        login.findViewById(R.id.activity_login).performClick();
        waitFor(login::isFinishing);
        // A successful login stores LoginSuccess as the string "1"; logOut shows it turned to "0".
        assertEquals("1", pref("LoginSuccess"));
        assertEquals(me.cookie, pref("cookie"));
    }

    /** An empty account or a password of other than 6-15 characters is refused before any request. */
    @Test
    public void loginFormRules() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // Everything logged so far; the equal count at the end shows that none of the refused
        // clicks reached the server.
        int requests = Log.lines.size();
        login.findViewById(R.id.activity_login).performClick();
        assertEquals(login.getString(R.string.label_register_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_username, "nine@mail.example");
        // Five characters, one below the minimum of 6.
        type(login, R.id.login_edit_password, "12345");
        login.findViewById(R.id.activity_login).performClick();
        assertEquals(login.getString(R.string.label_register_password), ShadowToast.getTextOfLatestToast());
        // Sixteen characters, one above the maximum of 15.
        type(login, R.id.login_edit_password, "1234567890123456");
        login.findViewById(R.id.activity_login).performClick();
        assertEquals(login.getString(R.string.label_register_password), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Log.lines.size());
        login.findViewById(R.id.login_btn_showpsw).performClick();
        // Only the class bits are compared, so the toggle passes whether or not a text variation
        // flag is also set.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) login.findViewById(R.id.login_edit_password)).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /** A number of other than 11 digits gets no code; a code never sent is refused by the server. */
    @Test
    @Config(qualifiers = "zh")
    public void smsCodeRules() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // Ten digits, one short of eleven: the format toast appears and the get-code view stays
        // visible.
        type(login, R.id.login_edit_username, "1380000001");
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals(login.getString(R.string.label_register_phone_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_get_code).getVisibility());
        type(login, R.id.login_edit_username, "13800000011");
        // A five-digit code is refused on the screen; the six-digit one at the next step passes
        // the form, and the server, which sent no code to this number, answers Wrong code.
        type(login, R.id.et_code, "12345");
        login.findViewById(R.id.activity_login).performClick();
        assertEquals(login.getString(R.string.label_login_yan_zheng_ma), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_code, "123456");
        login.findViewById(R.id.activity_login).performClick();
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", pref("cookie"));
    }

    /** The Chinese UI registers a phone by its code and is logged in on the main screen. */
    @Test
    @Config(qualifiers = "zh")
    public void registerByPhone() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.login_regster_lin).performClick();
        RegisterActivity reg = open(RegisterActivity.class, nextStarted(login));
        type(reg, R.id.register_edit_phone, "13800000012");
        reg.findViewById(R.id.reister_getauthcode).performClick();
        type(reg, R.id.register_edit_authcode, code("13800000012"));
        // The phone route needs no password and ends by starting MainActivity with the user logged
        // in.
        reg.findViewById(R.id.register_next).performClick();
        waitFor(reg::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertEquals("1", pref("LoginSuccess"));
        // byCookie maps the saved cookie back to an account, which shows the cookie belongs to the
        // number just registered.
        assertEquals("13800000012", Community.byCookie(pref("cookie")).tel);
    }

    /** Elsewhere an e-mail address registers with its code and a password, then logs in with them. */
    @Test
    public void registerByEmailThenLogin() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.login_regster_lin).performClick();
        RegisterActivity reg = open(RegisterActivity.class, nextStarted(login));
        CheckBox agree = (CheckBox) reg.findViewById(R.id.cb_agree);
        agree.setChecked(false);
        // With the agreement unchecked the next button is disabled, so the box is checked again
        // before going on.
        assertFalse(reg.findViewById(R.id.register_next).isEnabled());
        agree.setChecked(true);
        type(reg, R.id.register_edit_phone, "twelve@mail.example");
        reg.findViewById(R.id.reister_getauthcode).performClick();
        type(reg, R.id.register_edit_authcode, code("twelve@mail.example"));
        reg.findViewById(R.id.register_next).performClick();
        // An e-mail registration with a code but no password is refused with the password-length
        // toast, unlike the phone route.
        assertEquals(reg.getString(R.string.label_register_password), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_edit_password, "pass1212");
        reg.findViewById(R.id.register_next).performClick();
        waitFor(reg::isFinishing);

        // After an e-mail registration the screen starts LoginActivity, not MainActivity.
        LoginActivity again = open(LoginActivity.class, nextStarted(reg));
        type(again, R.id.login_edit_username, "twelve@mail.example");
        type(again, R.id.login_edit_password, "pass1212");
        again.findViewById(R.id.activity_login).performClick();
        waitFor(again::isFinishing);
        assertEquals(Community.byName("twelve@mail.example").cookie, pref("cookie"));
    }

    /** From the personal page; a wrong old password is refused, then the new one is set. */
    @Test
    public void changePassword() {
        Community.Account me = Community.addUser("pw@mail.example", "oldpass1", "Pw");
        // Only the cookie is saved, and it is enough for the personal page opened directly with
        // type person to act for this account.
        SharedPreUtils.saveStringData(app(), "cookie", me.cookie);
        SettingActivity person = open(SettingActivity.class,
                new Intent(app(), SettingActivity.class).putExtra("type", "person"));
        person.findViewById(R.id.personal_change_psw_re).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class, nextStarted(person));
        type(change, R.id.edit_password_old, "badpass1");
        type(change, R.id.edit_password_new, "newpass1");
        type(change, R.id.edit_password_new_agian, "newpass1");
        // The title bar's right-hand text is the submit action.
        change.findViewById(R.id.titlebar_right_tv).performClick();
        waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        type(change, R.id.edit_password_old, "oldpass1");
        change.findViewById(R.id.titlebar_right_tv).performClick();
        waitFor(() -> "The password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        // The screen finishes a little after the success toast; idling the main looper for 500 ms
        // runs that delayed step before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(change.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        // Community.login takes the MD5 of the password, so a non-null answer shows the server
        // holds the new password.
        assertNotNull(Community.login("pw@mail.example", MD5Util.MD5("newpass1")));
    }

    /** New passwords that differ, or of other than 6-18 characters, are refused before any request. */
    @Test
    public void changePasswordRules() {
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent(app(), ChangePasswordActivity.class));
        int requests = Log.lines.size();
        type(change, R.id.edit_password_old, "oldpass1");
        type(change, R.id.edit_password_new, "newpass1");
        type(change, R.id.edit_password_new_agian, "newpass2");
        change.findViewById(R.id.titlebar_right_tv).performClick();
        assertEquals(change.getString(R.string.label_inputPasswordNotSame), ShadowToast.getTextOfLatestToast());
        // Nineteen characters, one above 18. The two new fields also differ now, yet the length
        // toast is the one shown, so length is checked before the match.
        type(change, R.id.edit_password_new, "1234567890123456789");
        change.findViewById(R.id.titlebar_right_tv).performClick();
        assertEquals(change.getString(R.string.label_inputPasswordNumError), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Log.lines.size());
    }

    /** Mine tab > personal page > log out > OK: the login is dropped and the main screen starts again. */
    @Test
    public void logOut() {
        Community.Account me = Community.addUser("out@mail.example", "outpass1", "Out");
        // Both values are saved before the main screen starts, so it comes up logged in.
        SharedPreUtils.saveStringData(app(), "LoginSuccess", "1");
        SharedPreUtils.saveStringData(app(), "cookie", me.cookie);
        MainActivity main = start().get();
        tab(main, R.id.main_tab_setting);
        main.findViewById(R.id.mine_relative_person).performClick();
        SettingActivity person = open(SettingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        person.findViewById(R.id.fragment_setting_outUser).performClick();
        // The OK button of the confirmation is found by its label in the dialog window's view
        // tree.
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), main.getString(R.string.label_ok)).performClick();
        // Logging out turns LoginSuccess to "0", clears the cookie, finishes the page and starts
        // MainActivity again.
        assertEquals("0", pref("LoginSuccess"));
        assertEquals("", pref("cookie"));
        assertTrue(person.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(person).getComponent().getClassName());
    }

    /**
     * A depth-first search for the first Button whose text equals the label, children in index
     * order. It returns null when nothing matches, so a missing button surfaces as a
     * NullPointerException in the caller.
     */
    static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
