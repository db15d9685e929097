package com.evsanex.neekindvr.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A repeating timer: start runs the callback after delay and then every period ms on the timer's
 * thread; starting again cancels the previous timer, stop cancels it.
 */
public class TimerUtils {
    public interface TimerCallBack {
        void run();
    }

    private Timer timer;

    public synchronized void start(long delay, long period, final TimerCallBack callBack) {
        stop();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                callBack.run();
            }
        }, delay, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
