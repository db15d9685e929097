/*
 * A plain Activity, despite its name, that shows the install help page. onCreate sets the
 * fragment_help_install layout and then initView sets the title and wires the back icon to finish.
 * It also binds five numbered step rows, each with a right-hand column, plus a reminder title and
 * three reminder rows to fields. Nothing here changes their text or adds listeners, so they show
 * what was inflated.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

public class HelpInstallFragment extends Activity {
    private View view;
    private TextView tv_title;
    private LinearLayout image_left;
    private TextView TV_1;
    private TextView TV_1_right;
    private TextView TV_2;
    private TextView TV_2_right;
    private TextView TV_3;
    private TextView TV_3_right;
    private TextView TV_4;
    private TextView TV_4_right;
    private TextView TV_5;
    private TextView TV_5_right;
    private TextView TV_remide_Title;
    private TextView TV_install_remind_1;
    private TextView TV_install_remind_1_right;
    private TextView TV_install_remind_2;
    private TextView TV_install_remind_2_right;
    private TextView TV_install_remind_3;
    private TextView TV_install_remind_3_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because each findViewById call below looks inside this
        // layout.
        setContentView(R.layout.fragment_help_install);
        initView();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_Help_install_title));
        image_left = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        // Back closes this activity, which returns to whichever screen started it.
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Binds the five numbered steps, each left cell paired with its "_right" cell.
        TV_1 = (TextView) findViewById(R.id.TV_1);
        TV_1_right = (TextView) findViewById(R.id.TV_1_right);
        TV_2 = (TextView) findViewById(R.id.TV_2);
        TV_2_right = (TextView) findViewById(R.id.TV_2_right);
        TV_3 = (TextView) findViewById(R.id.TV_3);
        TV_3_right = (TextView) findViewById(R.id.TV_3_right);
        TV_4 = (TextView) findViewById(R.id.TV_4);
        TV_4_right = (TextView) findViewById(R.id.TV_4_right);
        TV_5 = (TextView) findViewById(R.id.TV_5);
        TV_5_right = (TextView) findViewById(R.id.TV_5_right);

        // Binds the reminder heading and the three reminder rows, again each with a right-hand
        // cell.
        TV_remide_Title = (TextView) findViewById(R.id.TV_remide_Title);
        TV_install_remind_1 = (TextView) findViewById(R.id.TV_install_remind_1);
        TV_install_remind_1_right = (TextView) findViewById(R.id.TV_install_remind_1_right);
        TV_install_remind_2 = (TextView) findViewById(R.id.TV_install_remind_2);
        TV_install_remind_2_right = (TextView) findViewById(R.id.TV_install_remind_2_right);
        TV_install_remind_3 = (TextView) findViewById(R.id.TV_install_remind_3);
        TV_install_remind_3_right = (TextView) findViewById(R.id.TV_install_remind_3_right);
    }
}
