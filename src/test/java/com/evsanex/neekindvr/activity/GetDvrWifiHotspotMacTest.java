/*
 * Checks that GetDvrWifiHotspotMac lists the entries of MyApplication.DvrHotspot_Ip_Mac and saves
 * the MAC and IP of the tapped row through SharedPreUtils. The static fields are filled before the
 * activity is built, and the list holds two rows right after setup.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.NewIpMac;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetDvrWifiHotspotMacTest {

    private static NewIpMac row(String ip, String mac) {
        NewIpMac r = new NewIpMac();
        r.setIp(ip);
        r.setMac(mac);
        return r;
    }

    /** The hotspot clients are listed; the one tapped is stored as the recorder. */
    @Test
    public void picksRecorderFromClients() {
        // A plain created Activity is put in recorderActivityGlobal before the screen starts.
        MyApplication.recorderActivityGlobal = Robolectric.buildActivity(Activity.class).create().get();
        MyApplication.DvrHotspot_Ip_Mac = new ArrayList<NewIpMac>();
        MyApplication.DvrHotspot_Ip_Mac.add(row("192.168.43.20", "02:00:00:00:00:20"));
        MyApplication.DvrHotspot_Ip_Mac.add(row("192.168.43.138", "02:00:00:00:00:38"));
        GetDvrWifiHotspotMac activity = Robolectric.buildActivity(GetDvrWifiHotspotMac.class).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.LV_showDvrMac);
        // measure(0, 0) is UNSPECIFIED both ways; the layout then creates the row views that
        // getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.TV_Mac)).getText().toString()
                .contains("MAC:02:00:00:00:00:38"));
        // Position 1 selects the second row, the one at .138.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals("02:00:00:00:00:38", SharedPreUtils.getStringData(activity, "DvrWifiHotMac", ""));
        assertEquals("192.168.43.138", SharedPreUtils.getStringData(activity, "DvrWifiHotIP", ""));
    }
}
