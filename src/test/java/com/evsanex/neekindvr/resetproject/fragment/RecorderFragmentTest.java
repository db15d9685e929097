/*
 * Robolectric tests of RecorderFragment against the recorder that StandIns provides. open hosts
 * the fragment in a bare FragmentActivity, and wifiAt and joined make it look as if Wi-Fi joined a
 * network with a given gateway. connected combines these and waits until live view plays and the
 * recorder status is read. Tests then tap buttons and poll private fields (the command lock, the
 * player URL), drawable ids and the recorder's props, which live on StandIns.recorder and carry
 * over between tests. close tears the activity down after each test.
 */
package com.evsanex.neekindvr.resetproject.fragment;

import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.TestHelper;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.standin.StandIns;
import com.vlcplayer.VlcVideoView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {

    /**
     * Kept so close can take the activity down after each test.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @After
    public void close() {
        if (controller != null) {
            // Pausing, stopping and destroying ends the fragment's lifecycle before the next test
            // runs.
            controller.pause().stop().destroy();
        }
    }

    /** Wi-Fi on, joined to a network whose gateway and DHCP server is the address given. */
    private static void wifiAt(String gateway) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on through WifiManager before TestHelper sets up the joined network.
        wifi.setWifiEnabled(true);
        TestHelper.wifiAt(gateway);
    }

    private View open() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        // commitNow adds the fragment synchronously, so its views are in the content view when
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecorderFragment()).commitNow();
        return host.findViewById(android.R.id.content);
    }

    /** The broadcast the system sends when Wi-Fi has joined a network. */
    private void joined() {
        // Wi-Fi type, connected and available, carried in EXTRA_NETWORK_INFO of the broadcast.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        host.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /** The tab opened on the recorder's Wi-Fi, joined and playing, with the recorder's status read. */
    private View connected() throws Exception {
        wifiAt(MyApplication.DvrWifiGateway_copy);
        final View root = open();
        joined();
        // Both a player URL and a non-empty mRecordStatus are needed. mRecordStatus is static, so
        // its value is shared with later tests.
        waitFor(() -> playing(root) != null && !RecorderFragment.mRecordStatus.isEmpty(), 15000);
        return root;
    }

    private static int icon(View root, int id) {
        // Compares a drawable by the resource it was created from, so tests can check which mipmap
        // a button shows.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the tab takes a new command (its one-command lock is free). */
    private static boolean ready() throws Exception {
        // commandOrderGlobal is private and static; a value of 0 means no command is waiting for
        // its answer.
        Field lock = RecorderFragment.class.getDeclaredField("commandOrderGlobal");
        lock.setAccessible(true);
        return lock.getInt(null) == 0;
    }

    private static int photos() {
        // Counts the entries in the card's Photo folder. list() returns null if that folder is
        // missing, and the test then fails with a NullPointerException.
        return new File(StandIns.recorder.card, "Photo").list().length;
    }

    /** Sends one command to the recorder stand-in, as another client would. */
    private static void recorder(String query) throws Exception {
        // The host comes from the dvr.recorder system property. Opening and closing the stream
        // sends the request without reading the reply.
        InputStream in = new URL("http://" + System.getProperty("dvr.recorder") + "/cgi-bin/Config.cgi?" + query).openStream();
        in.close();
    }

    private static String playing(View root) throws Exception {
        // VlcVideoView's private url field is read by reflection; it stays null until the fragment
        // starts playing.
        Field url = VlcVideoView.class.getDeclaredField("url");
        url.setAccessible(true);
        return (String) url.get(root.findViewById(R.id.recorder_player_surface));
    }

    /** Wi-Fi at the recorder's gateway -> DevType -> menu -> live view on the recorder's stream. */
    @Test
    public void connectsAndPlaysLiveView() throws Exception {
        // Even with DevType Unknown, DEVICE_TYPE is expected to end up as X1.
        StandIns.recorder.props.put("Camera.DevType", "Unknown");
        StandIns.recorder.props.put("Camera.Menu.UIMode", "VIDEO");
        wifiAt(MyApplication.DvrWifiGateway_copy);
        final View root = open();
        // Being on the recorder's gateway shows conn_layout even before the joined broadcast.
        assertEquals(View.VISIBLE, root.findViewById(R.id.conn_layout).getVisibility());
        joined();
        waitFor(() -> playing(root) != null, 15000);
        // The live stream URL is rtsp on the same host, with path /liveRTSP/av4.
        assertEquals("rtsp://" + System.getProperty("dvr.recorder") + "/liveRTSP/av4", playing(root));
        assertEquals("X1", MyApplication.DEVICE_TYPE);
        // The progress bar container hides once loading is over.
        waitFor(() -> root.findViewById(R.id.procressbar_container).getVisibility() == View.GONE, 15000);
    }

    /** Without a recorder the disconnected layout shows and nothing plays. */
    @Test
    public void noRecorderShowsDisconnected() throws Exception {
        // A gateway with no recorder behind it.
        wifiAt("10.1.2.1");
        View root = open();
        joined();
        // Gives the fragment two seconds of main-looper time; the disconnected layout then
        // replaces the connected one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, root.findViewById(R.id.disconn_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.conn_layout).getVisibility());
        assertEquals(null, playing(root));
    }

    /** Stop, switch to photo, take a photo, switch back and record; each answer changes the buttons. */
    @Test
    public void recordStopSnapshotAndModeSwitch() throws Exception {
        StandIns.recorder.props.put("Camera.Menu.UIMode", "VIDEO");
        // Starts the recorder recording before connecting, so the start button first shows the
        // stop icon.
        recorder("action=set&property=Video&value=record");
        final View root = connected();
        waitFor(() -> icon(root, R.id.recorder_btn_start) == R.mipmap.jiluyi_but_luxiang_stop, 15000);

        root.findViewById(R.id.recorder_btn_start).performClick();
        // The lock must be free as well as the icon changed, so the next tap is not dropped as a
        // second command.
        waitFor(() -> ready() && icon(root, R.id.recorder_btn_start) == R.mipmap.jiluyi_but_luxiang, 15000);
        assertEquals("Standby", StandIns.recorder.props.get("Camera.Preview.MJPEG.status.record"));

        root.findViewById(R.id.cl_recorder_btn_video).performClick();
        // Switching mode sets UIMode to CAMERA and the label to Photo, a middle dot and the 12M
        // format.
        waitFor(() -> ready() && text(root, R.id.recorder_mode).startsWith("Photo"), 15000);
        assertEquals("CAMERA", StandIns.recorder.props.get("Camera.Menu.UIMode"));
        assertEquals("Photo\u00B7" + MyApplication.cameraFormat_12M, text(root, R.id.recorder_mode));

        final int before = photos();
        root.findViewById(R.id.recorder_btn_start).performClick();
        // Straight after the tap, before any answer, the button shows the not-clickable photo
        // icon.
        assertEquals(R.mipmap.jiluyi_but_paizhao_bukedian, icon(root, R.id.recorder_btn_start));
        // Done when the lock is free, one more file is on the card and the normal photo icon is
        // back.
        waitFor(() -> ready() && photos() == before + 1 && icon(root, R.id.recorder_btn_start) == R.mipmap.jiluyi_but_paizhao, 15000);

        root.findViewById(R.id.cl_recorder_btn_video).performClick();
        waitFor(() -> ready() && text(root, R.id.recorder_mode).startsWith("Video"), 15000);
        root.findViewById(R.id.recorder_btn_start).performClick();
        waitFor(() -> icon(root, R.id.recorder_btn_start) == R.mipmap.jiluyi_but_luxiang_stop, 15000);
        assertEquals("Recording", StandIns.recorder.props.get("Camera.Preview.MJPEG.status.record"));
    }

    /** Mode and resolution label, firmware, record timer, camera clock and air level of an X1. */
    @Test
    public void statusMenuTimerClockAndAir() throws Exception {
        StandIns.recorder.props.put("Camera.Menu.UIMode", "VIDEO");
        // 1440P30 is expected to show as Format_1440_30fps, and AirLevel 2 as the air III label.
        StandIns.recorder.props.put("Camera.Menu.VideoRes", "1440P30");
        StandIns.recorder.props.put("Camera.AirLevel", "2");
        recorder("action=set&property=Video&value=record");
        final View root = connected();
        waitFor(() -> text(root, R.id.recorder_mode).contains("\u00B7"), 15000);
        assertEquals("Video\u00B7" + MyApplication.Format_1440_30fps, text(root, R.id.recorder_mode));
        // Connecting stores the model under DEVICE_CURRENT_TYPE and the recorder's FWversion under
        // DEVICE_CURRENT_VERSION.
        assertEquals("X1", SharedPreUtils.getStringData(host, "DEVICE_CURRENT_TYPE", ""));
        assertEquals(StandIns.recorder.props.get("Camera.Menu.FWversion"), SharedPreUtils.getStringData(host, "DEVICE_CURRENT_VERSION", ""));

        // The timer reads mm:ss; a value from 00:01 to 00:09 shows it has started counting.
        waitFor(() -> text(root, R.id.recorder_time).matches("00:0[1-9]"), 15000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_recorder_time).getVisibility());
        // Locale.US keeps the digits ASCII so the date matches the label.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The camera clock label begins with a fixed word followed by today's date.
        waitFor(() -> text(root, R.id.TimeStampLabelRecorder).startsWith("Evsanex " + today), 15000);
        waitFor(() -> text(root, R.id.TV_AirLevel_state).equals(host.getString(R.string.label_recorder_air_III)), 15000);

        // back from another screen (stopped, then started again) the timer goes on
        controller.pause().stop();
        for (int i = 0; i < 30; i++) { // the answers already asked for come in
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The timer's value while stopped; after start and resume it must move past this.
        final String stopped = text(root, R.id.recorder_time);
        controller.start().resume();
        waitFor(() -> !text(root, R.id.recorder_time).equals(stopped), 15000);
    }

    /** Without a recorder the banner turns with its captions under the tab's title. */
    @Test
    public void disconnectedBannerCaptions() throws Exception {
        wifiAt("10.1.2.1");
        View root = open();
        // Runs queued main-thread work so the banner and its first caption are set.
        shadowOf(Looper.getMainLooper()).idle();
        String[] captions = host.getResources().getStringArray(R.array.recorder_img_text);
        assertEquals(host.getString(R.string.label_recorder), text(root, R.id.titlebar_name_for_wifi));
        assertEquals(captions[0], text(root, R.id.banner_text));
        // The banner's ViewPager is its first child.
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
        // Page 2 shows caption 1 and page 1 shows caption 0, so page n shows caption n - 1.
        pager.setCurrentItem(2);
        assertEquals(captions[1], text(root, R.id.banner_text));
        pager.setCurrentItem(1);
        assertEquals(captions[0], text(root, R.id.banner_text));
    }

    /** The full-screen button turns the screen to landscape with the video alone; back returns. */
    @Test
    public void landscapeFullScreenAndBack() throws Exception {
        wifiAt(MyApplication.DvrWifiGateway_copy);
        View root = open();
        root.findViewById(R.id.IV_fullScreenBtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        // Requesting an orientation changes no configuration here, so the test switches the
        // qualifiers and delivers the change by hand.
        RuntimeEnvironment.setQualifiers("+land");
        host.onConfigurationChanged(host.getResources().getConfiguration());
        assertEquals(View.GONE, root.findViewById(R.id.recorder_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cl_vertical_bottom).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.IV_recorder_videoFullscreenRightBtn).getVisibility());
        // In landscape the title and the bottom bar hide, the right-side button shows and the
        // video frame fills the height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.findViewById(R.id.recorder_surface_frame).getLayoutParams().height);

        root.findViewById(R.id.IV_recorder_videoFullScreenBack).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        host.onConfigurationChanged(host.getResources().getConfiguration());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recorder_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.IV_recorder_videoFullscreenRightBtn).getVisibility());
        int width = ScreenUtil.getWidth(host);
        // Back in portrait the frame is 9/16 of the screen width, truncated: a width of 1080 gives
        // 607.
        assertEquals((int) (9.0f / 16.0f * width), root.findViewById(R.id.recorder_surface_frame).getLayoutParams().height);
    }

    /** The Wi-Fi button opens the system's Wi-Fi settings. */
    @Test
    public void opensWifiSettings() {
        wifiAt("10.1.2.1");
        View root = open();
        root.findViewById(R.id.IV_checkingWifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }

    /** Other models (not X1) get their own labels and no camera clock, timer or air level. */
    @Test
    public void otherModelHidesX1Extras() throws Exception {
        // GKMINI with CAMERA and 4MP is expected to show the cameraFormatmini_4M label.
        StandIns.recorder.props.put("Camera.DevType", "GKMINI");
        StandIns.recorder.props.put("Camera.Menu.UIMode", "CAMERA");
        StandIns.recorder.props.put("Camera.Menu.ImageRes", "4MP");
        try {
            final View root = connected();
            waitFor(() -> text(root, R.id.recorder_mode).contains("\u00B7"), 15000);
            assertEquals("GKMINI", MyApplication.DEVICE_TYPE);
            assertEquals("Photo\u00B7" + MyApplication.cameraFormatmini_4M, text(root, R.id.recorder_mode));
            assertEquals(View.GONE, root.findViewById(R.id.TimeStampLabelRecorder).getVisibility());
            assertEquals(View.GONE, root.findViewById(R.id.TV_AirLevel_state).getVisibility());
            assertEquals(View.GONE, root.findViewById(R.id.cl_recorder_time).getVisibility());
        } finally {
            // The props carry over between tests, so DevType is put back to Unknown even when an
            // assertion fails.
            StandIns.recorder.props.put("Camera.DevType", "Unknown");
        }
    }

    /** A second tap while a command waits for its answer sends nothing. */
    @Test
    public void oneCommandAtATime() throws Exception {
        StandIns.recorder.props.put("Camera.Menu.UIMode", "VIDEO");
        recorder("action=set&property=Video&value=record");
        final View root = connected();
        waitFor(() -> icon(root, R.id.recorder_btn_start) == R.mipmap.jiluyi_but_luxiang_stop, 15000);
        // Only the lines added to Log.lines after this size are counted.
        int before = com.evsanex.standin.Log.lines.size();
        root.findViewById(R.id.recorder_btn_start).performClick();
        // The second tap comes while the first command is still waiting for its answer.
        root.findViewById(R.id.recorder_btn_start).performClick();
        waitFor(() -> ready() && icon(root, R.id.recorder_btn_start) == R.mipmap.jiluyi_but_luxiang, 15000);
        int sent = 0;
        // The lines are read while holding the Log class lock.
        synchronized (com.evsanex.standin.Log.class) {
            for (String line : com.evsanex.standin.Log.lines.subList(before, com.evsanex.standin.Log.lines.size())) {
                if (line.contains("property=Video&")) sent++;
            }
        }
        // Exactly one Video command went out, and the recorder ended in Standby, as after a single
        // stop.
        assertEquals(1, sent);
        assertEquals("Standby", StandIns.recorder.props.get("Camera.Preview.MJPEG.status.record"));
    }
}
