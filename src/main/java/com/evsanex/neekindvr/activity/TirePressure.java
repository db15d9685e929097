/*
 * Shows the tire-pressure screen under a shared title bar. The left icon closes the screen, the
 * title is taken from a string resource, and the right-hand text item is hidden because this page
 * has no action for it.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

public class TirePressure extends ActionBarActivity {
    private ImageView titlebar_left_ImageIcon;
    private TextView titlebar_name;
    private TextView titlebar_right_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_pressure);
        titlebar_left_ImageIcon = (ImageView)findViewById(R.id.titlebar_left_ImageIcon);
        titlebar_left_ImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titlebar_name = (TextView)findViewById(R.id.titlebar_name);
        titlebar_name.setText(getResources().getString(R.string.label_recorder_tire_pressure_checking));
        titlebar_right_tv = (TextView)findViewById(R.id.titlebar_right_tv);
        // GONE rather than INVISIBLE, so the item takes no space in the bar.
        titlebar_right_tv.setVisibility(View.GONE);
    }
}
