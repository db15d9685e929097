package com.evsanex.neekindvr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.Community;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the community-page tests: a logged-in user, waits and hosting a fragment. */
public class Community6 {

    /** A new account on the stand-in whose cookie the app holds. */
    public static Community.Account login(String name, String nickname) {
        Community.Account a = Community.addUser(name, "secret1", nickname);
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", a.cookie);
        return a;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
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

    public static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
