package com.evsanex.neekindvr.start;

import com.evsanex.standin.StandIns;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: starts the stand-ins, points the app at them and runs AppLauncher, which
 * launches the manifest's LAUNCHER activity under Robolectric, prints the screen and writes a PNG.
 * Robolectric leaves a non-daemon thread, hence the exit.
 */
public class LaunchApp {

    public static void main(String[] args) {
        StandIns.start();
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
