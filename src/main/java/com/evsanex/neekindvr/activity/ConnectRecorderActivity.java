/*
 * Shows a static screen about connecting the recorder. Both the back area in the title bar and the
 * "next" text simply finish the activity, so control returns to whichever screen opened it and
 * nothing is passed back.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;

public class ConnectRecorderActivity extends BaseActivity {

    private LinearLayout lin_back;
    private TextView tv_title;
    private TextView tv_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_recorder);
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
        tv_title.setText(getResources().getString(R.string.label_recorder_connected));
        tv_next = (TextView) findViewById(R.id.connect_recorder_tv_next);
        // "Next" starts no other activity; it only closes this one, exactly as back does.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

    }


}
