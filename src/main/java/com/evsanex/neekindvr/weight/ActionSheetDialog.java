/*
 * Builds a bottom-anchored dialog whose content is a vertical list of text rows added one at a
 * time. builder() must run before any other call, since it creates the dialog and the list that
 * every setter and addSheetItem use. Tapping a row passes its 1-based index to that row's own
 * listener and then dismisses the dialog.
 */
package com.evsanex.neekindvr.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices at the bottom of the screen; a choice closes it and reports its index (from 1).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(items);
        Window window = dialog.getWindow();
        // LEFT|BOTTOM pins the dialog window to the bottom edge of the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is fixed when the row is added from the current child count: the first row
        // gets 1 and the third gets 3, so the order of addSheetItem calls decides each row's
        // number.
        final int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.parseColor(color.color));
        // 14 dp of padding converted to pixels; at density 2.0 this is 28 px on each side.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and must not be null, or the tap throws.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        items.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
