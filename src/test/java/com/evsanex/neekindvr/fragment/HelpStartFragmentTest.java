/*
 * Checks the help menu and the three-step setup guide. Each click on a menu row or Next must start
 * the expected screen, read from the shadow's started intents, and some steps must also finish
 * themselves. Each next screen is built from the intent the one before started.
 */
package com.evsanex.neekindvr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.ConnectRecorderActivity;
import com.evsanex.neekindvr.activity.OpenRecorderActivity;
import com.evsanex.neekindvr.activity.OpenWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpStartFragmentTest {

    /** The help menu opens the installation guide and the connection help. */
    @Test
    public void helpMenuOpensBothPages() {
        // commitNow adds the fragment at once, so its rows exist for findViewById.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpStartFragment()).commitNow();
        host.findViewById(R.id.RL_Help_1).performClick();
        // The help rows open activities whose class names end in Fragment.
        assertEquals(HelpInstallFragment.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.RL_Help_2).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpFragment.class.getName(), help.getComponent().getClassName());

        // Built from the started intent, so it gets the same extras.
        HelpFragment page = Robolectric.buildActivity(HelpFragment.class, help).setup().get();
        page.findViewById(R.id.open_recorder_tv_next).performClick();
        assertEquals(OpenWifiActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Its Next also finishes it, so the help page leaves the stack.
        assertTrue(page.isFinishing());
    }

    /** The setup guide goes recorder -> Wi-Fi -> connect, each step leaving the stack. */
    @Test
    public void setupGuideSteps() {
        OpenRecorderActivity first = Robolectric.buildActivity(OpenRecorderActivity.class).setup().get();
        first.findViewById(R.id.open_recorder_tv_next).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(OpenWifiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        OpenWifiActivity second = Robolectric.buildActivity(OpenWifiActivity.class, next).setup().get();
        // Only the intent this step starts is checked, not whether it finishes.
        second.findViewById(R.id.open_wifi_tv_next).performClick();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(ConnectRecorderActivity.class.getName(), next.getComponent().getClassName());

        ConnectRecorderActivity last = Robolectric.buildActivity(ConnectRecorderActivity.class, next).setup().get();
        last.findViewById(R.id.connect_recorder_tv_next).performClick();
        // The last step's Next finishes it; the test checks no started screen.
        assertTrue(last.isFinishing());
    }
}
