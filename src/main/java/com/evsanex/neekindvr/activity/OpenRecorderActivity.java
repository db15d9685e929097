/*
 * Shows one step of a setup guide under the recorder-connected title. The title bar's back area
 * closes the screen. The next text moves on to the screen that asks for Wi-Fi.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;

public class OpenRecorderActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_next;
    private LinearLayout lin_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_recorder);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        lin_back = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        lin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same title string is used on the following Wi-Fi step, so both steps carry one
        // heading.
        tv_title.setText(getResources().getString(R.string.label_recorder_connected));
        tv_next = (TextView) findViewById(R.id.open_recorder_tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpenRecorderActivity.this, OpenWifiActivity.class);
                startActivity(intent);
                // Finishing after starting the next step takes this screen off the back stack, so
                // pressing back from the Wi-Fi step does not return here.
                finish();
            }
        });
    }

}
