/*
 * Tests the profile editing screens: nickname, gender, signature and region. Each test signs in
 * its own account through login, opens a screen with the local start helper and drives its views
 * by id. It then checks the field on the returned Community.Account, or the toast when a change is
 * refused. StandIns.start() runs once before any test in the class, so all tests share the same
 * Community state; separate phone numbers keep their accounts apart.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.login;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.Community;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Binds the intent to the activity type before building it, so callers can pass an extras-only
     * intent or one captured by nextStarted. setup() runs the lifecycle up to a resumed, visible
     * activity, and the live instance is returned.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** A new nickname is saved on the server. */
    @Test
    public void changesName() {
        Community.Account me = login("13800000019", "Old");
        ChangeNameActivity a = start(ChangeNameActivity.class, new Intent().putExtra("nickname", "Old"));
        ((EditText) a.findViewById(R.id.edit_name)).setText("Newname");
        a.findViewById(R.id.titlebar_right_tv).performClick();
        // The account is checked only once the screen is finishing; the test treats finishing as
        // the sign that the save has completed.
        waitFor(a::isFinishing);
        assertEquals("Newname", me.name);
    }

    /** At most 7 (two Latin letters count one), and an empty name is refused. */
    @Test
    public void nameRules() {
        Community.Account me = login("13800000119", "Old");
        ChangeNameActivity a = start(ChangeNameActivity.class, new Intent().putExtra("nickname", "Old"));
        EditText edit = (EditText) a.findViewById(R.id.edit_name);
        edit.setText("");
        // Each letter is inserted at the end one at a time, so any input filter or text watcher
        // sees every keystroke the way typing would, not one bulk setText.
        for (char c : "abcdefghijklmnop".toCharArray()) {
            edit.setSelection(edit.length());
            edit.getText().insert(edit.length(), String.valueOf(c));
        }
        // Of the 16 letters typed, 14 remain. At two Latin letters per unit that is 7 units, the
        // limit in the method comment, so the last two are refused.
        assertEquals("abcdefghijklmn", edit.getText().toString());
        // The remaining-count label reads "0" once the limit is reached.
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.TV_inputNum));
        // A name of spaces only is treated as empty: the tap shows the empty-name toast and the
        // account keeps "Old".
        edit.setText("  ");
        a.findViewById(R.id.titlebar_right_tv).performClick();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.label_Name_Empty)));
        assertEquals("Old", me.name);
    }

    /** The other gender is picked and saved. */
    @Test
    public void changesSex() {
        Community.Account me = login("13800000020", "Sex");
        ChangeSexActivity a = start(ChangeSexActivity.class, new Intent().putExtra("gender", "Male"));
        // The "gender" extra "Male" preselects the man indicator, so tapping the girl option is a
        // real change.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.IV_man_imageview).getVisibility());
        a.findViewById(R.id.TV_girl).performClick();
        a.findViewById(R.id.titlebar_right_tv).performClick();
        waitFor(() -> "Female".equals(me.gender));
    }

    /** A new signature is saved. */
    @Test
    public void changesSignature() {
        Community.Account me = login("13800000021", "Sig");
        ChangeSignatureActivity a = start(ChangeSignatureActivity.class, new Intent().putExtra("signature", ""));
        ((EditText) a.findViewById(R.id.ET_signature)).setText("Drive safe");
        a.findViewById(R.id.titlebar_right_tv).performClick();
        waitFor(() -> "Drive safe".equals(me.signature));
    }

    /** A country with provinces leads to its provinces; the pick is saved as "country province". */
    @Test
    public void changesRegion() {
        Community.Account me = login("13800000022", "Reg");
        ChangeRegionActivity a = start(ChangeRegionActivity.class, new Intent());
        ListView countries = (ListView) a.findViewById(R.id.LV_Region);
        // The list holds three countries. Position 1 has provinces and opens the province screen,
        // while position 2 is saved directly (see regionWithoutProvinces).
        assertEquals(3, countries.getAdapter().getCount());
        // No child view is passed; the position and id are both 1.
        countries.performItemClick(null, 1, 1);
        // Robolectric records the started intent but does not launch it, so the test starts the
        // province screen itself with that same intent.
        Intent next = nextStarted(a);
        assertEquals(ChangeRegionProvinceActivity.class.getName(), next.getComponent().getClassName());
        ChangeRegionProvinceActivity p = start(ChangeRegionProvinceActivity.class, next);
        ListView provinces = (ListView) p.findViewById(R.id.LV_Region);
        assertEquals(1, provinces.getAdapter().getCount());
        provinces.performItemClick(null, 0, 0);
        // The saved value is the country and province joined by one space.
        waitFor(() -> "United States California".equals(me.region));
    }

    /** A country without provinces is saved as it is. */
    @Test
    public void regionWithoutProvinces() {
        Community.Account me = login("13800000122", "Reg2");
        ChangeRegionActivity a = start(ChangeRegionActivity.class, new Intent());
        ((ListView) a.findViewById(R.id.LV_Region)).performItemClick(null, 2, 2);
        waitFor(() -> "Japan".equals(me.region));
    }

    /** A change the server refuses (a lapsed login) is told, and the screen stays. */
    @Test
    public void refusedRegionChange() {
        // Replacing the stored cookie with "lapsed" makes the server refuse the upload. The test
        // then expects the "upload info error" toast, and the screen stays open.
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", "lapsed");
        ChangeRegionActivity a = start(ChangeRegionActivity.class, new Intent());
        ((ListView) a.findViewById(R.id.LV_Region)).performItemClick(null, 2, 2);
        waitFor(() -> "upload info error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
