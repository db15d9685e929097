/*
 * Tests the app's start and its main screen. Here start() drives the intro through to
 * MainActivity, and shown reads which fragment sits in the content container. The tests cover the
 * four tabs and their page index in MyApplication.workingPageNumNow, the result code that brings
 * back the Recorder tab, and Back behaviour. They also cover landscape handling, the process
 * ending on a locale change, and the start-time firmware check. Other tests check the recorder
 * Wi-Fi warning, using wifiAt to set the network the app sees.
 */
package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.TestHelper.nextStarted;
import static com.evsanex.neekindvr.TestHelper.start;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static com.evsanex.neekindvr.TestHelper.wifiAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.fragment.DiscoveryFragment;
import com.evsanex.neekindvr.fragment.MineFragment;
import com.evsanex.neekindvr.fragment.PhotoFragment;
import com.evsanex.neekindvr.resetproject.fragment.RecorderFragment;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's start: the intro, then the main screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Idles the main looper first, so pending fragment transactions from a tab click are committed
     * before the container is queried.
     */
    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
    }

    /** Intro -> main screen on Discovery; the four tabs; Back twice leaves; result 88 -> Recorder. */
    @Test
    public void introThenFourTabs() {
        MainActivity main = start().get();
        assertTrue(shown(main) instanceof DiscoveryFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_vehicle_scan)).isChecked());
        main.findViewById(R.id.main_tab_dash_board).performClick();
        assertTrue(shown(main) instanceof RecorderFragment);
        main.findViewById(R.id.main_tab_vehicle_analyze).performClick();
        assertTrue(shown(main) instanceof PhotoFragment);
        main.findViewById(R.id.main_tab_setting).performClick();
        assertTrue(shown(main) instanceof MineFragment);
        // The Mine tab sets the page index to 3, and the Recorder tab sets it to 1 (see below).
        assertEquals(3, MyApplication.workingPageNumNow);

        // a recorder page that ends with result 88 brings back the Recorder tab
        main.findViewById(R.id.main_tab_dash_board).performClick();
        // The Recorder fragment's menu button starts SdCardActivity, whose intent is kept to send
        // a result back later.
        shown(main).getView().findViewById(R.id.cl_recorder_btn_menu).performClick();
        Intent sd = nextStarted(main);
        assertEquals(SdCardActivity.class.getName(), sd.getComponent().getClassName());
        // Switching to Mine first lets the result visibly move the screen back to the Recorder
        // tab.
        main.findViewById(R.id.main_tab_setting).performClick();
        assertTrue(shown(main) instanceof MineFragment);
        // Result code 88 with no data is what brings back the Recorder tab.
        shadowOf(main).receiveResult(sd, 88, null);
        assertTrue(shown(main) instanceof RecorderFragment);
        assertEquals(1, MyApplication.workingPageNumNow);

        // The first Back shows the exit toast and keeps the screen open; the second finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.label_exit_APP), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The screen turned as a phone turns it: orientation and the two sides swapped. */
    static void turn(ActivityController<MainActivity> c, int orientation) {
        // Works on a copy of the current configuration. Width and height are swapped only when the
        // orientation really changes, so a 360x640 dp portrait screen becomes 640x360 in
        // landscape, and turning to the current orientation leaves the sizes alone.
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        if (config.orientation != orientation) {
            int w = config.screenWidthDp;
            config.screenWidthDp = config.screenHeightDp;
            config.screenHeightDp = w;
        }
        config.orientation = orientation;
        c.configurationChange(config);
        // A short idle lets layout work posted by the change run before the caller checks
        // visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Landscape hides the tab bar; Back then turns the screen upright instead of counting toward leaving. */
    @Test
    public void landscapeBack() {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        turn(c, Configuration.ORIENTATION_LANDSCAPE);
        // The same instance after the change shows that MainActivity handles the rotation itself
        // rather than being recreated.
        assertEquals(main, c.get());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab).getVisibility());
        // In landscape, Back requests portrait instead of showing the exit toast, and the screen
        // stays open.
        main.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(main.isFinishing());
        turn(c, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab).getVisibility());
    }

    /** A change of the system language ends the process (the next start reads the new one). */
    @Test
    public void localeChangeEndsProcess() {
        MainActivity main = start().get();
        // Clearing the killed list first means only a kill caused by this broadcast can satisfy
        // the assertion.
        ShadowProcess.clearKilledProcesses();
        main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** With a recorder known, the start asks the web server for its firmware and keeps the answer. */
    @Test
    public void firmwareCheckAtStart() {
        Context c = RuntimeEnvironment.getApplication();
        // A stored recorder type and version make the start ask the web server for that type's
        // firmware.
        SharedPreUtils.saveStringData(c, "DEVICE_CURRENT_TYPE", "MINI1");
        SharedPreUtils.saveStringData(c, "DEVICE_CURRENT_VERSION", "MINI1_20230101");
        start();
        // The test waits until the web version is stored, then checks the version, the firmware
        // size and a non-empty update value.
        waitFor(() -> !SharedPreUtils.getStringData(c, "DEVICE_WEB_VERSION", "").isEmpty());
        assertEquals("MINI1_20240315", SharedPreUtils.getStringData(c, "DEVICE_WEB_VERSION", ""));
        assertEquals("20480", SharedPreUtils.getStringData(c, "DEVICE_WEB_FIRMWARE_SIZE", ""));
        assertFalse(SharedPreUtils.getStringData(c, "DEVICE_WEB_VERSION_UPDATE", "").isEmpty());
    }

    /** On the recorder's Wi-Fi the Discovery tab warns that there is no internet; elsewhere not. */
    @Test
    public void recorderWifiTest() {
        // Puts the phone on the recorder's gateway address, where isEvsanexNetWork is true and the
        // start shows the no-network toast.
        wifiAt(MyApplication.DvrWifiGateway_copy);
        assertTrue(MainActivity.isEvsanexNetWork());
        start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_no_networks), ShadowToast.getTextOfLatestToast());
        // On another gateway the check is false.
        wifiAt("192.168.1.1");
        assertFalse(MainActivity.isEvsanexNetWork());
    }
}
