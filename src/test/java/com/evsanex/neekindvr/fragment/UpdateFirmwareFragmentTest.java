/*
 * Robolectric tests of the firmware update and the version page. updateUntilRestart drives
 * UpdateFirmwareFragment from the tap on update, through the download of the parts into
 * EvsanexDVR/Firmwareupdate and the rejoining of the recorder's Wi-Fi, to the upload to the
 * recorder. It then moves the fragment's times counter by reflection to skip the restart wait. The
 * two end-to-end tests differ only in whether joining Wi-Fi fails after that point, and check
 * either the finished button or the failure dialog. The last test checks that the version page
 * shows the saved version and opens UpdateActivity.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.activity.RecordDetailSettingsActivity;
import com.evsanex.neekindvr.activity.UpdateActivity;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareFragmentTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Parts from the web server land in Firmwareupdate, go to Upload.cgi, and the end is shown. */
    @Test
    public void firmwareUpdateEndToEnd() throws Exception {
        RecordDetailSettingsActivity a = updateUntilRestart(true);
        final TextView button = (TextView) a.findViewById(R.id.tv_update_now);
        // Waiting on isEnabled waits for the end of the run, after which both the button and the
        // do-not-exit text report success.
        waitFor(() -> button.isEnabled(), 10000);
        assertEquals(a.getString(R.string.upgrade_is_complete), button.getText().toString());
        assertEquals(a.getString(R.string.upgrade_success), ((TextView) a.findViewById(R.id.tv_do_not_exit)).getText().toString());
        button.performClick();
        // Tapping the finished button leaves RESULT_FINISH as the activity's result code.
        assertEquals(UpdateFirmwareFragment.RESULT_FINISH, shadowOf(a).getResultCode());
    }

    /** When the recorder's Wi-Fi can't be joined after its restart, the update ends as failed. */
    @Test
    public void firmwareUpdateFailsWithoutRecorderWifi() throws Exception {
        RecordDetailSettingsActivity a = updateUntilRestart(false);
        UpdateFirmwareFragment f = (UpdateFirmwareFragment) a.getSupportFragmentManager().findFragmentByTag("firmware_version");
        // times is read and set by reflection. The test waits for it to pass 151, just beyond the
        // 149 that updateUntilRestart set, then sets it to 179 and waits for the failure dialog.
        Field times = UpdateFirmwareFragment.class.getDeclaredField("times");
        times.setAccessible(true);
        waitFor(() -> times.getInt(f) > 151, 10000);
        times.setInt(f, 179);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_failed_reason) != null, 10000);
        assertEquals(a.getString(R.string.check_equipment_connection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_failed_reason)).getText().toString());
        // After a failure, the update button must not read as complete.
        assertFalse(a.getString(R.string.upgrade_is_complete).equals(((TextView) a.findViewById(R.id.tv_update_now)).getText().toString()));
    }

    /** Runs the update through download and upload to the recorder's restart, whose wait is skipped. */
    private static RecordDetailSettingsActivity updateUntilRestart(boolean wifiJoins) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The update starts from device type X1 at version X1_20240101, both saved before the
        // screen opens.
        SharedPreUtils.saveStringData(c, "DEVICE_CURRENT_TYPE", "X1");
        SharedPreUtils.saveStringData(c, "DEVICE_CURRENT_VERSION", "X1_20240101");
        WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Evsanex8888");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] at = MyApplication.DvrWifiGateway_copy.split("\\.");
        // DhcpInfo holds an IPv4 address as an int with the first octet in the lowest byte, so
        // a.b.c.d becomes a | b << 8 | c << 16 | d << 24.
        dhcp.serverAddress = Integer.parseInt(at[0]) | Integer.parseInt(at[1]) << 8 | Integer.parseInt(at[2]) << 16 | Integer.parseInt(at[3]) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Intent open = new Intent(c, RecordDetailSettingsActivity.class).putExtra("type", "firmware_version");
        final RecordDetailSettingsActivity a = Robolectric.buildActivity(RecordDetailSettingsActivity.class, open).setup().get();
        final UpdateFirmwareFragment f = (UpdateFirmwareFragment) a.getSupportFragmentManager().findFragmentByTag("firmware_version");
        final TextView button = (TextView) a.findViewById(R.id.tv_update_now);
        // The tap on update starts the run; the dialog with btn_jx marks the end of the download.
        button.performClick();

        // downloaded: the dialog asks to join the recorder's Wi-Fi again
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_jx) != null, 15000);
        File dir = new File(Environment.getExternalStorageDirectory(), "EvsanexDVR/Firmwareupdate");
        // Five parts are expected, which the upload check below reads as fi.tar.001 to fi.tar.005.
        assertEquals(5, dir.list().length);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_jx).performClick();
        // After the dialog's button, Wi-Fi is turned back on with the same connection info. A
        // NETWORK_STATE_CHANGED broadcast then carries a connected Wi-Fi NetworkInfo to any
        // receiver listening for it.
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        c.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));

        // uploaded, last part first; then the recorder's restart is waited for
        waitFor(() -> new File(StandIns.recorder.firmware, "fi.tar.001").length() == new File(dir, "fi.tar.001").length(), 15000);
        for (int i = 1; i <= 5; i++) {
            assertArrayEquals(Files.readAllBytes(new File(dir, "fi.tar.00" + i).toPath()),
                    Files.readAllBytes(new File(StandIns.recorder.firmware, "fi.tar.00" + i).toPath()));
        }
        Field times = UpdateFirmwareFragment.class.getDeclaredField("times");
        times.setAccessible(true);
        // times above zero shows that the fragment has reached the restart wait, so what follows
        // acts on that phase.
        waitFor(() -> times.getInt(f) > 0, 5000);
        if (!wifiJoins) {
            // From here on, adding a network fails, so the recorder's Wi-Fi cannot be joined after
            // its restart.
            shadowOf(wifi).setAddNetworkFailure();
        }
        times.setInt(f, 149); // the recorder's restart takes 150 s; skip that wait
        return a;
    }

    /** The version page shows the recorder's firmware and opens the update screen. */
    @Test
    public void firmwareVersionPage() {
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), SharedPreUtils.MACVER, "X1_20240101");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FirmwareVersionFragment()).commitNow();
        // The version shown is the one saved under SharedPreUtils.MACVER.
        assertEquals("X1_20240101", ((TextView) host.findViewById(R.id.tv_curMacVer_content)).getText().toString());
        host.findViewById(R.id.rl_findnew).performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
