package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.Community6.text;
import static com.evsanex.neekindvr.Community6.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.content.Intent;
import android.net.DhcpInfo;
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The main screen's Mine and Discovery tabs, logged in, against the web-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A new account, stored the way a successful login stores it. */
    static Community.Account loggedIn(String name, String nickname) {
        Community.Account a = Community.addUser(name, "secret1", nickname);
        Context c = RuntimeEnvironment.getApplication();
        SharedPreUtils.saveStringData(c, "LoginSuccess", "1");
        SharedPreUtils.saveStringData(c, "cookie", a.cookie);
        SharedPreUtils.saveStringData(c, "uid", a.uid);
        SharedPreUtils.saveStringData(c, "msg", "Login success");
        SharedPreUtils.saveIntData(c, "errCode", 1001);
        return a;
    }

    /** MainActivity as the intro starts it. */
    static MainActivity main() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks a bottom tab and lets its fragment come up. */
    static void tab(MainActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J15: the Mine tab shows the account's name, signature and counters. */
    @Test
    public void mineTab() {
        Community.Account me = loggedIn("13800000015", "Miner");
        me.signature = "On the road";
        me.kcoin = 12;
        MainActivity a = main();
        tab(a, R.id.main_tab_setting);
        View root = a.findViewById(android.R.id.content);
        waitFor(() -> "Miner".equals(text(root, R.id.item_head_user_name)));
        assertEquals("On the road", text(root, R.id.item_head_user_sgin));
        assertEquals("12", text(root, R.id.mine_integral_num));
    }

    /** Opens a Mine-tab row's page in SettingActivity the way the row starts it. */
    static SettingActivity minePage(MainActivity a, int row, String type) {
        tab(a, R.id.main_tab_setting);
        a.findViewById(row).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(type, page.getStringExtra("type"));
        return Robolectric.buildActivity(SettingActivity.class, page).setup().get();
    }

    /** Answers the picker, then the crop (a picture written where the crop puts it), as the system apps do. */
    static void pickAndCrop(Activity a, View opener) throws Exception {
        opener.performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writeJpeg(photo, 400, 400);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "EvsanexDVR/upload/" + out.getLastPathSegment()),
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    static void writeJpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** J16: the person row opens the personal page with the account's fields. */
    @Test
    public void personalInfo() {
        Community.Account me = loggedIn("13800000016", "Person");
        me.email = "person@mail.example";
        SettingActivity page = minePage(main(), R.id.mine_relative_person, "person");
        View root = page.findViewById(android.R.id.content);
        waitFor(() -> "Person".equals(text(root, R.id.personal_nickname_content)));
        assertEquals("person@mail.example", text(root, R.id.personal_email_content));
    }

    /** J17: an album picture, cropped, becomes the account's avatar. */
    @Test
    public void changeAvatar() throws Exception {
        Community.Account me = loggedIn("13800000017", "Face");
        SettingActivity page = minePage(main(), R.id.mine_relative_person, "person");
        waitFor(() -> "Face".equals(text(page.findViewById(android.R.id.content), R.id.personal_nickname_content)));
        pickAndCrop(page, page.findViewById(R.id.personal_avtname_re));
        waitFor(() -> me.avatar.startsWith("upload/" + me.uid + "_avatar"));
        waitFor(() -> page.getString(R.string.label_uploadsuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J18: the cover button on the Mine tab uploads a cropped picture as the cover. */
    @Test
    public void changeCover() throws Exception {
        Community.Account me = loggedIn("13800000018", "Cover");
        MainActivity a = main();
        tab(a, R.id.main_tab_setting);
        waitFor(() -> "Cover".equals(text(a.findViewById(android.R.id.content), R.id.item_head_user_name)));
        pickAndCrop(a, a.findViewById(R.id.tv_backcover));
        waitFor(() -> me.cover.startsWith("upload/" + me.uid + "_cover"));
    }
}
