/*
 * A dialog that sends clicks from its positive and negative buttons to one caller-supplied
 * NoticeDialogListener. In onCreate it finds both buttons by id and makes itself their click
 * listener, and onClick hands the tapped view on unchanged. A content view holding both button ids
 * must already be in place when onCreate runs. setOnclickListener must be called before any button
 * is tapped.
 */
package com.evsanex.neekindvr.diydialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evsanex.neekindvr.R;

public class DiyDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private NoticeDialogListener listener;
    @Override
    public void onClick(View v) {
        // The listener gets the raw view, so it tells the two buttons apart by v.getId(). If no
        // listener was set, this call fails.
        listener.onClick(v);
    }

    public DiyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DiyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected DiyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void setOnclickListener(NoticeDialogListener listener){
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button diydialog_positiveButton=(Button)this.findViewById(R.id.diydialog_positiveButton);
        Button diydialog_negativeButton=(Button)this.findViewById(R.id.diydialog_negativeButton);
        // Both buttons share this dialog as their listener, so every tap reaches onClick above.
        diydialog_positiveButton.setOnClickListener(this);
        diydialog_negativeButton.setOnClickListener(this);
    }

    public interface NoticeDialogListener{
        void onClick(View v);
    }
}
