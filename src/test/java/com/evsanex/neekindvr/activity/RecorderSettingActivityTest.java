/*
 * Tests the recorder settings page and its detail screens against StandIns.recorder, whose props
 * map holds the recorder's settings under keys prefixed "Camera.Menu.". Tests open the page with
 * openSettings, follow a row to RecordDetailSettingsActivity with openDetail, and act there. They
 * then check the recorder's props through value and the row text on the page. The detail screen is
 * started for a result, so pick hands that result back to the page by hand. Recorder state and
 * MyApplication.DEVICE_TYPE are reset before and after every test; tests that swap the card files,
 * the gateway or a request URL restore them in finally blocks.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.pause;
import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.http.WiFiRequestURL;
import com.evsanex.standin.StandIns;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecorderSettingActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    @After
    public void recorderDefaults() {
        CameraCommand.sendRequest(CameraCommand.commandFactoryResetUrl());
        MyApplication.DEVICE_TYPE = "X1";
    }

    /**
     * Prefixes the key, so value("LDWS") reads "Camera.Menu.LDWS"; it yields null when the
     * recorder has no such prop.
     */
    static String value(String key) {
        return StandIns.recorder.props.get("Camera.Menu." + key);
    }

    /** The switch's state (the stand-in view keeps it in a field). */
    static boolean isOn(ToggleButton t) throws Exception {
        // The field is read by reflection. If it is renamed, getDeclaredField throws
        // NoSuchFieldException and every test using isOn fails.
        Field on = ToggleButton.class.getDeclaredField("toggleOn");
        on.setAccessible(true);
        return on.getBoolean(t);
    }

    /** Opens the settings page and waits for the recorder's values. */
    static RecorderSettingActivity openSettings() throws Exception {
        final RecorderSettingActivity a = Robolectric.buildActivity(RecorderSettingActivity.class).setup().get();
        // An empty firmware-version row means the recorder's values have not arrived yet, so
        // callers can assert on the other rows once this wait ends.
        waitFor(() -> !text(a, R.id.recorder_firmware_version_content).isEmpty());
        return a;
    }

    /** Follows the row's click to the detail screen it starts. */
    static RecordDetailSettingsActivity openDetail(RecorderSettingActivity a, int row) {
        a.findViewById(row).performClick();
        // The row starts its detail screen for a result. Its intent is captured and built into a
        // real activity, and pick later returns that activity's result to this page.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RecordDetailSettingsActivity.class, next).setup().get();
    }

    /** The page shows the recorder's values; a switch, video quality and the clock reach it. */
    @Test
    public void settingsPageReadsAndSwitches() throws Exception {
        // With this stored web version, the test expects the update marker to be visible and the
        // firmware row enabled next to the recorder's version "X1_20240101".
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "DEVICE_WEB_VERSION", "X1_20240320");
        final RecorderSettingActivity a = openSettings();
        assertEquals(MyApplication.Format_1080_30fps, text(a, R.id.recorder_video_resolution_content));
        assertEquals("Middle", text(a, R.id.recorder_collosion_sensitivity_content));
        assertEquals("3 minutes", text(a, R.id.recorder_loop_video_content));
        assertEquals("10 seconds", text(a, R.id.recorder_poweroff_content));
        assertEquals("X1_20240101", text(a, R.id.recorder_firmware_version_content));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_updata_new).getVisibility());
        assertTrue(a.findViewById(R.id.recorder_firmware_version_re).isEnabled());

        final ToggleButton ldws = (ToggleButton) a.findViewById(R.id.TB_recorder_LDWS_btn);
        assertTrue(isOn(ldws));
        ldws.performClick();
        waitFor(() -> "0".equals(value("LDWS")));
        // After the switch is flipped, MTD is changed behind the page's back. Seeing "High" in the
        // MTD row proves the page read the recorder again after the switch; only then is the
        // switch's own state checked.
        StandIns.recorder.props.put("Camera.Menu.MTD", "HIGH"); // marks the read-back
        // Advancing the main looper's clock by 1100 ms runs any delayed work posted within that
        // time, such as a scheduled re-read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        waitFor(() -> "High".equals(text(a, R.id.recorder_mtd_content)));
        assertFalse(isOn(ldws));

        a.findViewById(R.id.RL_videoquality).performClick();
        // Item 1 of the quality dialog is expected to set the recorder's VideoQuality to "FINE".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "FINE".equals(value("VideoQuality")));
        a.findViewById(R.id.RL_Sync_time).performClick();
        // The pattern gives the current four-digit year followed by a literal '$'. The time synced
        // to the recorder must start with that text.
        final String year = new java.text.SimpleDateFormat("yyyy$", java.util.Locale.US).format(new java.util.Date());
        // The null check comes first, because TimeSettings may be absent until the sync reaches
        // the recorder.
        waitFor(() -> value("TimeSettings") != null && value("TimeSettings").startsWith(year));
    }

    /** A value picked in two detail lists reaches the recorder and its row. */
    @Test
    public void detailListsSetRecorderAndRow() throws Exception {
        RecorderSettingActivity a = openSettings();
        pick(a, R.id.recorder_loop_video_re, "5 minutes");
        waitFor(() -> "5MIN".equals(value("VideoClipTime")));
        assertEquals("5 minutes", text(a, R.id.recorder_loop_video_content));
        pick(a, R.id.recorder_picture_resolution_re, MyApplication.cameraFormat_8M);
        // No wait is needed here, because pick has already waited for the detail screen to finish
        // and delivered its result to the page.
        assertEquals("8MP", value("ImageRes"));
        assertEquals(MyApplication.cameraFormat_8M, text(a, R.id.recorder_picture_resolution_content));
    }

    /** The recorder's Wi-Fi name and password are shown and replaced. */
    @Test
    public void recorderWifiSettings() throws Exception {
        // The detail screen loads the recorder's current Wi-Fi name and password; the wait covers
        // their arrival before the fields are edited.
        final RecordDetailSettingsActivity d = openDetail(openSettings(), R.id.recorder_wifi_setting_re);
        final EditText name = (EditText) d.findViewById(R.id.et_recorder_wifi_name);
        EditText password = (EditText) d.findViewById(R.id.et_recorder_wifi_password);
        waitFor(() -> "Evsanex8888".equals(name.getText().toString()));
        assertEquals("1234567890", password.getText().toString());
        name.setText("My car");
        password.setText("secret-42");
        d.findViewById(R.id.btn_recorder_wifi_save).performClick();
        waitFor(d::isFinishing);
        assertEquals("My car", value("WiFiSSID"));
        assertEquals("secret-42", value("WiFiPassword"));
    }

    /** The card's size is shown; formatting empties it and says so. */
    @Test
    public void sdInformationAndFormat() throws Exception {
        // Under the default type "X1" the card shows "32GB" in total and "31.2GB" free with the 3
        // MB clip in place.
        format("32GB", "31.2GB");
    }

    /** Other recorder types show the size in binary GB and format in two steps (preformat, format). */
    @Test
    public void sdFormatInTwoSteps() throws Exception {
        // DEVICE_TYPE is reset to "X1" by recorderDefaults after this test.
        MyApplication.DEVICE_TYPE = "GKMINI";
        format("31.3GB", "31.2GB");
    }

    /** Opens the SD page with a 3 MB clip on the card, formats it and puts the card back. */
    private static void format(String total, String free) throws Exception {
        // Takes a snapshot of every file one folder below the card root. Formatting deletes them,
        // and the finally block writes them back so later tests see the same card.
        Map<File, byte[]> before = new HashMap<File, byte[]>();
        for (File dir : StandIns.recorder.card.listFiles()) {
            for (File f : dir.listFiles()) {
                before.put(f, Files.readAllBytes(f.toPath()));
            }
        }
        File clip = new File(StandIns.recorder.card, "Normal/FILE0001.MP4");
        // 3 << 20 is 3,145,728 zero bytes (3 MB), written as Normal/FILE0001.MP4. This lowers the
        // free space the page shows and gives the format a file to remove.
        Files.write(clip.toPath(), new byte[3 << 20]);
        try {
            final RecordDetailSettingsActivity d = openDetail(openSettings(), R.id.recorder_sd_infomation_re);
            waitFor(() -> !text(d, R.id.sd_residue_values).isEmpty());
            assertEquals(total, text(d, R.id.sd_total_values));
            assertEquals(free, text(d, R.id.sd_residue_values));
            d.findViewById(R.id.sd_formatting).performClick();
            // Confirms the format dialog; the screen finishing is the test's signal that the
            // format is done.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(d::isFinishing);
            assertFalse(clip.exists());
            assertEquals(d.getString(R.string.label_command_succeeded), ShadowToast.getTextOfLatestToast());
        } finally {
            // The clip is deleted and the snapshots are rewritten even when an assertion fails, so
            // a failure does not leave a changed card for other tests.
            clip.delete();
            for (Map.Entry<File, byte[]> e : before.entrySet()) {
                Files.write(e.getKey().toPath(), e.getValue());
            }
        }
    }

    /** Factory reset brings the recorder's default settings back; its firmware stays. */
    @Test
    public void factoryReset() throws Exception {
        // MTD and the firmware version are set away from their defaults. Afterwards MTD should be
        // back to "OFF" while the firmware version survives the reset.
        StandIns.recorder.props.put("Camera.Menu.MTD", "HIGH");
        StandIns.recorder.props.put("Camera.Menu.FWversion", "X1_20250505");
        try {
            RecordDetailSettingsActivity d = openDetail(openSettings(), R.id.recorder_factory_reset_re);
            d.findViewById(R.id.TV_factory_reset).performClick();
            waitFor(() -> "OFF".equals(value("MTD")));
            // A freshly opened settings page reads the recorder again, so the row shows the
            // firmware version the recorder kept.
            assertEquals("X1_20250505", text(openSettings(), R.id.recorder_firmware_version_content));
        } finally {
            // Restores the version the other tests expect, since factory reset leaves the firmware
            // version as it is.
            StandIns.recorder.props.put("Camera.Menu.FWversion", "X1_20240101");
        }
    }

    /** The product number page. */
    @Test
    public void productNumber() throws Exception {
        RecordDetailSettingsActivity d = openDetail(openSettings(), R.id.recorder_product_number_re);
        assertEquals("NK-X1", text(d, R.id.tv_product_number_value));
    }

    /** With no answer from the recorder a list keeps its choice and a format tells of failure. */
    @Test
    public void silentRecorderFails() throws Exception {
        RecorderSettingActivity a = openSettings();
        // Both detail screens are opened while the recorder still answers, so they load normally
        // before the gateway is redirected.
        RecordDetailSettingsActivity list = openDetail(a, R.id.recorder_mtd_re);
        RecordDetailSettingsActivity sd = openDetail(a, R.id.recorder_sd_infomation_re);
        String recorder = MyApplication.DvrWifiGateway;
        // Points the recorder address at a local port where the test expects no answer.
        MyApplication.DvrWifiGateway = "127.0.0.1:9";
        try {
            ListView options = (ListView) list.findViewById(R.id.lv_recorder_option);
            // Picking position 3 fails, so the list stays on position 0. That is the reset value
            // "OFF", which the recorder still holds at the end.
            options.performItemClick(options.getChildAt(3), 3, 3);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(list.isFinishing());
            assertEquals(0, options.getCheckedItemPosition());
            sd.findViewById(R.id.sd_formatting).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Two toasts are expected: one from the failed list pick and one from the failed
            // format.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            // The gateway is restored before the final assertions, so a failing assertion cannot
            // leave it redirected.
            MyApplication.DvrWifiGateway = recorder;
        }
        assertEquals(sd.getString(R.string.label_command_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", value("MTD"));
    }

    /** With no answer to the sound query it is asked again while the page is open, and not after. */
    @Test
    public void soundQueryStopsWithThePage() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Every request to /silent is counted and then fails with an IOException, so the sound
        // query never gets an answer.
        StandIns.web.on("/silent", request -> {
            asked.incrementAndGet();
            throw new IOException("no answer");
        });
        String sound = WiFiRequestURL.EVENTSOUND;
        WiFiRequestURL.EVENTSOUND = StandIns.web.baseUrl() + "silent";
        // GKMINI is the device type under which the page sends this sound query; recorderDefaults
        // restores the type afterwards.
        MyApplication.DEVICE_TYPE = "GKMINI";
        try {
            RecorderSettingActivity a = openSettings();
            // At least two requests shows the query is being repeated while the page is open.
            waitFor(() -> asked.get() >= 2);
            a.finish();
            // The first pause lets any request already under way settle. The count taken then must
            // not grow over the next 2500 ms once the page has finished.
            pause(1500);
            int after = asked.get();
            pause(2500);
            assertEquals(after, asked.get());
        } finally {
            WiFiRequestURL.EVENTSOUND = sound;
        }
    }

    /**
     * Finds the label's position by scanning the options from 0 and clicks it. It then returns the
     * detail screen's result to the page, as the real system would.
     */
    private static void pick(RecorderSettingActivity a, int row, String label) throws Exception {
        final RecordDetailSettingsActivity d = openDetail(a, row);
        ListView list = (ListView) d.findViewById(R.id.lv_recorder_option);
        int at = 0;
        while (!label.equals(list.getItemAtPosition(at))) {
            at++;
        }
        list.performItemClick(list.getChildAt(at), at, at);
        waitFor(d::isFinishing);
        // Robolectric does not route results between activities, so the detail's result code and
        // intent are handed to the page through receiveResult.
        shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // The 100 ms idle lets the page apply the result to its row before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
