/*
 * Base for the app's screens. onCreate calls fullScreen, which makes the status bar transparent,
 * or translucent on KitKat, so content is laid out behind it. getLoadingDialog builds a plain
 * progress dialog in code, and the caller owns showing and dismissing it.
 */
package com.evsanex.neekindvr.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Base of the app's screens: a transparent status bar over the content (screens that keep the bar
 * override fullScreen with an empty body) and a loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    public String TAG = "xxxxxf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the framework's onCreate, so the window exists and its flags can be changed.
        fullScreen();
    }

    public void fullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content extend under the status bar.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the translucent-status flag exists. Below KitKat the window is left
            // unchanged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** A spinner with the message msgResId; the caller shows and dismisses it. */
    public Dialog getLoadingDialog(Context context, int msgResId, boolean cancelable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 16 dp is converted to pixels: a density of 2.0 gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msgResId);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, otherwise Dialog throws
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
