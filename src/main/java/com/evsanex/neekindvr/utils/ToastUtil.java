/*
 * Shows short or long toasts from any thread. Each public method ends in the private show, which
 * prefers the application context. show displays the toast at once on the main thread, or posts it
 * to the main looper from any other thread.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evsanex.neekindvr.base.MyApplication;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        // A Context is needed to resolve the string id, so a null context falls back to the
        // application here, before show runs.
        Context c = context != null ? context : MyApplication.getAppContext();
        show(c, c.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final CharSequence text, final int duration) {
        // Uses the application context whenever it is set. The caller's context is used only when
        // it is not, so the toast never holds a screen that could close before it shows.
        final Context c = MyApplication.getAppContext() != null ? MyApplication.getAppContext() : context;
        // A toast is shown directly only on the main thread. From any other thread the same toast
        // is posted to the main looper through handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, text, duration).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, text, duration).show();
                }
            });
        }
    }
}
