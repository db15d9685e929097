/*
 * Shows the Wi-Fi step of the setup guide under the recorder-connected title. Back in the title
 * bar closes it, and the next text opens ConnectRecorderActivity.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;

public class OpenWifiActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_next;
    private LinearLayout lin_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wifi);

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
        // This title repeats the recorder step's heading rather than naming this step.
        tv_title.setText(getResources().getString(R.string.label_recorder_connected));
        tv_next = (TextView) findViewById(R.id.open_wifi_tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpenWifiActivity.this, ConnectRecorderActivity.class);
                startActivity(intent);
                // Finishing after starting ConnectRecorderActivity drops this step from the back
                // stack, so back from the connect screen skips both earlier steps.
                finish();
            }
        });
    }


}
