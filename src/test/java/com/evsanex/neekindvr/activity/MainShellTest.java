package com.evsanex.neekindvr.activity;

import static com.evsanex.neekindvr.Community6.text;
import static com.evsanex.neekindvr.Community6.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
}
