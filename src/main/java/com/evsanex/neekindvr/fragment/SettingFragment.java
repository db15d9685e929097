/*
 * Shows the settings screen, with a title bar whose left icon closes the host Activity.
 */
package com.evsanex.neekindvr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;

public class SettingFragment extends BaseFragment {

    private View view;


    private TextView tv_title;
    private LinearLayout image_left;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView reads its views from this inflated layout, so view must be assigned before the
        // call.
        view=inflater.inflate(R.layout.fragment_setting, container, false);
        initView();
        return view;
    }

    @Override
    public void initView() {

        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_mine_set));
        
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the Activity rather than removing the fragment closes the whole screen
                // that hosts it.
                getActivity().finish();
            }
        });
    }
}
