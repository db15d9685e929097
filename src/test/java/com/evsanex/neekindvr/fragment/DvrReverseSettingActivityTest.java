/*
 * Walks the reverse-link settings, where the phone's hotspot is passed to the recorder and the
 * phone then opens it. The phone starts on Wi-Fi at the recorder's gateway, with a hotspot name
 * and password saved. The page is opened from the settings row of a hosted fragment, then each row
 * is clicked in order. The recorder's state is read from the properties it stores, polled with
 * waitFor because the requests run in the background.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.host;
import static com.evsanex.neekindvr.TestHelper.ip;
import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.GetDvrWifiHotspotMac;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DvrReverseSettingActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** From the settings row, the hotspot goes to the recorder, which joins it; the phone opens it. */
    @Test
    public void recorderJoinsPhoneHotspot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // A gateway equal to the recorder's makes the phone count as connected to the recorder.
        dhcp.gateway = ip(MyApplication.DvrWifiGateway_copy);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The hotspot name and password the page sends, and later uses to open the hotspot.
        SharedPreUtils.saveStringData(app, "DvrWifiHotspotName", "PhoneAP");
        SharedPreUtils.saveStringData(app, "DvrWifiHotspotPW", "12345678");

        // The settings fragment is hosted in an activity, and the intent its row starts opens the
        // reverse-link page.
        FragmentActivity mine = host(new mineSettingFragment());
        mine.findViewById(R.id.RL_mine_SetDvrReverseLink).performClick();
        Intent open = nextStarted(mine);
        DvrReverseSettingActivity page = Robolectric.buildActivity(DvrReverseSettingActivity.class, open).setup().get();

        // Sending the hotspot sets the recorder's SSID and password. The password is awaited, then
        // the SSID is read.
        page.findViewById(R.id.RL_mine_SetWifiHotspotToDvr).performClick();
        waitFor(() -> "12345678".equals(StandIns.recorder.props.get("Net.Hotspot.Password")));
        assertEquals("PhoneAP", StandIns.recorder.props.get("Net.Hotspot.SSID"));
        // Resetting the recorder makes it join the hotspot named "PhoneAP".
        page.findViewById(R.id.RL_mine_ResetDvr).performClick();
        waitFor(() -> "PhoneAP".equals(StandIns.recorder.props.get("Net.Hotspot.Joined")));

        // With Wi-Fi still on and the hotspot not open, asking for the recorder's address only
        // shows a toast telling the user to open the hotspot.
        page.findViewById(R.id.RL_mine_GetDvrWifiHotspot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.label_remindToOpenWifiHotspot), ShadowToast.getTextOfLatestToast());

        // Opening the hotspot turns Wi-Fi off and sets the access point to the saved name and
        // password.
        page.findViewById(R.id.RL_mine_OpenWifiHotspot).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals("PhoneAP", wifi.getWifiApConfiguration().SSID);
        assertEquals("12345678", wifi.getWifiApConfiguration().preSharedKey);

        // With Wi-Fi off the hotspot's clients come from the ARP table, whose rows this host decides.
        page.findViewById(R.id.RL_mine_GetDvrWifiHotspot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        // With no client found, a toast asks the user to check the recorder's connection.
        // Otherwise GetDvrWifiHotspotMac is started.
        if (MyApplication.DvrHotspot_Ip_Mac.isEmpty()) {
            assertEquals(app.getString(R.string.label_remindToMakeSureDVRcontectWifiHotspot), ShadowToast.getTextOfLatestToast());
        } else {
            assertEquals(GetDvrWifiHotspotMac.class.getName(), next.getComponent().getClassName());
        }
    }
}
