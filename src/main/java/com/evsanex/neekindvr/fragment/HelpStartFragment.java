/*
 * Entry page of the help section. It inflates fragment_help_start and wires two rows that open the
 * install help and the connection help. Both targets are Activity subclasses, so they are started
 * with explicit Intents rather than fragment transactions. The back icon finishes the host
 * activity.
 */
package com.evsanex.neekindvr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;

public class HelpStartFragment extends BaseFragment {
    private View view;
    private LinearLayout titlebar_left_icon;
    private RelativeLayout RL_Help_1;
    private RelativeLayout RL_Help_2;
    private TextView tv_title;
    private TextView tv_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_help_start, container, false);
        // initView finds widgets through the view field, so it must run after the inflate above
        // has assigned it.
        initView();
        return view;
    }

    @Override
    public void initView() {
        titlebar_left_icon = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity, not just this fragment.
                getActivity().finish();
            }
        });

        RL_Help_1 = (RelativeLayout) view.findViewById(R.id.RL_Help_1);
        RL_Help_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HelpInstallFragment extends Activity, so it is launched with an Intent; this
                // page is not finished, so back returns here.
                Intent HelpStartIntent = new Intent(getActivity(), HelpInstallFragment.class);
                startActivity(HelpStartIntent);

            }
        });

        RL_Help_2 = (RelativeLayout) view.findViewById(R.id.RL_Help_2);
        RL_Help_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the connection help activity; this page stays open on the back stack.
                Intent HelpFragmentIntent = new Intent(getActivity(), HelpFragment.class);
                startActivity(HelpFragmentIntent);

            }
        });
    }
}
