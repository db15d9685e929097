package com.evsanex.neekindvr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivityIJK;
import com.evsanex.neekindvr.activity.SdCardActivity;
import com.evsanex.neekindvr.activity.pictureView;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.standin.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SdAlbumTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The phone is on the recorder's Wi-Fi: gateway and DHCP server are the recorder. */
    @Before
    public void onRecorderWifi() {
        Context c = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        String[] o = MyApplication.DvrWifiGateway_copy.split("\\.");
        int ip = Integer.parseInt(o[0]) | Integer.parseInt(o[1]) << 8 | Integer.parseInt(o[2]) << 16 | Integer.parseInt(o[3]) << 24;
        dhcp.gateway = ip;
        dhcp.serverAddress = ip;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertTrue("timed out", done.call());
    }

    private SdCardActivity open() {
        return Robolectric.buildActivity(SdCardActivity.class).setup().get();
    }

    private static GridView grid(SdCardActivity a, int id) {
        return (GridView) a.findViewById(id);
    }

    private static int count(GridView g) {
        ListAdapter ad = g == null ? null : g.getAdapter();
        return ad == null ? 0 : ad.getCount();
    }

    /** J73 + J74: four tabs; the video tab lists all 18 clips of Normal (two pages). */
    @Test
    public void albumListsRecorderVideos() throws Exception {
        final SdCardActivity a = open();
        for (int id : new int[]{R.id.photo_top_rbtn_video, R.id.photo_top_rbtn_picture, R.id.photo_top_rbtn_capture, R.id.photo_top_rbtn_clips}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        waitFor(() -> SDPhotoFragment.videoList.size() == 18);
        assertEquals("/SD/Normal/NK_D20261203100500.MP4", SDPhotoFragment.videoList.get(0).mName);
        a.findViewById(R.id.photo_top_rbtn_picture).performClick();
        waitFor(() -> SDPhotoFragment.picList.size() == 3);
        assertEquals(FileNode.Format.jpeg, SDPhotoFragment.picList.get(0).mFormat);
    }
}
