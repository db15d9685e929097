/*
 * A plain Activity, despite its name, that shows a help page and links to Wi-Fi setup. onCreate
 * sets the layout and then initView binds the title bar: back finishes the activity, and "next"
 * opens OpenWifiActivity and closes this one.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.OpenWifiActivity;

public class HelpFragment extends Activity {
    private View view;
    private LinearLayout image_left;
    private TextView tv_title;
    private TextView tv_next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        // initView relies on findViewById, which can only find views after setContentView has set
        // the layout.
        initView();
    }

    public  void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        // This title is replaced a few lines below by the recorder-connected label, so only that
        // label is shown.
        tv_title.setText(getResources().getString(R.string.label_mine_help));
        image_left = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(getResources().getString(R.string.label_recorder_connected));
        tv_next = (TextView) findViewById(R.id.open_recorder_tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpFragment.this, OpenWifiActivity.class);
                startActivity(intent);

                // Finishing after the launch takes this help page off the back stack, so pressing
                // back in OpenWifiActivity does not return here.
                finish();
            }
        });

    }


}
