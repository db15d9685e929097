/*
 * Keeps at most one spinner in the hud field. hudShow replaces any current one, and hudHide
 * dismisses and clears it. hudUpdateAndHid relabels the spinner and dismisses it later from the
 * main looper. It does nothing when no spinner is showing.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * A busy indicator (KProgressHUD) with a label: shown, hidden, or relabelled and hidden after a
 * number of seconds.
 */
public class HudHelper {
    private KProgressHUD hud;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void hudShow(Context context, String label) {
        // Dismisses any spinner already shown first, so a second call does not leave the earlier
        // one on screen.
        hudHide();
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .show();
    }

    public void hudHide() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }

    public void hudUpdateAndHid(String label, double seconds) {
        if (hud == null) {
            return;
        }
        hud.setLabel(label);
        // Captures this spinner so the delayed dismiss closes this one even if hudShow has since
        // made a new one. The hud == shown check then leaves the newer one in hud.
        final KProgressHUD shown = hud;
        // The delay is seconds × 1000, truncated. For example, 1.5 gives 1500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.dismiss();
                if (hud == shown) {
                    hud = null;
                }
            }
        }, (long) (seconds * 1000));
    }
}
