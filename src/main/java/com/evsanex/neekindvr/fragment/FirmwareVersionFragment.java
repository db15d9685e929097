/*
 * Shows the recorder's firmware version, read from shared preferences under SharedPreUtils.MACVER.
 * The "find new version" row and its divider appear only for the "X1" device type, and tapping the
 * row opens UpdateActivity. The back icon and the right-hand save button both just finish the host
 * activity.
 */
package com.evsanex.neekindvr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.UpdateActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;

public class FirmwareVersionFragment extends Fragment {
    private View view;
    private View back;
    private TextView title;
    private TextView right_btn;
    private TextView macVer;
    private View lineView;
    private View update;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_firmware_version,container,false);
        back = view.findViewById(R.id.titlebar_left_icon);
        // Finishes the whole host activity rather than popping this fragment.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        title = (TextView)view.findViewById(R.id.titlebar_name);
        title.setText(getResources().getString(R.string.label_recorder_firmware_version));
        right_btn = (TextView)view.findViewById(R.id.titlebar_right_tv);
        right_btn.setText(getResources().getString(R.string.label_saves));
        right_btn.setVisibility(View.VISIBLE);
        // The save button stores nothing; it closes the screen exactly as the back icon does.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        lineView = view.findViewById(R.id.halving_line);
        macVer = (TextView) view.findViewById(R.id.tv_curMacVer_content);
        update = view.findViewById(R.id.rl_findnew);
        // MyApplication.DEVICE_TYPE decides the update row: "X1" shows it and its divider, and any
        // other value removes both from the layout with GONE.
        if(MyApplication.DEVICE_TYPE.equals("X1")){
            update.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }else{
            update.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // The default is null when no version has been saved.
        macVer.setText(SharedPreUtils.getStringData(MyApplication.getAppContext(),SharedPreUtils.MACVER,null));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the application context; the row can only be tapped when it is
                // visible, that is, on the "X1" device type.
                startActivity(new Intent(MyApplication.getAppContext(), UpdateActivity.class));
            }
        });
        return view;
    }
}
