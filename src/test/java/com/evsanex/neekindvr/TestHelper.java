package com.evsanex.neekindvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.Community;
import com.evsanex.standin.Log;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared test steps: waits, a logged-in user, the main screen, hosting a fragment and reading views. */
public class TestHelper {

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 10000);
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (ms at most). */
    public static void waitFor(Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        boolean held;
        while (!(held = holds(condition)) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", held);
    }

    /** Loads the address with Glide once more and waits until that load ends; it joins a load of the same address already under way. */
    public static void waitForLoad(String url, long ms) {
        final boolean[] ended = {false};
        Glide.with(MyApplication.getAppContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ended[0] = true;
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ended[0] = true;
            }
        });
        waitFor(() -> ended[0], ms);
    }

    /** Runs the main looper for about ms of real time. */
    public static void pause(long ms) {
        long until = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > until, ms + 1000);
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new account on the stand-in whose cookie the app holds. */
    public static Community.Account login(String name, String nickname) {
        Community.Account a = Community.addUser(name, "secret1", nickname);
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", a.cookie);
        return a;
    }

    /** A new account, stored the way a successful login stores it. */
    public static Community.Account loggedIn(String name, String nickname) {
        Community.Account a = login(name, nickname);
        Context c = RuntimeEnvironment.getApplication();
        SharedPreUtils.saveStringData(c, "LoginSuccess", "1");
        SharedPreUtils.saveStringData(c, "uid", a.uid);
        SharedPreUtils.saveStringData(c, "msg", "Login success");
        SharedPreUtils.saveIntData(c, "errCode", 1001);
        return a;
    }

    /** The code the stand-in "sent" to this number or address, once it is there. */
    public static String code(String to) {
        waitFor(() -> Log.last("code " + to + " ") != null);
        return Log.last("code " + to + " ").substring(("code " + to + " ").length());
    }

    /** Hosts the fragment in a plain support FragmentActivity, as the app's host activity does. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyApplication.recorderActivityGlobal = activity;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The address as WifiManager's DhcpInfo holds it. */
    public static int ip(String dotted) {
        String[] p = dotted.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16 | Integer.parseInt(p[3]) << 24;
    }

    /** The phone's Wi-Fi joined to a network whose DHCP server and gateway is the address given. */
    public static void wifiAt(String address) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip(address);
        dhcp.serverAddress = ip(address);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Launches the manifest's LAUNCHER, pages to the third intro page and taps "try it now". */
    public static ActivityController<MainActivity> start() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        if (wifi.getDhcpInfo() == null) {
            wifiAt("192.168.1.1");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity intro;
        try {
            intro = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ViewPager pager = (ViewPager) intro.findViewById(R.id.introduction_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) intro.findViewById(R.id.rb_introduction3)).isChecked());
        View tryIt = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.tv_try_it_now);
            if (b.getVisibility() == View.VISIBLE) {
                tryIt = b;
            }
        }
        tryIt.performClick();
        assertTrue(intro.isFinishing());
        Intent next = nextStarted(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** MainActivity as the intro starts it. */
    public static MainActivity main() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks a bottom tab and lets its fragment come up. */
    public static void tab(MainActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
