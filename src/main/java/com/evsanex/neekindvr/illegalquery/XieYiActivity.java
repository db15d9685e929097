/*
 * Shows the car service agreement screen: it inflates the layout, sets the title bar text from a
 * string resource, and makes the left title bar icon close the screen.
 */
package com.evsanex.neekindvr.illegalquery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

/**
 * 车辆服务协议
 */
public class XieYiActivity extends AppCompatActivity {

    private LinearLayout titlebarLeftIcon;
    private TextView titlebarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below return null and the
        // setText and listener calls fail.
        setContentView(R.layout.activity_xie_yi);
        titlebarName = (TextView) findViewById(R.id.titlebar_name);
        titlebarName.setText(R.string.label_car_service_agreement);
        titlebarLeftIcon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this screen, as the system back key would by default; the screen
                // holds no state to keep.
                XieYiActivity.this.finish();
            }
        });
    }
}
