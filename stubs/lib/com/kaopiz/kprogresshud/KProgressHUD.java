/*
 * Stand-in for KProgressHUD (com.kaopiz.kprogresshud), which no registry serves: a plain Dialog
 * with a spinner and a label on a dark rounded box, cancellable by back if asked.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private String label;
    private boolean cancellable;
    private Dialog dialog;
    private TextView labelView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The one style the app uses: an endless spinner. */
    public KProgressHUD setStyle(Style style) {
        // The argument is ignored and the same spinner is always built. The library picks its
        // indicator view from the style.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        if (labelView != null) showLabel();
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) build();
        dialog.setCancelable(cancellable);
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void build() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        background.setCornerRadius(dp(10));
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(0, dp(8), 0, 0);
        box.addView(labelView);
        showLabel();
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
    }

    private void showLabel() {
        labelView.setText(label);
        labelView.setVisibility(label == null ? TextView.GONE : TextView.VISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
