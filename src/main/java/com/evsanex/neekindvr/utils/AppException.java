/*
 * Installs itself once as the JVM's default uncaught-exception handler and keeps whichever handler
 * was there before. Each crash is logged with its thread name and stack trace and then passed on
 * unchanged. init must run before crashes can be caught.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide handler for uncaught exceptions: logs the crash, then hands it to the previous
 * handler.
 */
public class AppException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppException";
    private static final AppException instance = new AppException();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static AppException getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a repeated init. Otherwise defaultHandler would become this object, and a crash
        // would call itself forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // Null when no handler was installed before init. In that case the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
