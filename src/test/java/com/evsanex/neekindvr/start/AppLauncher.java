/*
 * Runs the app's first screen inside Robolectric and reports what it shows. launch first fakes a
 * joined Wi-Fi network through hostNetwork, then takes the activity from launch.activity or from a
 * MAIN/LAUNCHER query on the package, builds it, and may tap one view through clickThrough. It
 * then waits with settle, prints the visible view tree with print and saves the decor view as a
 * PNG. After each step the main looper is drained with idle, because posted work runs only when
 * idle is called. The Config qualifiers set the window size and density that the screenshot is
 * drawn at.
 */
package com.evsanex.neekindvr.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Launches the app as Android would: the Application, then the LAUNCHER activity of the manifest
 * (or the activity named by -Dlaunch.activity), printing its visible view tree and writing
 * target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Only launch.wifi=recorder gives the recorder as gateway; an absent or other value gives
        // the other router. The network is set before the activity is built, so its onCreate
        // already sees it.
        hostNetwork("recorder".equals(System.getProperty("launch.wifi")));
        String name = System.getProperty("launch.activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // The first match is used if several activities declare LAUNCHER; an empty result
            // makes get(0) throw.
            name = found.get(0).activityInfo.name;
        }
        System.out.println("Launcher activity: " + name);
        Class<? extends Activity> cls;
        try {
            // Only a missing class is caught; a class that is not an Activity makes asSubclass
            // throw ClassCastException.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("not built yet (see README): the application started, no screen to show");
            return;
        }
        // setup drives create, start, postCreate, resume and visible, so the decor view is
        // attached and laid out before it is measured for the bitmap.
        Activity activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String click = System.getProperty("launch.click");
        if (click != null && !click.isEmpty()) {
            activity = clickThrough(activity, click);
        }
        // Runs after any click, so the printed tree and the PNG show the screen the click led to.
        settle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws on a zero width or height, so this needs the layout done by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launch.png");
        // The path is relative to the working directory; mkdirs creates target/screenshots if it
        // is missing.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getPath());
    }

    /** Lets the screen's requests to the stand-ins come back (2 s of main-thread work). */
    private static void settle() {
        // Forty rounds of a 50 ms sleep and an idle give 2 s, and each round runs whatever became
        // due, including replies posted from other threads.
        for (int i = 0; i < 40; i++) {
            android.os.SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone's Wi-Fi as this host shows it: joined to a network with internet access, whose
     * gateway is the recorder (launch.wifi=recorder) or another router. */
    private static void hostNetwork(boolean atRecorder) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) c.getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        // The recorder address can be overridden through dvr.recorder; the other gateway is always
        // 10.0.0.1.
        String[] at = (atRecorder ? System.getProperty("dvr.recorder", "192.72.1.1") : "10.0.0.1").split("\\.");
        dhcp.gateway = Integer.parseInt(at[0]) | Integer.parseInt(at[1]) << 8 | Integer.parseInt(at[2]) << 16 | Integer.parseInt(at[3]) << 24;
        dhcp.serverAddress = dhcp.gateway;
        shadowOf(wifi).setDhcpInfo(dhcp);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is reported as available, connected and of type Wi-Fi, with subtype
        // 0.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** Clicks the view with that id name (paging to the last page first if needed) and goes on to
     * the screen it starts. */
    private static Activity clickThrough(Activity activity, String idName) {
        // getIdentifier looks the name up in the app's own package and gives 0 for an unknown
        // name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View target = shown(activity.getWindow().getDecorView(), id);
        if (target == null) {
            // A target that is not found may sit on a later ViewPager page. Every pager is moved
            // to its last page, and the looper is idled so that the page's views exist before the
            // second search.
            lastPages(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idle();
            target = shown(activity.getWindow().getDecorView(), id);
        }
        System.out.println("Click: " + idName);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the intent that the click passed to startActivity and
        // removes it from the record. null means the click started nothing, so the current screen
        // stays.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        System.out.println("Next activity: " + next.getComponent().getClassName());
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The new activity is built with the recorded intent, so it receives the extras the
            // click put in it.
            Activity started = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return started;
        } catch (ClassNotFoundException e) {
            return activity;
        }
    }

    /** The first visible view with the id. */
    private static View shown(View view, int id) {
        // A view that is not VISIBLE hides its whole subtree, so a match inside a hidden parent is
        // skipped. The search is depth-first and returns the first match in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void lastPages(View view) {
        if (view instanceof android.support.v4.view.ViewPager) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
            // Passing false skips the scroll animation, so the last page is in place after a
            // single idle. Nested pagers are handled by the recursion below.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lastPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button and EditText are TextViews too, so their text is printed in
        // quotes after the class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
